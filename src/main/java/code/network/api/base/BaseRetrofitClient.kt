/*
 * Builds a Retrofit client whose api proxy comes from apiClass(), assembled once in the
 * constructor from overridable hooks for headers, interceptors, Gson settings and extra Retrofit
 * builder setup. init() wires them in a fixed order: OkHttp interceptors, a four-second call
 * timeout, the base URL and client, the subclass builder hook, then the Gson converter and the
 * RxJava2 call adapter. Every successful response body is rewritten into a status/data envelope
 * before Gson parses it.
 */
package code.network.api.base

import code.utils.interfaces.ITagImpl

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient<T: Any>(
	baseUrl: String,
	isShowNetworkLogs: Boolean = false
): ITagImpl {
	
	lateinit var api: T
	
	init {
		// Overrides of apiClass and the other hooks run here, before any subclass property
		// initializers, so they must not read subclass fields.
		init(baseUrl, isShowNetworkLogs)
	}
	
	abstract fun apiClass(): Class<T>
	
	abstract fun reInit()
	
	protected fun createCallAdapters(): List<CallAdapter.Factory>? {
		val list = ArrayList<CallAdapter.Factory>()
		list.add(RxJava2CallAdapterFactory.create())
		return list
	}

	protected open fun createClientInterceptors(
		isShowNetworkLogs: Boolean
	): List<Interceptor>? {
		val list = ArrayList<Interceptor>()
		
		list.add(Interceptor { chain ->
			val request = chain.request().newBuilder()

			for ( (key, value) in getHeaders() ) {
				request.addHeader(key, value)
			}

			chain.proceed(request.build())
		})

		list.add(Interceptor { chain ->
			val response = chain.proceed(chain.request())

			// Wraps a successful body as {"status":code,"data":body}; any other response is passed on with code 200
			val successCode = response.code
			// string() consumes the body stream, so a new body has to be built from this string;
			// for example a 201 with body [1,2] becomes {"status":201,"data":[1,2]}.
			val stringJson = response.body?.string()
			val mediaType: MediaType? = response.body?.contentType()

			val newResponse =
				if (successCode in 200..299) {
					val responseString = "{\"status\":${successCode},\"data\":${stringJson}}"

					response.newBuilder().body(ResponseBody.create(mediaType, responseString)).build()
				} else {
					response.newBuilder().code(200).body(ResponseBody.create(mediaType, stringJson ?: "")).build()
				}

			newResponse
		})
		
		// The logger is added last, so it is the innermost application interceptor: it sees the
		// request with headers and the raw response before it is wrapped.
		if (isShowNetworkLogs ) {
			val logInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
			list.add(logInterceptor)
		}
		
		return list
	}
	
	protected open fun getHeaders(): Map<String, String> {
		return HashMap()
	}
	
	protected open fun createGsonBuilder(): GsonBuilder {
		val gson = GsonBuilder()
			.setDateFormat("yyyy-MM-dd HH:mm:ss")
		
		return gson
	}
	
	protected open fun populateRetrofitBuilder(builder: Retrofit.Builder) { }
	
	protected fun init(baseUrl: String, isShowNetworkLogs: Boolean = false) {
		val okHttpClientBuilder = OkHttpClient.Builder()
		
		val interceptors = createClientInterceptors(isShowNetworkLogs)

		interceptors?.forEach { interceptor ->
			okHttpClientBuilder.addInterceptor(interceptor)
		}

		// This timeout covers the whole call, including redirects, retries and reading the body.
		okHttpClientBuilder.callTimeout(4, TimeUnit.SECONDS)

		val gson = createGsonBuilder()
			.create() ?: Gson()
		
		val retrofitBuilder = Retrofit.Builder()
			.baseUrl(baseUrl)
			.client(okHttpClientBuilder.build())
		
		// The hook runs before the Gson converter is added, and Retrofit tries converters in the
		// order they were added, so converters added here take precedence over Gson.
		populateRetrofitBuilder(retrofitBuilder)

		retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson))
		
		val callAdapters = createCallAdapters()

		callAdapters?.forEach { adapter ->
			retrofitBuilder.addCallAdapterFactory(adapter)
		}

		api = retrofitBuilder.build()
			.create(apiClass())
	}
	
}
