/*
 * Runs the block and logs any Throwable it throws through the owner's logger instead of rethrowing
 * it.
 */
package app.threading

class SafeBlockRunner(private val block: suspend () -> Unit, private val owner: LoggedDispatcher) {

    suspend fun run() {
        try {
            block()
        } catch (caught: Throwable) {
            owner.logger.log("Caught exception in execute: $caught")
        }
    }
}
