/*
 * Builds the SDK's networking stack as a chain of provider methods. A logger that drops every
 * message feeds the logging interceptor, which is combined with the API and user-agent
 * interceptors into two OkHttpClients. Each client is wrapped in a Retrofit that shares one Gson
 * converter, and Retrofit then creates the pre- and post-VPN API proxies that, with the Context,
 * make up the datasource. The @AtomPreVPN and @AtomPostVPN qualifiers keep the two client and
 * Retrofit chains apart, so each API sits on its own client.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;

import com.lorrovia.core.authentication.UserAgentInterceptor;
import com.lorrovia.sdk.android.data.AtomPostVpnApi;
import com.lorrovia.sdk.android.data.AtomPreVPNApi;
import com.lorrovia.sdk.android.data.remote.AtomVPNApiDatasource;
import com.lorrovia.sdk.android.data.remote.AtomVPNDatasourceImpl;
import com.lorrovia.sdk.android.di.AtomPostVPN;
import com.lorrovia.sdk.android.di.AtomPreVPN;
import com.lorrovia.sdk.android.di.scopes.Singleton;
import com.lorrovia.sdk.android.network.ApiInterceptor;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AtomVPNNetworkModule {

    /**
     * This logger is the only sink handed to the logging interceptor below, so no request or
     * response text leaves the process through it.
     */
    @Singleton
    HttpLoggingInterceptor.Logger provideVPNLogger() {
        // Discards all log messages.
        return message -> {

        };
    }

    @Singleton
    HttpLoggingInterceptor provideHttpLoggingInterceptor(HttpLoggingInterceptor.Logger logger) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(logger);
        // At level NONE the interceptor passes calls straight through without calling the logger
        // at all, so even a logger that printed would receive nothing until the level is raised.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    @Singleton
    UserAgentInterceptor provideUserAgentInterceptor(Context context) {
        // The same interceptor instance is injected into both clients, so the fixed name and
        // version strings given here apply to requests from both APIs.
        return new UserAgentInterceptor(
                context, "AtomSDK", "7.2.0");
    }

    @AtomPreVPN
    @Singleton
    OkHttpClient providePreVpnOkHttpClient(
            HttpLoggingInterceptor loggingInterceptor, ApiInterceptor apiInterceptor, UserAgentInterceptor userAgentInterceptor) {
        // OkHttp runs application interceptors in the order they are added, so the user-agent
        // interceptor sees each request first and the logging interceptor sees it last, after the
        // other two have changed it; responses pass back through them in reverse order. Connect,
        // write and read each give up after 30 seconds.
        return new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(apiInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    @AtomPostVPN
    @Singleton
    OkHttpClient providePostVpnOkHttpClient(
            HttpLoggingInterceptor loggingInterceptor, ApiInterceptor apiInterceptor, UserAgentInterceptor userAgentInterceptor) {
        // Configured the same way as the pre-VPN client but built as a separate instance under its
        // own qualifier, so a change to one builder does not reach the other.
        return new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(userAgentInterceptor)
                .addInterceptor(apiInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();
    }

    @Singleton
    GsonConverterFactory provideGsonConverterFactory() {
        // This one converter, backed by a default Gson, is passed to both Retrofit instances, so a
        // Gson setting added here changes parsing for both APIs.
        return GsonConverterFactory.create(new Gson());
    }

    @AtomPreVPN
    @Singleton
    Retrofit providePreVpnRetrofit(@AtomPreVPN OkHttpClient client, GsonConverterFactory gsonConverterFactory) {
        // Retrofit rejects a base URL whose path does not end in a slash, and the relative paths
        // in the API interface are resolved against this one.
        return new Retrofit.Builder()
                .baseUrl("https://api.vpnservice.example/")
                .addConverterFactory(gsonConverterFactory)
                .client(client)
                .build();
    }

    @AtomPostVPN
    @Singleton
    Retrofit providePostVpnRetrofit(@AtomPostVPN OkHttpClient client, GsonConverterFactory gsonConverterFactory) {
        return new Retrofit.Builder()
                .baseUrl("https://api.vpnservice.example/")
                .addConverterFactory(gsonConverterFactory)
                .client(client)
                .build();
    }

    @Singleton
    AtomPreVPNApi provideAtomPreVPNApi(@AtomPreVPN Retrofit retrofit) {
        // create returns a proxy that turns each call on the interface into an HTTP request over
        // the pre-VPN client.
        return retrofit.create(AtomPreVPNApi.class);
    }

    @Singleton
    AtomPostVpnApi provideAtomPostVpnApi(@AtomPostVPN Retrofit retrofit) {
        return retrofit.create(AtomPostVpnApi.class);
    }

    @Singleton
    AtomVPNApiDatasource provideAtomVPNApiDatasource(Context context, AtomPreVPNApi atomPreVPNApi, AtomPostVpnApi atomPostVpnApi) {
        // The datasource receives both API proxies, so it can choose per call which client a
        // request goes through.
        return new AtomVPNDatasourceImpl(context, atomPreVPNApi, atomPostVpnApi);
    }

}
