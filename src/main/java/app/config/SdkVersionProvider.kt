/*
 * Supplies the fixed version string that fills ConfigStore.sdkVersion on first read.
 */
package app.config

internal object SdkVersionProvider: () -> String {

    override fun invoke(): String {
        return "1.1.4-zing.1"
    }
}
