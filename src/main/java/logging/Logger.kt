package logging

import android.util.Log

/**
 * The SDK's logger: one tag per class, "Adrop::" followed by the class's simple name.
 */
class Logger(klass: Class<*>) {

    private val tag = "Adrop::" + klass.simpleName

    fun log(message: String) {
        // Debug level only; every message from one class shares its tag.
        Log.d(tag, message)
    }
}
