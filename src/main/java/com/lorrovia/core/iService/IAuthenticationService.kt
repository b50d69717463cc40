/*
 * Contract for exchanging a URL and secret key for an AccessToken, and for clearing the session,
 * both as suspend calls.
 */
package com.lorrovia.core.iService

import com.lorrovia.core.models.AccessToken
import kotlin.coroutines.cancellation.CancellationException

interface IAuthenticationService{

    /**
     * Authenticate SDK handshake exchange
     */
    @Throws(Exception::class, CancellationException::class)
    suspend fun authenticate(
        url:        String,
        secretKey:  String
    ):AccessToken

    @Throws(Exception::class, CancellationException::class)
    suspend fun clearSession()
}
