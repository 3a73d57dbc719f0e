package app.config2

import java.util.UUID

/**
 * Makes the SDK's user id for a device that has none yet.
 */
internal object DeviceIds {

    /**
     * A random version-4 UUID: each call returns a new 36-character id.
     */
    fun generateUid(): String = UUID.randomUUID().toString()
}
