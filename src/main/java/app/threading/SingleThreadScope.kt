/*
 * Holds a coroutine scope confined to its own new single-thread executor, plus a nullable Job slot
 * that starts empty.
 */
package app.threading

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher

class SingleThreadScope {
    val scope = CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    var job: Job? = null
}
