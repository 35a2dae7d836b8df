/*
 * Decrypts a Base64 raw resource with AES-256 in CBC mode, using a PBKDF2 key made from a fixed
 * password and a salt taken from the app's own signing certificate. loadEncryptedLines is the
 * entry point: it hashes a signer with SHA-1 and formats the digest as colon-separated hex. It
 * passes the first 32 characters to a new AesEncryptor through setSalt, which must come before
 * decrypt. A certificate with a different fingerprint derives a different key, and decryption then
 * usually fails.
 */
package com.vellenor.secretvpn.billing

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class AesEncryptor {
    /**
     * PBKDF2 round count; with keySize 256 the derived key is 32 bytes, so decrypt runs AES-256.
     */
    private val iterationCount = 10
    private val keySize = 256
    private val transformation = "AES/CBC/PKCS5Padding"
    private val keyAlgorithm = "PBKDF2WithHmacSHA1"
    private val password = "PBKDF2_PASSWORD_PLACEHOLDER"
    /**
     * Encodes to 16 bytes, the AES block size that CBC needs for an IV; Cipher.init rejects any
     * other length.
     */
    private val iv = "8119745113154120"
    private var salt = ""

    fun setSalt(salt: String) {
        this.salt = salt
    }

    /**
     * Any doFinal failure, such as a padding mismatch from a wrong key, returns an empty string
     * instead of throwing; only an unset salt throws here.
     */
    fun decrypt(textToDecrypt: String): String {
        if (TextUtils.isEmpty(this.salt)) throw IllegalStateException("AESSalt cannot be empty, has to be initialized.")
        val cipherText = Base64.decode(textToDecrypt, Base64.DEFAULT)
        val key = SecretKeySpec(deriveKey(password, salt), "AES")
        val cipher = Cipher.getInstance(transformation)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv.toByteArray()))
        return String(try {
            cipher.doFinal(cipherText)
        } catch (e: Exception) {
            // This return leaves decrypt itself, so String() is never built from a failed result.
            return ""
        })
    }

    /**
     * Uses the salt's bytes in the default charset. If either caught exception occurs, the empty
     * array reaches SecretKeySpec in decrypt, whose constructor rejects an empty key with
     * IllegalArgumentException.
     */
    private fun deriveKey(password: String, salt: String): ByteArray {
        try {
            val factory = SecretKeyFactory.getInstance(keyAlgorithm)
            return factory.generateSecret(PBEKeySpec(password.toCharArray(), salt.toByteArray(), iterationCount, keySize)).encoded
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ByteArray(0)
    }

    companion object CertificateLoader {
        val tag = "AESencryptor"

        // The salt is the first 32 characters of the signing certificate's SHA-1 fingerprint
        fun loadEncryptedLines(context: Context, id: Int): List<String>? {
            // signingInfo and GET_SIGNING_CERTIFICATES exist only from API 28, so older devices
            // take the GET_SIGNATURES branch below, which repeats the same steps.
            if (SdkLevel.isPie()) {
                val manager = context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                if (manager?.signingInfo != null) {
                    // Returns on the first signer that yields a fingerprint; later signers are
                    // tried only when no SHA1 digest is available.
                    for (signature in manager.signingInfo!!.apkContentsSigners) {
                        val md = try {
                            MessageDigest.getInstance("SHA1")
                        } catch (e: Exception) {
                            Log.e(tag, e.toString())
                            null
                        }
                        var hash: String
                        if (md != null) {
                            val digest = md.digest(signature.toByteArray())
                            val builder = StringBuilder()
                            for (b in digest) {
                                // OR-ing with 0x100 forces three hex digits so substring(1, 3)
                                // keeps a leading zero: byte 0x0A gives "10a", then "0A".
                                builder.append(Integer.toHexString(0x100 or (b.toInt() and 0xFF)).substring(1, 3).uppercase())
                                builder.append(":")
                            }
                            // Drops the trailing colon. A 20-byte digest gives 20 × 3 − 1 = 59
                            // characters, so the 32-character cut always applies, keeping ten
                            // bytes with colons plus the eleventh byte's digits.
                            builder.deleteCharAt(builder.length - 1)
                            hash = builder.toString()
                            if (hash.length >= 32) {
                                hash = hash.substring(0, 32)
                                val encoder = AesEncryptor()
                                encoder.setSalt(hash)
                                // A failed decrypt yields an empty string, and TextUtils.split on
                                // empty text gives an empty array, so the caller then gets an
                                // empty list, not null.
                                return TextUtils.split(encoder.decrypt(context.resources.openRawResource(id).readStream()), "\n").toList()
                            }
                        }
                    }
                }
            } else {
                val manager = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                if (manager?.signatures != null) {
                    for (signature in manager.signatures!!) {
                        val md = try {
                            MessageDigest.getInstance("SHA1")
                        } catch (e: Exception) {
                            Log.e(tag, e.toString())
                            null
                        }
                        var hash: String
                        if (md != null) {
                            val digest = md.digest(signature.toByteArray())
                            val builder = StringBuilder()
                            for (b in digest) {
                                builder.append(Integer.toHexString(0x100 or (b.toInt() and 0xFF)).substring(1, 3).uppercase())
                                builder.append(":")
                            }
                            builder.deleteCharAt(builder.length - 1)
                            hash = builder.toString()
                            if (hash.length >= 32) {
                                hash = hash.substring(0, 32)
                                val encoder = AesEncryptor()
                                encoder.setSalt(hash)
                                return TextUtils.split(encoder.decrypt(context.resources.openRawResource(id).readStream()), "\n").toList()
                            }
                        }
                    }
                }
            }
            // Reached only when no signer info exists or no SHA1 digest could be obtained.
            return null
        }

        /**
         * Reads one char at a time through a UTF-8 reader; IOException is rethrown unchecked, and
         * closing the reader also closes the resource stream.
         */
        private fun InputStream.readStream(): String {
            val builder = StringBuilder()
            var reader: InputStreamReader? = null
            try {
                reader = InputStreamReader(this, "UTF-8")
                while (true) {
                    val read = reader.read()
                    if (read == -1) break
                    builder.append(read.toChar())
                }
            } catch (e: IOException) {
                throw RuntimeException(e)
            } finally {
                reader?.close()
            }
            return builder.toString()
        }
    }
}
