/*
 * Envelope read for every Api answer, both success and error.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * BaseRetrofitClient wraps a successful body as {"status":code,"data":body}; an error body from the
 * server ({"status":4xx,"code":103,"message":"..."}) is read into the same class and turned into a
 * ClientException by RestClient.
 */
data class ApiResponse<T>(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("data") val data: T? = null,
    @SerializedName("code") val code: Int = 0,
    @SerializedName("message") val message: String? = null
) {

    /**
     * Status 0, the default when the field is absent, counts as failure; e.g. 204 passes and 301
     * fails.
     */
    fun isSuccess() = status in 200..299
}
