package com.lorrovia.core.helper

import android.content.Context
import com.lorrovia.core.authentication.UserAgentInterceptor
import com.lorrovia.core.errors.Errors
import com.lorrovia.core.exceptions.AtomAPIException
import com.lorrovia.core.iNetwork.INetworkApi
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.koin.core.component.KoinComponent
import retrofit2.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Helper class to handle GET and POST network requests.
 */
internal class WebRequestHelper(context: Context) : KoinComponent {

    /**
     * Built once per helper instance, so all requests through it share one client and its
     * timeouts.
     */
    private val api: INetworkApi = createApi(context)

    // Private
    private fun createApi(context: Context): INetworkApi {

        // Connect, read and write each time out after 60 seconds; cache(null) keeps responses from
        // being stored or served from a cache.
        val okHttpClient = OkHttpClient()
            .newBuilder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(
                UserAgentInterceptor(
                    context = context,
                    module = "Core",
                    version = "1.20.4"
                )
            )
            .cache(null)

        // The client is finalised here; the Retrofit base URL below is only required by the
        // builder, since every INetworkApi call passes an absolute @Url.
        val httpClient = Tls12SocketFactory.enableTls12(okHttpClient)

        // Building web-client
        return Retrofit.Builder()
            .baseUrl("http://google.com") //temporary fixture, dynamic url update on api hit
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(httpClient.build())
            .build()
            .create(INetworkApi::class.java)
    }

    // Internal

    @Throws(AtomAPIException::class)
    /**
     * To execute the GET request on the provided URL
     * @param [url] URL address for information retrieval
     * @param [params] to be used as properties into the request
     */
    suspend fun executeGet(
        url:      String,
        params:   HashMap<String, String>,
        header:   HashMap<String, String>
    ): Response<ResponseBody> {
        // Non-2xx statuses come back as a normal Response; only failures to obtain a response are
        // wrapped in AtomAPIException with the cause kept.
        return try {
            val response = api.getWithHeaders(url, params, header)
            response.await() // Awaiting for response
        } catch (e: Exception) {
            throw AtomAPIException(Errors.NetworkErrorCodes.webClientExceptionCode,
                Errors.networkErrorMessage(Errors.NetworkErrorCodes.webClientExceptionCode),
                e)
        }
    }

    @Throws(AtomAPIException::class)
    /**
     * To execute the POST request on the provided URL
     * @param [url] URL address for information retrieval
     * @param [params] to be delivered into the request body
     * @param [header] to be sent as the request's headers
     */
    suspend fun executePost(
        url:      String,
        params:   HashMap<String, String>,
        header:   HashMap<String, String>
    ): Response<ResponseBody> {
        // Params are sent form-encoded in the request body, the header map as request headers.
        return try {
            val response = api.postForm(url, params, header)
            response.await() // Awaiting for response
        } catch (e: Exception) {
            throw AtomAPIException(Errors.NetworkErrorCodes.webClientExceptionCode,
                Errors.networkErrorMessage(Errors.NetworkErrorCodes.webClientExceptionCode),
                e)
        }
    }
}
