/*
 * Orders items by appName using the wrapped string comparator, casting each item to AppInfo.
 */
package app.music.apps

internal class LabelComparator<T>(private val delegate: Comparator<String>): Comparator<T> {
    override fun compare(p0: T?, p1: T?): Int {
        return delegate.compare((p0 as AppInfo).appName, (p1 as AppInfo).appName)
    }
}
