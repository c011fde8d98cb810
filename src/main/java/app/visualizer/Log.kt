package app.visualizer

import timber.log.Timber

/** Debug and warning logs of this package, through Timber. */
fun d(message: String) = Timber.d(message)

fun d(t: Throwable, message: String) = Timber.d(t, message)

fun w(message: String) = Timber.w(message)
