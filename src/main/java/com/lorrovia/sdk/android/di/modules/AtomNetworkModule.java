/*
 * Builds the HTTP stack that Retrofit uses: logging, cache and interceptor pieces feed into one
 * OkHttpClient, which Retrofit combines with Moshi JSON conversion and RxJava call adapters.
 * Dependencies travel only through method parameters, so each builder must run after the ones
 * whose results it takes.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;
import android.text.TextUtils;

import com.lorrovia.core.authentication.UserAgentInterceptor;
import com.lorrovia.sdk.android.di.scopes.Singleton;
import com.lorrovia.sdk.android.network.ApiInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class AtomNetworkModule {
    /**
     * Header names a request can carry to override one timeout, in milliseconds, for that call
     * only; read by the interceptor below.
     */
    private static final String CONNECT_TIMEOUT = "CONNECT_TIMEOUT";
    private static final String WRITE_TIMEOUT = "WRITE_TIMEOUT";
    private static final String READ_TIMEOUT = "READ_TIMEOUT";

    @Singleton HttpLoggingInterceptor.Logger logger() {
        return message -> {
            // do nothing.
        };
    }

    @Singleton HttpLoggingInterceptor httpLoggingInterceptor(HttpLoggingInterceptor.Logger logger) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
        // Level NONE keeps the interceptor from logging anything, on top of the logger discarding
        // messages.
        interceptor.level(HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }

    @Singleton MoshiConverterFactory moshiConverterFactory() {
        return MoshiConverterFactory.create();
    }

    @Singleton File cacheFile(Context context) {
        // The directory sits under the app's cache directory; mkdirs creates it if absent.
        File cachefile = new File(context.getCacheDir(), "Okhttp-cache");
        cachefile.mkdirs();
        return cachefile;
    }

    @Singleton Cache cache(File cacheFile) {
        // The limit is decimal: 10,000,000 bytes rather than 10,485,760.
        return new Cache(cacheFile, 10 * 1000 * 1000); //10 MB
    }

    @Singleton Interceptor interceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                int connectTimeout = chain.connectTimeoutMillis();
                int readTimeout = chain.readTimeoutMillis();
                int writeTimeout = chain.writeTimeoutMillis();
                String connectNew = request.header(CONNECT_TIMEOUT);
                String readNew = request.header(READ_TIMEOUT);
                String writeNew = request.header(WRITE_TIMEOUT);
                // Each header, when present and non-empty, replaces the chain's current timeout;
                // otherwise the current value stays. For example READ_TIMEOUT: 5000 gives a 5000
                // ms read timeout while connect and write keep the client's 30000 ms. A value that
                // is not an integer makes Integer.valueOf throw NumberFormatException out of
                // intercept.
                int connectTimeoutNew = (connectNew != null && !TextUtils.isEmpty(connectNew)) ?
                        Integer.valueOf(connectNew) : connectTimeout;
                int readTimeoutNew = (readNew != null && !TextUtils.isEmpty(readNew)) ?
                        Integer.valueOf(readNew) : readTimeout;
                int writeTimeoutNew = (writeNew != null && !TextUtils.isEmpty(writeNew)) ?
                        Integer.valueOf(writeNew) : writeTimeout;
                // The adjusted chain applies only to this request and the interceptors after this
                // one.
                return chain
                        .withConnectTimeout(connectTimeoutNew, TimeUnit.MILLISECONDS)
                        .withReadTimeout(readTimeoutNew, TimeUnit.MILLISECONDS)
                        .withWriteTimeout(writeTimeoutNew, TimeUnit.MILLISECONDS)
                        .proceed(request);
            }
        };
    }

    @Singleton OkHttpClient okHttpClient(Context context, HttpLoggingInterceptor loggingInterceptor, Cache cache, Interceptor interceptor, ApiInterceptor apiInterceptor) {
        // Interceptors run in the order added, so the timeout override is in place before
        // apiInterceptor and the network call; each request starts with the 30 second timeouts set
        // here.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .cache(null)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                //interceptors
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new UserAgentInterceptor(context, "AtomSDK", "7.2.0"))
                .addInterceptor(interceptor)
                .addInterceptor(apiInterceptor)
                .build();
        return okHttpClient;
    }

    @Singleton RxJavaCallAdapterFactory rxJavaCallAdapterFactory() {
        return RxJavaCallAdapterFactory.create();
    }

    @Singleton Retrofit retrofit(OkHttpClient okHttpClient, MoshiConverterFactory moshiConverterFactory, RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        // All calls go through the client built above, with Moshi converting bodies and the RxJava
        // factory adapting call return types.
        return new Retrofit.Builder()
                .baseUrl("https://api.vpn-provider.example/")
                .addCallAdapterFactory(rxJavaCallAdapterFactory)
                .addConverterFactory(moshiConverterFactory)
                .client(okHttpClient)
                .build();
    }
}
