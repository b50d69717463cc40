/*
 * Backs Storage with one EncryptedSharedPreferences file, with keys encrypted by AES-256-SIV and
 * values by AES-256-GCM under a Keystore master key. Construction builds the master key and opens
 * the file. On a GeneralSecurityException it wipes the file and the default master key entry, then
 * opens the file again. getInstance hands out one instance per process, and every Storage call
 * uses the preferences object built at that point.
 */
package com.lorrovia.core.db

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File
import java.security.GeneralSecurityException
import java.security.KeyStore

class EncryptedSharedPreferencesStorage private constructor(private val context: Context) :
    Storage{
    private val preferencesName = "android-core-encrypted-preferences"
    private val preferences: SharedPreferences
    /**
     * Must be assigned before createPreferences reads it; init does this first, since reading a
     * lateinit before assignment throws.
     */
    lateinit var masterKeyAlias: MasterKey

    private fun clearPreferences() {
        context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    private fun createPreferences(): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            preferencesName,
            masterKeyAlias,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun resetPreferences() {
        try {
            // The path is the XML under the app data directory (filesDir's parent); it is first
            // cleared through the plain preferences API and then deleted as a file.
            val mSharedPrefsFile = File(
                (context.filesDir.parent
                        + "/shared_prefs/" + preferencesName + ".xml")
            )
            clearPreferences()
            if (mSharedPrefsFile.exists()) {
                val deleted = mSharedPrefsFile.delete()
                Log.d(
                    EncryptedSharedPreferencesStorage::class.java.name,
                    "EncryptedSharedPref: Shared pref file deleted=" + deleted + "; path=" + mSharedPrefsFile.absolutePath
                )
            } else {
                Log.d(
                    EncryptedSharedPreferencesStorage::class.java.name,
                    "EncryptedSharedPref: Shared pref file non-existent; path=" + mSharedPrefsFile.absolutePath
                )
            }
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // Drops the default master key alias from the Keystore; any failure in these steps is
            // only logged, so the retry in init runs either way.
            keyStore.deleteEntry(MasterKey.DEFAULT_MASTER_KEY_ALIAS)
        } catch (e: Exception) {
            Log.d(
                EncryptedSharedPreferencesStorage::class.java.name,
                "EncryptedSharedPref:  Error occurred while trying to reset shared pref=$e"
            )
        }
    }

    override suspend fun removeValue(key: String?): Boolean {
        return preferences.edit()
            .remove(key)
            .commit()
    }

    override fun saveValue(key: String, value: String) {
        val editor = preferences.edit()
        editor.putString(key, value)
        // apply queues the disk write and reports no failure, though SharedPreferences updates its
        // in-memory copy at once, so a following getString sees the value.
        editor.apply()
    }

    override fun getString(key: String, defaultValue: String): String {
        return preferences.getString(key, defaultValue)!!
    }

    companion object {
        private var instance: Storage? = null
        @Synchronized
        fun getInstance(context: Context): Storage {
            if (instance == null)
                instance = EncryptedSharedPreferencesStorage(context)
            return instance!!
        }

    }

    init {
        masterKeyAlias = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // If the encrypted preferences cannot be opened, wipe the file and master key and try once more.
        preferences = try {
            createPreferences()
        } catch (e: GeneralSecurityException) {
            Log.d(
                EncryptedSharedPreferencesStorage::class.java.name,
                "EncryptedSharedPref: Error occurred while create shared pref=$e"
            )
            resetPreferences()
            // Only GeneralSecurityException triggers the reset. If this second attempt also
            // throws, the exception leaves the constructor and getInstance, and no instance is
            // stored.
            createPreferences()
        }
    }
}
