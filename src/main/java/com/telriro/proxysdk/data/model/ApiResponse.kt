/*
 * Gson envelope pairing a Meta status block with a nullable typed payload.
 */
package com.telriro.proxysdk.data.model

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("meta") val meta: Meta = Meta(),
    @SerializedName("data") val data: T?)
