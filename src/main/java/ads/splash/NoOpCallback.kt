/*
 * Do-nothing callback, shared as one instance where a callback is required.
 */
package ads.splash

internal class NoOpCallback : () -> Unit {

    override fun invoke() {}

    companion object {
        val instance = NoOpCallback()
    }
}
