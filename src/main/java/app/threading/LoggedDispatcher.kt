/*
 * Bundles a logger tagged with the given class, a coroutine dispatcher backed by its own new
 * single-thread executor, and an ExceptionLogger built around this instance.
 */
package app.threading

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import logging.Logger

class LoggedDispatcher(klass: Class<*>) {

    val logger = Logger(klass)
    val dispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    val exceptionHandler = ExceptionLogger(CoroutineExceptionHandler, this)

}
