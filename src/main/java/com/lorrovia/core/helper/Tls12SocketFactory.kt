/*
 * A single hook for OkHttp client setup; callers can chain enableTls12 because it hands back the
 * builder it receives.
 */
package com.lorrovia.core.helper

import okhttp3.OkHttpClient

/**
 * Turns TLS 1.2 on for the client. Android enables TLS 1.2 by default from API 20, so on the
 * versions this build targets the builder is returned as it is.
 */
internal object Tls12SocketFactory {
    fun enableTls12(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder
}
