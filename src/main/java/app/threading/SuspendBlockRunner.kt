/*
 * Wraps a suspend block and runs it directly, with no delay or catching.
 */
package app.threading

class SuspendBlockRunner(private val block: suspend () -> Unit) {

    suspend fun run() {
        block()
    }
}
