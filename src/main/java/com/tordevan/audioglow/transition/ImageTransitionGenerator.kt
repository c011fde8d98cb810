package com.tordevan.audioglow.transition

import android.view.animation.AccelerateDecelerateInterpolator
import com.flaviofaria.kenburnsview.RandomTransitionGenerator

/** Ken Burns pan and zoom of the purchase cards' images: one transition lasts [duration] ms. */
class ImageTransitionGenerator(duration: Long) : RandomTransitionGenerator(duration, AccelerateDecelerateInterpolator())
