/*
 * When invoked, posts the task to the executor's handler.
 */
package app.threading

class HandlerPostAction(private val executor: HandlerExecutor, private val task: Runnable) : () -> Unit {

    override fun invoke() {
        executor.handler.post(task)
    }
}
