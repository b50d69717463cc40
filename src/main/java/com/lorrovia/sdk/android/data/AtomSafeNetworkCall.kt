/*
 * Runs a network call and turns any thrown Exception into an Error with code 0 and a localized
 * message, keeping the original exception as the cause. safeApiCallSync does the same without
 * suspending.
 */
package com.lorrovia.sdk.android.data

import com.lorrovia.core.exceptions.AtomException
import com.lorrovia.sdk.android.common.Utils

suspend fun <T> safeApiCall(call: suspend () -> AtomNetworkResult<T>): AtomNetworkResult<T> {
    return try {
        call()
    } catch (e: Exception) {
        e.printStackTrace()
        AtomNetworkResult.Error(AtomException(0, Utils.getLocalizedMessage(e), e))
    }
}

fun <T> safeApiCallSync(call: () -> AtomNetworkResult<T>): AtomNetworkResult<T> {
    return try {
        call()
    } catch (e: Exception) {
        e.printStackTrace()
        AtomNetworkResult.Error(AtomException(0, Utils.getLocalizedMessage(e), e))
    }
}
