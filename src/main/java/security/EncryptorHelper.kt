/*
 * Thin wrappers over EncryptorAES: one writes an encrypted value to the debug log, the other
 * decodes a ROT13-stored key with EncryptorCipher and uses it to decrypt.
 */
package security

import android.util.Log
import java.io.UnsupportedEncodingException

object EncryptorHelper {
    var TAG = "Encryptor"
        private set

    /**
     * Uses key exactly as given, with no ROT13 step, and logs the plain Base64 ciphertext at debug
     * level under the tag "Encryptor".
     */
    @JvmOverloads
    fun logEncryptionWithRot13KeyAndBase64String(key: String, base64String: String, retainNonAlpha: Boolean = false) {
        try {
            Log.d(TAG, "encrypted base64key = " + EncryptorAES.encryptStringBase64(key, base64String)!!)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    // note this drops non alphabet symbols from the key during decryption
    @Deprecated("RetainNonAlpha should be set")
    fun decryptWithEncryptedRot13KeyAndEncryptedBase64String(encryptedRot13Key: String, encryptedBase64EncodedPublicKey: String) : String? {
        return decryptWithEncryptedRot13KeyAndEncryptedBase64String(encryptedRot13Key, encryptedBase64EncodedPublicKey, false)
    }

    /**
     * ROT13 applied to the stored key recovers the real key, since the shift is its own inverse;
     * the result then follows decryptStringBase64's null and empty-string rules.
     */
    fun decryptWithEncryptedRot13KeyAndEncryptedBase64String(encryptedRot13Key: String, encryptedBase64EncodedPublicKey: String, retainNonAlpha: Boolean): String? {
        try {
            return EncryptorAES.decryptStringBase64(EncryptorCipher.rot13(encryptedRot13Key, retainNonAlpha), encryptedBase64EncodedPublicKey)
        } catch (e: UnsupportedEncodingException) {
        }
        catch (e: IllegalStateException) {

        }
        // Reached only when one of the two caught exceptions is thrown.
        return ""
    }

}
