/*
 * Implements Datasource by turning each Expirable<AccessToken> into JSON with Gson and keeping it
 * in the process-wide encrypted Storage singleton under the caller's key. Reads parse that JSON
 * back, and removal goes straight to Storage.
 */
package com.lorrovia.core.db

import android.content.Context
import com.lorrovia.core.models.AccessToken
import com.lorrovia.core.models.Expirable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class EncryptedLocalDataSource private constructor(context: Context) :
    Datasource{
    private val storage: Storage = EncryptedSharedPreferencesStorage.getInstance(context)

    private val gson: Gson = Gson()

    override suspend fun removeToken(key : String?) : Boolean{
        return storage.removeValue(key)
    }

    override fun saveAccessToken(
        key: String,
        token: Expirable<AccessToken>?
    ) {
        // The TypeToken keeps the generic argument so Gson serializes the AccessToken fields; a
        // null token is written as the JSON text null.
        val type = object : TypeToken<Expirable<AccessToken>>() {}.type
        val json = gson.toJson(token, type)
        storage.saveValue(key, json)
    }

    override fun getExpirableAccessToken(key: String): Expirable<AccessToken>? {
        try {
            val type = object : TypeToken<Expirable<AccessToken>>() {}.type
            // A missing key yields the Storage default empty string, which Gson reads as null;
            // malformed JSON throws and the catch turns it into null.
            return gson.fromJson(storage.getString(key), type)
        } catch (e: Exception) {
            return null
        }
    }

    companion object {
        private var instance: Datasource? = null
        @Synchronized
        fun getInstance(context: Context): Datasource {
            if (instance == null)
                instance = EncryptedLocalDataSource(context)
            return instance!!
        }
    }
}
