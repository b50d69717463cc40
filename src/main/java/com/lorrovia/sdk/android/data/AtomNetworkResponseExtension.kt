/*
 * Converts a Retrofit response into an AtomNetworkResult. A successful HTTP status with a non-null
 * body becomes Success, and anything else becomes Error wrapping an AtomAPIException.
 * processResponse also unwraps an Envelope and treats header code 1 as success.
 */
package com.lorrovia.sdk.android.data

import com.lorrovia.core.exceptions.AtomAPIException
import com.lorrovia.sdk.android.data.model.Envelope

fun <T> retrofit2.Response<T>.processRawResponse(): AtomNetworkResult<T> {
    if (this.isSuccessful) {
        val body = this.body()
        if (body != null) {
            return AtomNetworkResult.Success(body)
        }
        // A successful status with a null body, such as an empty 204 reply, still yields Error,
        // carrying the HTTP code and status message.
        val exception = AtomAPIException(this.code(), this.message(), null)
        return AtomNetworkResult.Error(exception)
    } else {
        val message = "Something went wrong, code: ${this.code()} : ${this.errorBody()}"
        val exception = AtomAPIException(this.code(), message, null)
        return AtomNetworkResult.Error(exception)
    }
}

fun <T : Any> retrofit2.Response<Envelope<T>>.processResponse(): AtomNetworkResult<T> {
    if (this.isSuccessful) {
        val networkEnvelope = this.body()
        if (networkEnvelope != null) {
            // Only header code 1 counts as success. Any other code is reported with the header's
            // own code and message, even when the HTTP status was 200.
            if (networkEnvelope.header.code == 1) {
                return AtomNetworkResult.Success(networkEnvelope.body)
            }
            val exception =
                AtomAPIException(networkEnvelope.header.code, networkEnvelope.header.message, null)
            return AtomNetworkResult.Error(exception)
        }
        val exception = AtomAPIException(this.code(), this.message(), null)
        return AtomNetworkResult.Error(exception)
    } else {
        val message = "Something went wrong, code: ${this.code()} : ${this.errorBody()}"
        val exception = AtomAPIException(this.code(), message, null)
        return AtomNetworkResult.Error(exception)
    }
}
