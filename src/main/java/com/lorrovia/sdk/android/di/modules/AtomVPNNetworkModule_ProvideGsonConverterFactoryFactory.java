/*
 * Supplies the GsonConverterFactory by calling the module's provideGsonConverterFactory. The
 * module method takes no arguments, so this factory holds only the module.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.gson.GsonConverterFactory;

public final class AtomVPNNetworkModule_ProvideGsonConverterFactoryFactory implements Factory<GsonConverterFactory> {
  private final AtomVPNNetworkModule module;

  public AtomVPNNetworkModule_ProvideGsonConverterFactoryFactory(AtomVPNNetworkModule module) {
    this.module = module;
  }

  @Override
  public GsonConverterFactory get() {
    // Each call reaches the module method, which builds a new Gson and a new converter every time.
    return provideGsonConverterFactory(module);
  }

  public static AtomVPNNetworkModule_ProvideGsonConverterFactoryFactory create(
      AtomVPNNetworkModule module) {
    return new AtomVPNNetworkModule_ProvideGsonConverterFactoryFactory(module);
  }

  public static GsonConverterFactory provideGsonConverterFactory(AtomVPNNetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGsonConverterFactory());
  }
}
