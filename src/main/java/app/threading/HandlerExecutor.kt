/*
 * Adapts an Android Handler to Executor: execute wraps each command in a LooperDispatchAction and
 * passes it to runSafely, which logs and swallows any Exception or Error, including ones from
 * commands run inline.
 */
package app.threading

import android.os.Handler
import java.util.concurrent.Executor
import logging.Logger

class HandlerExecutor(val handler: Handler) : Executor {

    val logger = Logger(HandlerExecutor::class.java)

    override fun execute(command: Runnable) {
        runSafely(LooperDispatchAction(this, command))
    }

    fun runSafely(function: () -> Unit) {
        try {
            function()
        } catch (e: Exception) {
            logger.log("uiThreadExecutor exception, $e")
        } catch (e: Error) {
            logger.log("uiThreadExecutor error, $e")
        }
    }
}
