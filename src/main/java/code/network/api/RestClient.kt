/*
 * Builds the Api on top of BaseRetrofitClient. The base URL is read from a system property, with a
 * default, and an extra converter turns every non-2xx ApiResponse into a ClientException, so a
 * failed answer reaches Observable subscribers as an error.
 */
package code.network.api

import code.network.api.base.BaseRetrofitClient
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * The app's REST client. The backend's base URL is a setting: the system property
 * [BASE_URL_PROPERTY] (runs and tests point it at the stand-in server on 127.0.0.1), else
 * [DEFAULT_BASE_URL].
 */
class RestClient : BaseRetrofitClient<Api>(getBaseUrl()), ApiClient {

    override fun apiClass(): Class<Api> {
        return Api::class.java
    }

    /**
     * Reads the property again, so a value set after construction takes effect here.
     */
    override fun reInit() {
        init(getBaseUrl())
    }

    /**
     * Answers whose status is not 2xx become a ClientException carrying the server's error code.
     */
    override fun populateRetrofitBuilder(builder: Retrofit.Builder) {
        builder.addConverterFactory(object : Converter.Factory() {
            override fun responseBodyConverter(
                type: Type,
                annotations: Array<out Annotation>,
                retrofit: Retrofit
            ): Converter<ResponseBody, *> {
                // nextResponseBodyConverter skips this factory and returns the one after it, so
                // parsing is delegated without recursion; the check runs only if this factory is
                // registered before the JSON converter.
                val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
                return Converter<ResponseBody, Any> { body ->
                    val result = delegate.convert(body)
                    if (result is ApiResponse<*> && !result.isSuccess()) {
                        throw ClientException(result.message, result.code)
                    }
                    result
                }
            }
        })
    }

    companion object {
        const val BASE_URL_PROPERTY = "app.api.base_url"
        const val DEFAULT_BASE_URL = "https://app-host.example/"

        fun getBaseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL
    }
}
