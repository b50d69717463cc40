/*
 * Builds an OpenAI client whose Ktor HTTP client installs the proxy SDK plugin and retries
 * requests rejected with 403 or 429. provideOpenAi hands the configuration lambda to OpenAIConfig,
 * and each retry swaps in the plugin's current apiToken.
 */
package com.telriro.proxysdk.module

import com.aallam.openai.client.OpenAI
import com.aallam.openai.client.OpenAIConfig
import com.telriro.proxysdk.data.api.ProxySdkClientPlugin
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.http.HttpHeaders
import kotlin.time.Duration.Companion.seconds

class AiModule internal constructor(private val proxySdkClientPlugin: ProxySdkClientPlugin) {

    /**
     * Returns a lambda that is applied when the client is built. The token is read from the plugin
     * at retry time, not captured here.
     */
    internal fun provideHttpClientConfig(
        baseDelayMs: Long = 60.seconds.inWholeMilliseconds
    ): (HttpClientConfig<*>) -> Unit {
        return { config ->
            with(config) {
                install(proxySdkClientPlugin.plugin)
                install(HttpRequestRetry) {

                    with(this) {
                        // Three retries means at most four attempts per request.
                        maxRetries = 3
                        retryIf { _, response ->
                            response.status.value in arrayOf(403, 429)
                        }

                        // Replace the authorization header with the current token before each retry
                        modifyRequest {
                            // Removing the header first keeps a single Authorization value; append
                            // alone would add a second one.
                            request.headers.remove(HttpHeaders.Authorization)
                            request.headers.append(HttpHeaders.Authorization, proxySdkClientPlugin.apiToken)
                        }

                        // Each retry's wait grows by a factor of 2 from baseDelayMs, which
                        // defaults to 60 s.
                        exponentialDelay(
                            base = 2.0, baseDelayMs = baseDelayMs,
                        )
                    }
                }
            }
        }

    }

    fun provideOpenAi(): OpenAI = OpenAI(
      config =  OpenAIConfig(
          token = "FakeToken",
          httpClientConfig = provideHttpClientConfig()
      )
    )
}
