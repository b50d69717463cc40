/*
 * Builds the API layer in two steps: Retrofit turns the AtomApi interface into a working client,
 * and that client is then wrapped in the remote data source the rest of the SDK uses.
 */
package com.lorrovia.sdk.android.di.modules;

import com.lorrovia.sdk.android.data.AtomApi;
import com.lorrovia.sdk.android.data.remote.AtomApiDataSource;
import com.lorrovia.sdk.android.data.remote.AtomRemoteDataSourceImpl;
import com.lorrovia.sdk.android.di.scopes.Singleton;

import retrofit2.Retrofit;

/**
 * Application scoped dependencies.
 */
public class AtomApiModule {


    @Singleton AtomApi atomApi(Retrofit retrofit) {
        return retrofit.create(AtomApi.class);
    }

    @Singleton
    AtomApiDataSource atomApiDataSource(AtomApi atomApi) {
        return new AtomRemoteDataSourceImpl(atomApi);
    }

}
