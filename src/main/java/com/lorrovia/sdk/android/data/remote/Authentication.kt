package com.lorrovia.sdk.android.data.remote

import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.models.AccessToken
import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.Errors
import com.lorrovia.sdk.android.data.AtomNetworkResult
import com.lorrovia.sdk.android.data.callbacks.Callback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * It is a singleton class that returns AccessToken
 */
class Authentication private constructor() {

    /**
     * Encrypt AccessToken parameters
     */
    private fun encAccessToken(accessToken: AccessToken?) {
        // Tokens are encrypted in place, so callers only ever receive encrypted fields. Without an
        // AtomManager they stay as fetched.
        AtomManager.getInstance()?.let { atomManager ->
            accessToken?.accessToken?.let { accessToken.accessToken = atomManager.encrypt(it) }
            accessToken?.refreshToken?.let { accessToken.refreshToken = atomManager.encrypt(it) }
            accessToken?.resellerUid?.let { accessToken.resellerUid = atomManager.encrypt(it) }
        }
    }
    

    /**
     * Flags the same instance as retryable and returns it, so callers may ignore the return value.
     */
    private fun getAtomException(e: AtomException): AtomException {
        e.isRetryable = true
        return e
    }

    /**
     * Asynchronously fetches an AccessToken and passes the result via a callback.
     *
     * @param callback The callback to handle the result of fetching the AccessToken.
     *                  - On success, it provides the AccessToken through `onSuccess` method.
     *                  - On failure, it passes any AtomException through `onError` method.
     */
    fun authenticate(callback: Callback<AccessToken>) {
        // Each call starts a new scope that nothing cancels. The callback runs on an IO thread,
        // not the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val token = AtomManager.getInstance()?.getAccessToken()
                encAccessToken(token)
                if (token != null)
                    callback.onSuccess(token)
                else {
                    // A null token, including no AtomManager instance, is reported as error 5005.
                    val errorMessage = Errors.getErrorMessage(5005)
                    var atomException = AtomException(5005, errorMessage)
                    // The result is unused because the flag is set on atomException itself.
                    getAtomException(atomException)
                    callback.onError(atomException)
                }
            } catch (exception: Exception) {
                // Any exception that is not an AtomException is reported as a 5005 error.
                when (exception) {
                    is AtomException -> callback.onError(getAtomException(exception))
                    else -> callback.onError(AtomException(5005, Errors.getErrorMessage(5005)))
                }
            }

        }
    }

    /**
     * Retrieves an AccessToken asynchronously and returns the result as a [AtomNetworkResult].
     *
     * @return [AtomNetworkResult.Success] containing the AccessToken if it is retrieved successfully,
     *         or [AtomNetworkResult.Error] containing an [AtomException] if an error occurs during the retrieval process.
     */
    suspend fun getToken(): AtomNetworkResult<AccessToken> = withContext(Dispatchers.IO) {
        // Same flow as authenticate, but every outcome is returned as a result.
        try {
            val token = AtomManager.getInstance()?.getAccessToken()
            encAccessToken(token)
            if (token != null){
                AtomNetworkResult.Success(token)
            }
            else {
                val errorMessage = Errors.getErrorMessage(5005)
                var atomException = AtomException(5005, errorMessage)
                getAtomException(atomException)
                AtomNetworkResult.Error(atomException)
            }

        } catch (exception: Exception) {
            // Any exception that is not an AtomException is replaced by a retryable-free 5005
            // error.
            val errorMessage = Errors.getErrorMessage(5005)
            val atomException = AtomException(5005, errorMessage)
            val error = when (exception) {
                is AtomException -> getAtomException(exception)
                else -> atomException
            }
            AtomNetworkResult.Error(error)
        }
    }

    /**
     * One lazily created instance is shared by all callers.
     */
    companion object {
        private var authentication: Authentication? = null

        /**
         * @return It will return Authentication instance
         */
        fun getInstance(): Authentication {
            if (authentication == null)
                authentication = Authentication()
            return authentication!!
        }
    }


}
