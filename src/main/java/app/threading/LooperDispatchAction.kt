package app.threading

class LooperDispatchAction(private val executor: HandlerExecutor, private val command: Runnable) : () -> Unit {

    private val delayMillis = 0L

    // Runs inline when already on the handler's thread, otherwise posts to it.
    override fun invoke() {
        // Inline runs skip the queue, so the command can finish before tasks that were posted
        // earlier.
        if (executor.handler.looper.isCurrentThread) {
            command.run()
        } else if (delayMillis > 0) {
            executor.runSafely(HandlerPostDelayedAction(executor, command, delayMillis))
        } else {
            executor.runSafely(HandlerPostAction(executor, command))
        }
    }
}
