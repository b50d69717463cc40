/*
 * Fetches an access token by sending a parameter map to endpoint through
 * requestFromServerForAccessToken, then checks the response envelope before returning its body.
 * The url overload assigns endpoint and delegates to the two-argument overload. That overload
 * builds the parameters, calls the server and turns a missing header or a non-matching header code
 * into AtomException. On success, the token string fields are rewritten with
 * CoreCryptoHelper.encrypt results before the body is returned.
 */
package com.lorrovia.core.authentication

import android.content.Context
import com.lorrovia.core.BaseNetworkImpl
import com.lorrovia.core.errors.Errors
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.core.helper.ApiParams
import com.lorrovia.core.iNetwork.IAuthenticationNetwork
import com.lorrovia.core.iNetwork.IBaseNetwork
import com.lorrovia.core.models.AccessToken
import com.lorrovia.core.models.ApiEnvelope
import com.lorrovia.core.security.CoreCryptoHelper

class AuthenticationNetworkImpl(context: Context) : BaseNetworkImpl(context),
    IAuthenticationNetwork {

    /**
     * Holds the url from the most recent call to the url overload; the two-argument overload reads
     * it when sending the request.
     */
    override lateinit var endpoint: String

    /**
     * Reported to IBaseNetwork consumers as POST for every token request.
     */
    override val requestType: IBaseNetwork.RequestType = IBaseNetwork.RequestType.POST

    override suspend fun requestAccessToken(
        url: String,
        secretKey: String,
        refreshToken: String?
    ): AccessToken {
        // The overload below reads endpoint, so it must be assigned first; calling that overload
        // before this one throws because endpoint is lateinit.
        endpoint = url
        return requestAccessToken(secretKey = secretKey, refreshToken = refreshToken)
    }

    suspend fun requestAccessToken(
        secretKey: String,
        refreshToken: String?,
    ): AccessToken {
        //1.1 preparing parameters
        val params = LinkedHashMap<String, String>()
        // LinkedHashMap keeps insertion order, and overwriting GRANT_TYPE below keeps its first
        // position; without a refresh token the map has two entries, with one it has three:
        // SECRET, GRANT_TYPE set to "refresh", and GRANT_TYPE_REFRESH holding the token.
        params[ApiParams.SECRET.value] = secretKey
        params[ApiParams.GRANT_TYPE.value] = "secret"
        if (refreshToken != null) {
            params[ApiParams.GRANT_TYPE.value] = "refresh"
            params[ApiParams.GRANT_TYPE_REFRESH.value] = refreshToken
        }

        //1.2 preparing extra headers
        val headers = HashMap<String, String>()

        //1.3 preparing API result
        val payload: ApiEnvelope = this.requestFromServerForAccessToken(endpoint, params, headers)

        val header = payload.header

        // A response without a header has no code to check, so it fails with the common
        // header-null error instead of reaching the code comparison.
        if (null == header) {
            throw AtomException(
                Errors.CommonErrorCodes.headerNullCode,
                Errors.commonErrorMessage(Errors.CommonErrorCodes.headerNullCode),
                null
            )
        }

        val code = header.code

        // Success needs the header code to equal apiVersion and a non-null body; any other
        // combination falls through to the throw below.
        if (code == apiVersion && payload.body != null) {
            // The body is returned after its accessToken, refreshToken and resellerUid are
            // replaced in place by their CoreCryptoHelper.encrypt results; null fields stay null,
            // and expiry and resellerId are left as received.
            return payload.body!!.apply {
                payload.body?.let { newPayload ->
                    newPayload.accessToken?.let {
                        newPayload.accessToken = CoreCryptoHelper.encrypt(it)
                    }
                    newPayload.refreshToken?.let {
                        newPayload.refreshToken = CoreCryptoHelper.encrypt(it)
                    }
                    newPayload.resellerUid?.let {
                        newPayload.resellerUid = CoreCryptoHelper.encrypt(it)
                    }
                }
            }
        }

        // Reached for a mismatching code or a missing body; the server's code becomes the
        // exception code and a null message becomes an empty string.
        header.let {
            throw AtomException(
                it.code,
                it.message.orEmpty(),
                null
            )
        }
    }
}
