/*
 * Declares the token store contract: remove, save and read an expirable access token by string
 * key.
 */
package com.lorrovia.core.db

import com.lorrovia.core.models.AccessToken
import com.lorrovia.core.models.Expirable

interface Datasource {
    suspend fun removeToken(key : String?) : Boolean
    fun saveAccessToken(key: String, token: Expirable<AccessToken>?)
    fun getExpirableAccessToken(key: String): Expirable<AccessToken>?
}
