/*
 * Holds the SDK's remote endpoint paths and timeout, picks the API base URL, and turns a failed
 * request into an SDK error on its callback.
 */
package com.lorrovia.sdk.android.common

import android.content.Context

import com.lorrovia.core.exceptions.AtomAPIException
import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.sdk.android.AtomManager
import com.lorrovia.sdk.android.Errors
import com.lorrovia.sdk.android.data.callbacks.Callback
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls

object AtomNetworkConfig {
    const val ENDPOINT_API_URL = "android/7.2.0/api_urls.json"
    const val S3_BASEURL = "https://assets-prod-a230.s3.cdn.example/"
    /**
     * The {resellerId} placeholder in these paths is not filled in here.
     */
    const val ENDPOINT_LOCALDATA_JSON = "android/7.2.0/localdata_{resellerId}.json"
    const val ENDPOINT_POLICY_JSON = "policy/android/7.2.0/policyjson_{resellerId}.json"
    const val ENDPOINT_REMOTE_CONFIG_JSON =
        "android/7.2.0/remoteconfig_{resellerId}.json"
    const val NETWORK_TIMEOUT: Long = 30

    /**
     * A base URL from the running AtomManager's configuration wins; without a manager,
     * configuration or URL it falls back to the cached ApiUrls value.
     */
    fun getDomainUrl(context: Context?): String {
        return AtomManager.getInstance()?.atomConfiguration?.getBaseUrl()
            ?: ApiUrls.getInstance(context).baseUrl
    }
    /**
     * Tested in order: a JSON failure goes to onError (5074, 5154) even when offline, a failure
     * while connected goes to onError (5029, 5156), and anything else goes to onNetworkError
     * (5041, 5157); the inner exception carries the throwable's localized message.
     */
    fun handlerFailureResponse(
        context: Context,
        t: Throwable,
        callback: Callback<*>
    ) {
        if (Utils.isJsonException(t)) {
            callback.onError(
                AtomException(
                    5074,
                    Errors.getErrorMessage(5074),
                    AtomAPIException(5154, Utils.getLocalizedMessage(t))
                )
            )
        } else if (Utils.getInternetInfo(context).isConnected)
            callback.onError(
                AtomException(
                    5029,
                    Errors.getErrorMessage(5029),
                    AtomAPIException(5156, Utils.getLocalizedMessage(t))
                )
            )
        else
            callback.onNetworkError(
                AtomException(
                    5041,
                    Errors.getErrorMessage(5041),
                    AtomAPIException(5157, Utils.getLocalizedMessage(t))
                )
            )
    }

}
