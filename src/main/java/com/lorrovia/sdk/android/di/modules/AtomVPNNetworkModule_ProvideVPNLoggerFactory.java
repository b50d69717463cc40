/*
 * Supplies the HttpLoggingInterceptor.Logger by calling the module's provideVPNLogger, which
 * returns a lambda that drops every message. The static helper rejects a null result with
 * NullPointerException.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class AtomVPNNetworkModule_ProvideVPNLoggerFactory implements Factory<HttpLoggingInterceptor.Logger> {
  private final AtomVPNNetworkModule module;

  public AtomVPNNetworkModule_ProvideVPNLoggerFactory(AtomVPNNetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor.Logger get() {
    // There are no dependencies to resolve, so only the module is held.
    return provideVPNLogger(module);
  }

  public static AtomVPNNetworkModule_ProvideVPNLoggerFactory create(AtomVPNNetworkModule module) {
    return new AtomVPNNetworkModule_ProvideVPNLoggerFactory(module);
  }

  public static HttpLoggingInterceptor.Logger provideVPNLogger(AtomVPNNetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideVPNLogger());
  }
}
