package app.threading

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The coroutine exception handler of a LoggedDispatcher: an uncaught failure is logged through
 * the owner's logger.
 */
class ExceptionLogger(key: CoroutineContext.Key<CoroutineExceptionHandler>, private val owner: LoggedDispatcher) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * The exception is only logged and never rethrown, so it does not reach the thread's default
     * handler.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        owner.logger.log("Caught exception in coroutine: $exception")
    }
}
