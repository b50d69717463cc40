/*
 * Supplies an AtomApi by taking a Retrofit from its provider and passing it to the module's
 * atomApi method through the static helper. Every get() asks the provider again and calls the
 * module again; nothing is cached here.
 */
package com.lorrovia.sdk.android.di.modules;

import com.lorrovia.sdk.android.data.AtomApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AtomApiModule_AtomApiFactory implements Factory<AtomApi> {
  private final AtomApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AtomApiModule_AtomApiFactory(AtomApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AtomApi get() {
    return atomApi(module, retrofitProvider.get());
  }

  public static AtomApi atomApi(AtomApiModule instance, Retrofit retrofit) {
    // A null from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.atomApi(retrofit));
  }

  public static AtomApiModule_AtomApiFactory create(AtomApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new AtomApiModule_AtomApiFactory(module, retrofitProvider);
  }
}
