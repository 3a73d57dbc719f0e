package app.config2

/**
 * Told by the SDK's visibility registry about a registered view.
 */
interface ViewVisibilityListener {

    /** The view's visibility may have changed: it was laid out, scrolled or shown. */
    fun onVisibilityChanged()

    /** The view was detached from its window. */
    fun onViewDetached()
}
