/*
 * When invoked, posts the task to the executor's handler after delayMillis milliseconds.
 */
package app.threading

class HandlerPostDelayedAction(private val executor: HandlerExecutor, private val task: Runnable, private val delayMillis: Long) : () -> Unit {

    override fun invoke() {
        executor.handler.postDelayed(task, delayMillis)
    }
}
