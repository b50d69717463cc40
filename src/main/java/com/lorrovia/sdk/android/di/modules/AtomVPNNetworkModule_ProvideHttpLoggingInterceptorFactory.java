/*
 * Supplies the HttpLoggingInterceptor by taking a Logger from its provider and passing it to the
 * module's provideHttpLoggingInterceptor, which wraps it at level NONE. A null result from the
 * module becomes a NullPointerException.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class AtomVPNNetworkModule_ProvideHttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final AtomVPNNetworkModule module;

  private final Provider<HttpLoggingInterceptor.Logger> loggerProvider;

  public AtomVPNNetworkModule_ProvideHttpLoggingInterceptorFactory(AtomVPNNetworkModule module,
      Provider<HttpLoggingInterceptor.Logger> loggerProvider) {
    this.module = module;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public HttpLoggingInterceptor get() {
    // The logger is fetched on every call, so each interceptor built here wraps whatever the
    // logger provider returns at that moment.
    return provideHttpLoggingInterceptor(module, loggerProvider.get());
  }

  public static AtomVPNNetworkModule_ProvideHttpLoggingInterceptorFactory create(
      AtomVPNNetworkModule module, Provider<HttpLoggingInterceptor.Logger> loggerProvider) {
    return new AtomVPNNetworkModule_ProvideHttpLoggingInterceptorFactory(module, loggerProvider);
  }

  public static HttpLoggingInterceptor provideHttpLoggingInterceptor(AtomVPNNetworkModule instance,
      HttpLoggingInterceptor.Logger logger) {
    return Preconditions.checkNotNullFromProvides(instance.provideHttpLoggingInterceptor(logger));
  }
}
