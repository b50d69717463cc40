/*
 * Hands out an API token, using an in-memory copy first, then an encrypted copy in DataStore, and
 * fetching a new one from the proxy service with an integrity token only when neither exists.
 * requestApiToken and clearToken share one mutex, and getToken and saveToken are only called
 * inside that lock, so the cached token and the stored ciphertext/IV pair are never read or
 * written during a clear. A fresh token is cached and stored before it is returned. Failures come
 * back as Result.failure, and after the integrity step they also set the shared
 * CurrentProxyServiceState to an error state.
 */
package com.telriro.proxysdk.domain.usecase

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.telriro.proxysdk.CurrentProxyServiceState
import com.telriro.proxysdk.ProxyServiceState
import com.telriro.proxysdk.data.api.ProxyApiService
import com.telriro.proxysdk.data.model.ApiResponse
import com.telriro.proxysdk.domain.datamodel.SdkError
import com.telriro.proxysdk.domain.logger.ErrorLogger
import com.telriro.proxysdk.domain.security.SecurityUtil
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val KEY_CIPHERTEXT = "ciphertext"
private const val KEY_IV = "iv"

internal class RequestApiTokenUseCase(
    private val proxyIssueUrl: String,
    private val provideIntegrityTokenUseCase: ProvideIntegrityTokenUseCase,
    private val apiService: ProxyApiService,
    private val dataStore: DataStore<Preferences>,
    private val securityUtil: SecurityUtil,
    private val errorLogger: ErrorLogger,
    private val gson: Gson = Gson(),
    private val reviewerKeyProvider: () -> String?
) {
    // In-memory cache
    private var cachedToken: String? = null
    // Mutex to ensure critical sections of code are not executed concurrently
    private val mutex = Mutex()
    /**
     * Generated once per instance; constructing another instance overwrites the shared
     * correlationId.
     */
    val correlationId = UUID.randomUUID().toString().also {
        CurrentProxyServiceState.correlationId = it
    }

    companion object {
        private val CIPHERTEXT = stringPreferencesKey(KEY_CIPHERTEXT)
        private val IV = stringPreferencesKey(KEY_IV)
    }

    /**
     * Returns the cache if set; otherwise reads the current preferences and decrypts only when
     * both IV and ciphertext exist, caching the result. If either is missing it returns null,
     * which makes the caller request a new token.
     */
    private suspend fun getToken(): String? {
        return cachedToken ?: try {
            val preferences = dataStore.data.first()
            val iv = preferences[IV] ?: return null
            val ciphertext = preferences[CIPHERTEXT] ?: return null
            securityUtil.decryptData(iv = iv, encryptedData = ciphertext).also {
                cachedToken = it
            }
        } catch (e: IOException) {
            errorLogger.log(SdkError.DataStoreError(e.message))
            null
        } catch (e: GeneralSecurityException) {
            null
        }
    }

    /**
     * The cache is set before encryption and writing, so if either throws, the exception leaves
     * requestApiToken while this instance keeps serving the cached token.
     */
    private suspend fun saveToken(token: String) {
        cachedToken = token // update cache
        val (encryptedIvData, ciphertext) = securityUtil.encryptData(text = token)
        // Both entries are written in one edit, so the ciphertext and its IV are stored together.
        dataStore.edit { preferences ->
            preferences[CIPHERTEXT] = ciphertext
            preferences[IV] = encryptedIvData
        }
    }

    /**
     * After this, the next requestApiToken call goes to the network.
     */
    suspend fun clearToken() {
        mutex.withLock {
            cachedToken = null  // Clear the in-memory cache
            dataStore.edit { preferences ->
                preferences.remove(CIPHERTEXT)
                preferences.remove(IV)
            }
        }
    }

    suspend fun requestApiToken(): Result<String> {
        mutex.withLock {
            // The early returns inside withLock still release the mutex.
            return getToken()?.let { Result.success(it) } ?: run {
                val integrityToken = provideIntegrityTokenUseCase()
                    .getOrNull() ?: return Result.failure(Throwable("Failed to provide integrity token"))

                CurrentProxyServiceState.setState(ProxyServiceState.ISSUE_API_TOKEN)
                val response = try {
                    apiService.issueApiToken(
                        proxyIssueUrl,
                        integrityToken,
                        reviewerKeyProvider.invoke()
                    ).execute() // Synchronous execution
                } catch (e: IOException) {
                    CurrentProxyServiceState.setState(ProxyServiceState.ISSUE_API_TOKEN_ERROR)
                    return Result.failure(e)
                }
                val token = response.body()?.data?.token
                // A successful HTTP response with no token in the body still takes the error
                // branch.
                return if (response.isSuccessful && token != null) {
                    CurrentProxyServiceState.setState(ProxyServiceState.API_TOKEN_CREATED)
                    saveToken(token)
                    Result.success(token)
                } else {
                    CurrentProxyServiceState.setState(ProxyServiceState.ISSUE_API_TOKEN_ERROR)
                    // Stays "Unknown error" unless the error body parses to an ApiResponse with
                    // meta.message. For example, a 401 with an empty body logs AuthError(401) and
                    // then ParsingError, and fails with "Unknown error".
                    var errorMessage = "Unknown error"
                    errorLogger.log(SdkError.AuthError(response.code()))
                    try {
                        val errorString = response.errorBody()?.string()
                        if (!errorString.isNullOrEmpty()) {
                            val errObj = gson.fromJson(
                                errorString,
                                ApiResponse::class.java
                            )
                            errObj?.meta?.message?.let { errorMessage = it }
                        } else {
                            errorLogger.log(SdkError.ParsingError("Empty error body"))
                        }
                    } catch (e: Exception) {
                        errorLogger.log(SdkError.ParsingError("Exception during parsing. ${e.message}"))
                    }
                    Result.failure(Exception(errorMessage))
                }
            }
        }
    }
}
