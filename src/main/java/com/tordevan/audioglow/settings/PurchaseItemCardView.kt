/*
 * A card that shows a title, subtitle and price over a slideshow of drawables taken from a
 * required array attribute, using two KenBurnsView children in a ViewSwitcher. Every finished
 * pan-and-zoom on either image advances a wrapping index, loads that image into the hidden view
 * and flips the switcher, so the two views take turns. The zoomSpeedScale attribute changes the
 * timing of the first image's first transition only.
 */
package com.tordevan.audioglow.settings

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.cardview.widget.CardView
import com.tordevan.audioglow.R
import com.tordevan.audioglow.transition.ImageTransitionGenerator
import com.flaviofaria.kenburnsview.KenBurnsView
import com.flaviofaria.kenburnsview.Transition

class PurchaseItemCardView(context: Context, attrs: AttributeSet) : CardView(context, attrs),
        KenBurnsView.TransitionListener {

    /**
     * This shared generator with a 5000 ms duration is used by both views once the first
     * transition has ended.
     */
    private val transitionGenerator = ImageTransitionGenerator(5000L)
    private var currentIndex = 0

    private var images: Array<Drawable?> = arrayOf()

    /**
     * Reads and writes the price TextView directly, so the value is not kept in this class.
     */
    var priceText: CharSequence
        get() = findViewById<TextView>(R.id.price).text
        set(value) {
            findViewById<TextView>(R.id.price).text = value
        }

    init {
        inflate(context, R.layout.purchase_item_card_view, this);

        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.PurchaseItemCardView)
        // A missing array id of 0 makes obtainTypedArray throw, reported as IllegalStateException.
        val imagesArrayId = styledAttrs.getResourceId(R.styleable.PurchaseItemCardView_imagesArray, 0)
        // An empty array makes the images[currentIndex] lookup below throw, so at least one
        // drawable is needed.
        images = try {
            val imagesArray = resources.obtainTypedArray(imagesArrayId)
            val array = Array<Drawable?>(imagesArray.length()){i -> imagesArray.getDrawable(i)}
            imagesArray.recycle()
            array
        } catch (e: Resources.NotFoundException) {
            throw IllegalStateException("PurchaseItemCardView cannot be used without the imagesArray.")
        }

        styledAttrs.getString(R.styleable.PurchaseItemCardView_title)?.also { title ->
            findViewById<TextView>(R.id.title).text = title
        }

        styledAttrs.getString(R.styleable.PurchaseItemCardView_subtitle)?.also { subtitle ->
            findViewById<TextView>(R.id.subtitle).text = subtitle
        }

        // A value of 0 means the attribute was not set. Otherwise 1.5 gives the first image a 7500
        // ms transition and 0.5 gives it 2500 ms.
        val zoomSpeedScale = styledAttrs.getFloat(R.styleable.PurchaseItemCardView_zoomSpeedScale, 0f)

        styledAttrs.recycle()


        findViewById<KenBurnsView>(R.id.image1).setImageDrawable(images[currentIndex])
        findViewById<KenBurnsView>(R.id.image1).setTransitionListener(this)
        findViewById<KenBurnsView>(R.id.image2).setTransitionListener(this)
        if (zoomSpeedScale != 0f) {
            findViewById<KenBurnsView>(R.id.image1).setTransitionGenerator(ImageTransitionGenerator((5000 * zoomSpeedScale).toLong()))
        } else {
            findViewById<KenBurnsView>(R.id.image1).setTransitionGenerator(transitionGenerator)
        }
        findViewById<KenBurnsView>(R.id.image2).setTransitionGenerator(transitionGenerator)
    }

    // Shows the next image in the switcher.
    override fun onTransitionEnd(transition: Transition) {
        // Resetting image1 to the shared generator ends the custom zoomSpeedScale timing after its
        // first transition.
        findViewById<KenBurnsView>(R.id.image1).setTransitionGenerator(transitionGenerator)
        // With three images the index runs 0, 1, 2, 0, wrapping so the slideshow loops.
        currentIndex = (currentIndex + 1) % images.size
        // nextView is the child that is currently hidden, so the new drawable is set before that
        // child becomes visible.
        val nextImage = findViewById<ViewSwitcher>(R.id.viewSwitcher).nextView as KenBurnsView
        nextImage.setImageDrawable(images[currentIndex])
        findViewById<ViewSwitcher>(R.id.viewSwitcher).showNext()
    }

    override fun onTransitionStart(transition: Transition) {

    }
}
