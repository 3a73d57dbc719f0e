/*
 * Waits one second, then runs the stored suspend block.
 */
package app.threading

import kotlinx.coroutines.delay

class DelayedBlockRunner(private val block: suspend () -> Unit) {

    suspend fun run() {
        delay(1000)
        block()
    }
}
