/*
 * Turns a string into its SHA-256 digest, written as lowercase hexadecimal with two digits per
 * byte, 64 characters in all.
 */
package app.config2

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Hasher {
    fun sha256(input: String): String {
        try {
            val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())

            val result = StringBuilder()
            bytes.forEach {
                result.append(String.format("%02x", it))
            }

            return result.toString()
        } catch (e: NoSuchAlgorithmException) {
        }

        // Reached only when SHA-256 is unavailable.
        return ""
    }
}
