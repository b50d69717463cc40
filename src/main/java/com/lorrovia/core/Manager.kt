/*
 * Fetches an access token through the authentication service, taking the base URL from
 * configuration or the URL model and retrying on another URL after expired-token errors.
 * atomConfig and apiUrlModel must be set, and initializeCoreManager called, before getAccessToken.
 * The chosen activeUrl persists, so a fallback URL stays in use for later calls.
 */
package com.lorrovia.core

import android.content.Context
import com.lorrovia.core.authentication.AuthenticationServiceImpl
import com.lorrovia.core.errors.Errors
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.iService.IAuthenticationService
import com.lorrovia.core.models.AccessToken
import com.lorrovia.core.models.AtomConfiguration
import com.lorrovia.core.models.IApiUrlModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

open class Manager : KoinComponent {

    lateinit var atomConfig: AtomConfiguration
    lateinit var apiUrlModel: IApiUrlModel
    lateinit var activeUrl: String
    private lateinit var authenticationService: IAuthenticationService

    fun initializeCoreManager(context: Context) {
        // Keeps the first service, so later calls with another context do not replace it.
        if(!::authenticationService.isInitialized)
            authenticationService = AuthenticationServiceImpl.getOrCreate(context)
    }

    suspend fun getAccessToken() : AccessToken {
        // This runs in a fresh scope on Default, not as a child of the caller's job, and the
        // caller suspends at await until it returns or throws.
        return CoroutineScope(Dispatchers.Default).async {
            proceedToGetAccessToken()
        }.await()
    }

    private suspend fun proceedToGetAccessToken() : AccessToken {
        // The URL is chosen only once: a configured base URL wins, otherwise apiUrlModel.baseUrl
        // is used.
        if(!::activeUrl.isInitialized) {
            if(atomConfig.getBaseUrl() == null)
                activeUrl = apiUrlModel.baseUrl
            else
                atomConfig.getBaseUrl()?.let {
                    activeUrl = it
                }
        }
        try {
            return authenticationService.authenticate(
                "$activeUrl${apiUrlModel.authAccessToken}",
                atomConfig.getSecretKey()
            )
        }catch (e: AtomException) {
            // A configured base URL is never swapped, and with the default URLs only the
            // expired-token code leads to a retry, while any other error is rethrown.
            if(atomConfig.getBaseUrl() != null)
                throw e
            else if(e.code != Errors.CommonErrorCodes.expiredTokenCode())
                throw e

            // Fall back to the next base url and retry
            if(activeUrl == atomConfig.getBaseUrl()) {
                activeUrl = apiUrlModel.baseUrl
            }else if(activeUrl == apiUrlModel.baseUrl) {
                // From the primary URL, the retry moves to secondaryBaseUrl.
                activeUrl = apiUrlModel.secondaryBaseUrl
            }
            try {
                return authenticationService.authenticate(
                    "$activeUrl${apiUrlModel.authAccessToken}",
                    atomConfig.getSecretKey()
                )
            }catch (ex: AtomException) {
                if(ex.code != Errors.CommonErrorCodes.expiredTokenCode())
                    throw e
            }

            if(activeUrl == atomConfig.getBaseUrl()) {
                activeUrl = apiUrlModel.baseUrl
            }else if(activeUrl == apiUrlModel.baseUrl) {
                activeUrl = apiUrlModel.secondaryBaseUrl
            }

            return authenticationService.authenticate(
                "$activeUrl${apiUrlModel.authAccessToken}",
                atomConfig.getSecretKey()
            )
        }
    }

    /**
     * Returns the Job so callers can join it; it does nothing before initializeCoreManager and
     * keeps activeUrl as it is.
     */
    fun clearAccessToken() : Job {
        return CoroutineScope(Dispatchers.Default).launch {
            if(::authenticationService.isInitialized)
                authenticationService.clearSession()
        }
    }

}
