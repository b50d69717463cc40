package com.lorrovia.core.iNetwork

import com.lorrovia.core.models.AccessToken
import kotlin.coroutines.cancellation.CancellationException

/**
 * Abstraction for making API request to Reseller server
 * to exchange secret for 'grantToken' & 'refreshToken'
 */
interface IAuthenticationNetwork {

    /**
     * Function to attain 'grantToken'.
     * @param [url] reseller provided SDK based secret exchange url
     * @param [secretKey] reseller provided SDK based secret key
     */
    @Throws(Exception::class, CancellationException::class)
    suspend fun requestAccessToken(
        url         : String,
        secretKey   : String,
        refreshToken: String?
    ):AccessToken
}
