package util.singleton

import android.view.View
import android.view.ViewTreeObserver
import app.config2.ViewVisibilityListener
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Watches each registered view through its ViewTreeObserver and tells its listener when the
 * view's visibility may have changed or the view was detached. The map holds each entry
 * weakly and the view keeps its own (as its attach listener): the listeners hold their views, so
 * a registered view is released with its window, whether or not it was unregistered.
 */
class VisibilityRegistry {

    private val entries = WeakHashMap<View, WeakReference<Entry>>()

    fun register(view: View, listener: ViewVisibilityListener) {
        // Any earlier entry is dropped first, so a view never has two attach listeners.
        unregister(view)
        val entry = Entry(listener)
        entries[view] = WeakReference(entry)
        view.addOnAttachStateChangeListener(entry)
        // An already attached view gets no attach callback, so observing starts here.
        if (view.isAttachedToWindow) entry.onViewAttachedToWindow(view)
    }

    /** Stops watching the view; returns the listener it had. */
    fun unregister(view: View): ViewVisibilityListener? {
        // Null for a view that was never registered or whose entry is gone.
        val entry = entries.remove(view)?.get() ?: return null
        view.removeOnAttachStateChangeListener(entry)
        entry.stopObserving()
        return entry.listener
    }

    private class Entry(val listener: ViewVisibilityListener) :
        View.OnAttachStateChangeListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnScrollChangedListener {

        private var observer: ViewTreeObserver? = null

        override fun onViewAttachedToWindow(v: View) {
            // Clears the previous observer, so a reattach never adds the same listeners twice.
            stopObserving()
            observer = v.viewTreeObserver.also {
                it.addOnGlobalLayoutListener(this)
                it.addOnScrollChangedListener(this)
            }
            listener.onVisibilityChanged()
        }

        override fun onViewDetachedFromWindow(v: View) {
            stopObserving()
            listener.onViewDetached()
        }

        override fun onGlobalLayout() = listener.onVisibilityChanged()

        override fun onScrollChanged() = listener.onVisibilityChanged()

        fun stopObserving() {
            // A ViewTreeObserver that is no longer alive throws on use; the view's current
            // observer has replaced it.
            observer?.takeIf { it.isAlive }?.let {
                it.removeOnGlobalLayoutListener(this)
                it.removeOnScrollChangedListener(this)
            }
            observer = null
        }
    }
}
