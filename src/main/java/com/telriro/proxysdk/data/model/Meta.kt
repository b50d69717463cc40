/*
 * Status block of a response envelope, filled by Gson from "code" and "message".
 */
package com.telriro.proxysdk.data.model

import com.google.gson.annotations.SerializedName

data class Meta(@SerializedName("code") private val code: String = "",
                @SerializedName("message") val message: String = "")
