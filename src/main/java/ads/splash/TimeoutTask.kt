package ads.splash

import java.util.TimerTask

/**
 * Ends a live fetch of [loader] once its timeout passes: the loader is closed, so a response
 * that arrives later is dropped, and [onTimeout] reports the outcome. It closes under the loader's
 * lock, so an ad being delivered at that moment is either marked shown first or dropped.
 */
internal class TimeoutTask(
    private val loader: SplashAdProvider,
    private val onTimeout: () -> Unit,
) : TimerTask() {

    override fun run() {
        synchronized(loader) { loader.closed = true }
        onTimeout()
    }
}
