/*
 * Keeps ArxivAppSettings in memory. The cached JSON from Storage is parsed first, so appSettings
 * has a value even when the network fails. The server's encrypted response is then decrypted and
 * replaces both the cache and the memory copy. Every error is printed and leaves the earlier value
 * in place.
 */
package com.peltatix.arxivchat.network

import android.content.Context
import android.util.Base64
import com.peltatix.arxivchat.R
import com.peltatix.arxivchat.model.ArxivAppSettings
import com.peltatix.arxivchat.room.utils.Storage
import com.google.gson.Gson
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object SettingsManager {

    // Aes Key & IV: the project's settings (res/values/settings.xml), which the backend shares
    private val KEY_BASE64 = R.string.settings_aes_key
    /**
     * Both fields hold resource ids. decryptAES resolves them with context.getString and
     * Base64-decodes the text.
     */
    private val IV_BASE64 = R.string.settings_aes_iv

    // Arxiv Settings
    var appSettings: ArxivAppSettings? = null

    /**
     * The rename is needed because the public appSettings property already generates a JVM getter
     * named getAppSettings.
     */
    @JvmName("currentAppSettings")
    fun getAppSettings(): ArxivAppSettings? = appSettings

    suspend fun fetchAndLoadSettings(context: Context) {
        // 1. Load locally
        val localSettings = Storage.getSettings(context)
        if (!localSettings.isNullOrEmpty()) {
            try {
                appSettings = Gson().fromJson(localSettings, ArxivAppSettings::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 2. Fetch remotely
        try {
            val response = ApiClient.apiService.settings()
            if (response.isSuccessful && response.body() != null) {
                // string() consumes the body, so it is read only once. Text that is not JSON
                // throws here and is caught below.
                val json = JSONObject(response.body()!!.string())
                val encryptedData = json.optString("data", null)

                if (!encryptedData.isNullOrEmpty()) {
                    val decryptedJsonStr = decryptAES(context, encryptedData)

                    // A null from a failed decryption skips both steps and keeps the cached
                    // settings. Saving comes before parsing, so a Gson failure leaves the new text
                    // stored while appSettings keeps its old value.
                    if (decryptedJsonStr != null) {
                        // 3. Store locally
                        Storage.saveSettings(context, decryptedJsonStr)

                        // 4. Update runtime memory
                        appSettings = Gson().fromJson(decryptedJsonStr, ArxivAppSettings::class.java)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun decryptAES(context: Context, base64Ciphertext: String): String? {
        return try {
            val keyBytes = Base64.decode(context.getString(KEY_BASE64), Base64.DEFAULT)
            val ivBytes = Base64.decode(context.getString(IV_BASE64), Base64.DEFAULT)
            val cipherTextBytes = Base64.decode(base64Ciphertext, Base64.DEFAULT)

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val secretKeySpec = SecretKeySpec(keyBytes, "AES")
            val ivParameterSpec = IvParameterSpec(ivBytes)

            // init throws unless the key is 16, 24 or 32 bytes and the IV is 16 bytes. A wrong key
            // usually fails padding in doFinal. Both cases return null.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec)
            val decryptedBytes = cipher.doFinal(cipherTextBytes)

            String(decryptedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
