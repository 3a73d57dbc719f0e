package app.threading

import app.config2.BannerCommand

class RemoveCallbackAction(private val executor: HandlerExecutor, private val task: BannerCommand) : () -> Unit {

    override fun invoke() {
        executor.handler.removeCallbacks(task)
    }
}
