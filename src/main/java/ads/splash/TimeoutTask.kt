package ads.splash

import java.util.TimerTask

/**
 * Ends a live fetch of [loader] once its timeout passes: the loader is closed, so a response
 * that arrives later is dropped, and [onTimeout] reports the outcome.
 */
internal class TimeoutTask(
    private val loader: SplashAdLoader2,
    private val onTimeout: () -> Unit,
) : TimerTask() {

    override fun run() {
        loader.closed = true
        onTimeout()
    }
}
