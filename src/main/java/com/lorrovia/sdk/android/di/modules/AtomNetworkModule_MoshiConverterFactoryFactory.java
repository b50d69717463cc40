/*
 * Supplies a MoshiConverterFactory by calling the module's moshiConverterFactory method each time
 * get() runs, so every call yields a fresh factory; create() wraps the constructor and the static
 * helper throws NullPointerException on a null return.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.moshi.MoshiConverterFactory;

public final class AtomNetworkModule_MoshiConverterFactoryFactory implements Factory<MoshiConverterFactory> {
  private final AtomNetworkModule module;

  public AtomNetworkModule_MoshiConverterFactoryFactory(AtomNetworkModule module) {
    this.module = module;
  }

  @Override
  public MoshiConverterFactory get() {
    return moshiConverterFactory(module);
  }

  public static AtomNetworkModule_MoshiConverterFactoryFactory create(AtomNetworkModule module) {
    return new AtomNetworkModule_MoshiConverterFactoryFactory(module);
  }

  public static MoshiConverterFactory moshiConverterFactory(AtomNetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.moshiConverterFactory());
  }
}
