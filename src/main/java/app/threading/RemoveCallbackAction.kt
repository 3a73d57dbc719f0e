/*
 * When invoked, removes pending posts of the task from the executor's handler.
 */
package app.threading

class RemoveCallbackAction(private val executor: HandlerExecutor, private val task: Runnable) : () -> Unit {

    override fun invoke() {
        executor.handler.removeCallbacks(task)
    }
}
