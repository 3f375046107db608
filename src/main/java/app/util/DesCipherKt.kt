/*
 * Decrypts hex-encoded DES ciphertext into a UTF-8 string. The key comes from a string padded or
 * cut to 16 characters. decryptWithDefaultKey uses a built-in key decoded lazily on first use.
 * Failures give null rather than an exception.
 */
package app.util

import java.nio.charset.Charset
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

private val keyLazy = lazy {
    String(hexToBytes("72c516a08aa61"), Charsets.UTF_8)
}

private fun getDefaultKey(): String {
    return keyLazy.value
}

private fun buildDesKey(keyStr: String?): Key? {
    var desKey: Key? = null
    try {
        if (keyStr != null) {
            // Shorter keys are right-padded with '0', so "abc" becomes "abc0000000000000". Longer
            // keys keep their first 16 characters. Any exception leaves the result null.
            val desKeySpec = if (keyStr.length < 16) {
                val sb = StringBuilder()
                for (i in 0 until 16 - keyStr.length) {
                    sb.append("0")
                }
                DESKeySpec((keyStr + sb.toString()).toByteArray())
            } else {
                DESKeySpec(keyStr.substring(0, 16).toByteArray())
            }

            desKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec)
        }
    } catch (e: Exception) {
    }

    return desKey
}

fun decrypt(keyStr: String, encryptedContent: String): String? {
    val desKey = buildDesKey(keyStr)
    return desKey?.let {
        try {
            val cipher = Cipher.getInstance("DES")
            cipher.init(Cipher.DECRYPT_MODE, desKey)
            // Null is returned both when the key can't be built and when hex decoding or
            // decryption throws.
            String(
                cipher.doFinal(hexToBytes(encryptedContent)),
                Charset.forName("UTF8")
            )
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable("FanSecurity", "Failed to decrypt", e)
            null
        }
    }
}

/**
 * Decrypt with default key
 */
fun decryptWithDefaultKey(encryptedStr: String): String? {
    return decrypt(getDefaultKey(), encryptedStr)
}
