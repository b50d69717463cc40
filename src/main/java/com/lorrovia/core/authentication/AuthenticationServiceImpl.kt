/*
 * Supplies an access token by trying three sources in order: an in-memory map, then local storage,
 * then the server. A newly fetched token is stored in both the map and storage. Tokens are kept in
 * encrypted form in both places, and decryptToken produces a plain copy for each return. Every
 * entry uses the single key "key_access_token", and each map access is wrapped in a synchronized
 * block on the map. clearSession and the generic failure path remove the token from both the map
 * and storage.
 */
package com.lorrovia.core.authentication

import android.content.Context
import com.lorrovia.core.BaseService
import com.lorrovia.core.db.Datasource
import com.lorrovia.core.db.EncryptedLocalDataSource
import com.lorrovia.core.errors.Errors
import com.lorrovia.core.exceptions.AtomAPIException
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.helper.Utilities
import com.lorrovia.core.iNetwork.IAuthenticationNetwork
import com.lorrovia.core.iService.IAuthenticationService
import com.lorrovia.core.models.AccessToken
import com.lorrovia.core.models.Expirable
import com.lorrovia.core.models.expireAt
import com.lorrovia.core.security.CoreCryptoHelper

class AuthenticationServiceImpl private constructor(context: Context) : BaseService(), IAuthenticationService {
    companion object {
        private var instance: IAuthenticationService? = null

        /**
         * Synchronized so that concurrent first calls create only one instance; later calls return
         * that instance and ignore the context they pass.
         */
        @Synchronized
        fun getOrCreate(context: Context): IAuthenticationService {
            if (null == instance) {
                instance = AuthenticationServiceImpl(context)
            }
            return instance!!
        }
    }

    private val network: IAuthenticationNetwork = AuthenticationNetworkImpl(context)

    private val dataSource: Datasource = EncryptedLocalDataSource.getInstance(context)

    /**
     * Memory cache under one fixed key; each value wraps the token as it came from the network
     * layer, with string fields encrypted.
     */
    private var tokens: LinkedHashMap<String, Expirable<AccessToken>> =
        LinkedHashMap()

    /**
     * Builds a new AccessToken instead of changing encAT, so the cached encrypted copy stays
     * intact; expiry and resellerId are copied unchanged and null fields stay null.
     */
    private fun decryptToken(encAT: AccessToken): AccessToken {
        return AccessToken().apply {
            this.expiry = encAT.expiry
            this.resellerId = encAT.resellerId
            encAT.accessToken?.let {
                this.accessToken = CoreCryptoHelper.decrypt(it)
            }
            encAT.refreshToken?.let {
                this.refreshToken = CoreCryptoHelper.decrypt(it)
            }
            encAT.resellerUid?.let {
                this.resellerUid = CoreCryptoHelper.decrypt(it)
            }
        }
    }

    override suspend fun clearSession() {
        synchronized(tokens) { tokens.remove("key_access_token") }
        dataSource.removeToken("key_access_token")
        Utilities.log("access token cleared!!!", AuthenticationServiceImpl::class.java.name)
    }

    override suspend fun authenticate(url: String, secretKey: String): AccessToken {

        try {

            // 1. token from cache memory
            val tokenInMemory = synchronized(tokens) { tokens.containsKey("key_access_token") }
            // A cached entry whose value is null does not return here; the lookup goes on to
            // storage.
            if (tokenInMemory) {
                val token = synchronized(tokens) { tokens["key_access_token"] }
                val value = token?.value
                if (null != value) {
                    Utilities.log(
                        "token from cache memory [ENC]: ${value.accessToken}",
                        AuthenticationServiceImpl::class.java.name
                    )
                    return decryptToken(value)
                }
            }

            // 2 token from storage
            val expirable =
                dataSource.getExpirableAccessToken("key_access_token")
            // On a storage hit, the stored entry replaces the memory entry so the next call is
            // served from memory.
            if (expirable?.value != null) {
                Utilities.log(
                    "token from preference [ENC]: ${expirable.value?.accessToken}",
                    AuthenticationServiceImpl::class.java.name
                )
                synchronized(tokens) {
                    tokens.remove("key_access_token")
                    tokens["key_access_token"] = expirable
                }

                // finish
                return decryptToken(expirable.value!!)
            }

            // 3. token from server
            var refreshToken: String? = null
            // When storage gives an entry with no value but its expiredData holds a non-empty
            // refresh token, that token is decrypted and sent so the request uses the refresh
            // grant; otherwise refreshToken stays null and the secret grant is used.
            if (null != expirable?.expiredData?.refreshToken && expirable.expiredData?.refreshToken!!.isNotEmpty()) {
                refreshToken = expirable.expiredData?.refreshToken!!
                Utilities.log("token will be refreshed with [ENC]: $refreshToken", AuthenticationServiceImpl::class.java.name)
                refreshToken = CoreCryptoHelper.decrypt(refreshToken)
            }
            val accessToken: AccessToken = network.requestAccessToken(
                url = url,
                secretKey = secretKey,
                refreshToken = refreshToken,
            )

            //3 storing current token into preference and memory
            val data = accessToken.expireAt(accessToken.expiry)
            synchronized(tokens) {
                tokens.remove("key_access_token")
                tokens["key_access_token"] = data
            }
            dataSource.saveAccessToken("key_access_token", data)
            Utilities.log(
                "token from remote [ENC]: ${accessToken.accessToken}",
                AuthenticationServiceImpl::class.java.name
            )

            // finish
            return decryptToken(accessToken)
        } catch (e: AtomAPIException) {
            // AtomAPIException is rethrown as resellerAuthCodeA, leaving any cached or stored
            // token in place.
            throw AtomException(
                Errors.CommonErrorCodes.resellerAuthCodeA,
                Errors.commonErrorMessage(Errors.CommonErrorCodes.resellerAuthCodeA),
                e
            )
        } catch (e: Exception) {
            // Any other exception clears the token from memory and storage before it is rethrown
            // as resellerAuthCodeB, so the next call finds no cached token.
            synchronized(tokens) { tokens.remove("key_access_token") }
            dataSource.removeToken("key_access_token")
            throw AtomException(
                Errors.CommonErrorCodes.resellerAuthCodeB,
                Errors.commonErrorMessage(Errors.CommonErrorCodes.resellerAuthCodeB),
                e
            )
        }
    }

}
