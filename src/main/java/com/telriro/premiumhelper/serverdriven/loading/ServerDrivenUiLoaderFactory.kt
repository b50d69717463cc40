/*
 * Builds ServerDrivenUiLoader instances backed by NetworkServerDrivenUiLoader, which receives an
 * OkHttpClient, the IO dispatcher, the layout JSON parser, analytics and the URL parameters. All
 * loaders share one lazily created client unless a caller passes its own.
 */
package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import com.evritec.composeremote.utils.layoutJson
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient

class ServerDrivenUiLoaderFactory {
    companion object {
        /**
         * Volatile so that a client published by one thread is visible to threads reading the
         * field outside the lock.
         */
        @Volatile
        private var sharedHttpClient: OkHttpClient? = null

        // Lazily creates one client shared by all loaders.
        fun obtainHttpClient(context: Context): OkHttpClient =
            sharedHttpClient ?: synchronized(this) {
                // Checked again inside the lock, because two threads that both saw null would
                // otherwise each create a client.
                sharedHttpClient ?: OkHttpClientFactory.createClient(context).also { sharedHttpClient = it }
            }

        fun createLoader(
            context: Context,
            url: String,
            fallbackUrl: String,
            analytics: Analytics,
            cachedOnly: suspend () -> Boolean,
            okHttpClient: OkHttpClient = obtainHttpClient(context),
        ): ServerDrivenUiLoader =
            NetworkServerDrivenUiLoader(
                okHttpClient,
                Dispatchers.IO,
                layoutJson(),
                analytics,
                NetworkServerDrivenUiLoader.Params(
                    url,
                    fallbackUrl,
                    cachedOnly,
                ),
            )
    }
}
