package app.threading

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import logging.UrlHandler

class LoggedDispatcher(klass: Class<*>) {

    val logger = UrlHandler(klass)
    val dispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    val exceptionHandler = ExceptionLogger(CoroutineExceptionHandler, this)

}
