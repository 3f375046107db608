package app.util

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks a purchase's signature against the app's public key (RSA, SHA1withRSA, as the store signs
 * purchase data).
 */
object SignatureVerifier {

    /**
     * The app's base64 public key. It is not part of this code, so there is none and every purchase
     * is refused.
     */
    fun getPublicKey(): String? = null

    /**
     * True only when [signature] is a valid signature of [signedData] under [base64PublicKey]; any
     * malformed input gives false.
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        return try {
            val keySpec = X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))
            val publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec)
            Signature.getInstance("SHA1withRSA").run {
                initVerify(publicKey)
                // Kotlin's toByteArray uses UTF-8, and these bytes must equal the ones that were
                // signed.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            AppLogger.logErrorWithThrowable(message = "Signature verification failed", throwable = e)
            false
        }
    }
}
