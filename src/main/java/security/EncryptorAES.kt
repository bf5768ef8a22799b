/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS7 padding, using the key
 * string's UTF-8 bytes directly as the AES key, which must number 16, 24 or 32. Both encrypt
 * methods produce the same ciphertext and differ only in text form: one Base64-encodes then
 * URL-encodes, the other stops at Base64; both drop '=' padding. decryptStringBase64 reverses the
 * plain Base64 form. Each call builds its own Cipher, so calls share no state.
 */
package security

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptorAES {
    /**
     * Base64 here omits padding but still wraps lines, so URL encoding turns '+', '/' and line
     * breaks into %2B, %2F and %0A. A 20-byte plaintext pads to 32 bytes, 44 Base64 characters
     * with one '=', so 43 before URL encoding.
     */
    @Throws(UnsupportedEncodingException::class)
    fun encryptStringBase64URLEncode(key: String, string: String): String {
        val keyBytes = key.toByteArray(charset("UTF-8"))
        var cipher: Cipher? = null
        val keySpec = SecretKeySpec(keyBytes, "AES")
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

            cipher?.let {
                // all-zero IV
                val ivBytes = ByteArray(it.blockSize) // size 16
                val ivSpec = IvParameterSpec(ivBytes)
                it.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            }
        } catch (e : NoSuchAlgorithmException) {

        } catch (e : NoSuchPaddingException) {

        } catch (e : InvalidKeyException) {

        } catch (e : InvalidAlgorithmParameterException) {

        }



        // If doFinal throws one of the caught exceptions, this zero-filled block is what gets
        // encoded.
        var encrypted = ByteArray(cipher!!.blockSize)

        try {
            encrypted = cipher.doFinal(string.toByteArray(charset("UTF-8")))
        } catch (ex: IllegalBlockSizeException) {

        } catch (ex: BadPaddingException) {

        }
        val urlEncoded = Base64.encodeToString(encrypted, Base64.NO_PADDING)
        return URLEncoder.encode(urlEncoded, "UTF-8")
    }

    /**
     * Output is Base64 without '=' padding, wrapped every 76 characters, and is the form
     * decryptStringBase64 accepts.
     */
    @Throws(UnsupportedEncodingException::class)
    fun encryptStringBase64(key: String, string: String): String? {
        val keyBytes = key.toByteArray(charset("UTF-8"))
        var cipher: Cipher? = null
        val keySpec = SecretKeySpec(keyBytes, "AES")
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")


            cipher?.let {
                // all-zero IV
                val ivBytes = ByteArray(it.blockSize) // size 16
                val ivSpec = IvParameterSpec(ivBytes)
                it.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            }
        } catch (e : NoSuchAlgorithmException) {

        } catch (e : NoSuchPaddingException) {

        } catch (e : InvalidKeyException) {

        } catch (e : InvalidAlgorithmParameterException) {

        }



        var encrypted : ByteArray? = ByteArray(cipher!!.blockSize)

        try {
            encrypted = cipher.doFinal(string.toByteArray(charset("UTF-8")))
        } catch (ex: IllegalBlockSizeException) {

        } catch (ex: BadPaddingException) {

        }
        if (encrypted != null)
            return Base64.encodeToString(encrypted, Base64.NO_PADDING)

        return null
    }

    /**
     * Returns null for null input or text that is not valid Base64; any decryption failure, such
     * as a wrong key failing the padding check, ends in an empty string.
     */
    @Throws(UnsupportedEncodingException::class, IllegalArgumentException::class)
    fun decryptStringBase64 (key: String, string: String?) : String? {

        if (string == null) {
            return null
        }
        var decodedBytes : ByteArray?
        try {
            decodedBytes = Base64.decode(string, Base64.NO_PADDING)
        } catch (e: IllegalArgumentException) {
            return null
        }

        if ( decodedBytes == null) {
            return null
        }
        val keyBytes = key.toByteArray(charset("UTF-8"))
        var cipher : Cipher? = null
        val keySpec = SecretKeySpec(keyBytes, "AES")
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher?.let {
                // all-zero IV
                val ivBytes = ByteArray(it.blockSize) // size 16
                val ivSpec = IvParameterSpec(ivBytes)
                it.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            }
        } catch (e : NoSuchAlgorithmException) {

        } catch (e : NoSuchPaddingException) {

        } catch (e : InvalidKeyException) {

        } catch (e : InvalidAlgorithmParameterException) {

        }
        var decryptedOrNull : ByteArray? = null
        try {
            cipher?.let {
                decryptedOrNull = it.doFinal(decodedBytes)
            }

        } catch (ex: IllegalBlockSizeException) {

        } catch (ex: BadPaddingException) {

        }

        // An empty plaintext and a failed decryption both come out as an empty string.
        val decrypted = decryptedOrNull ?: ByteArray(0)
        return String(decrypted, Charset.forName("UTF-8"))


    }

}
