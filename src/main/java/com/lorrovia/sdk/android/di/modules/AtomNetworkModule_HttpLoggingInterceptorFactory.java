/*
 * Supplies the HttpLoggingInterceptor: get() obtains a Logger from its provider and passes it with
 * the module to the static helper, which calls httpLoggingInterceptor on the module. No instance
 * is kept, so each get() yields a new interceptor.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class AtomNetworkModule_HttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final AtomNetworkModule module;

  /**
   * Source of the Logger the interceptor writes to; asked once per get().
   */
  private final Provider<HttpLoggingInterceptor.Logger> loggerProvider;

  public AtomNetworkModule_HttpLoggingInterceptorFactory(AtomNetworkModule module,
      Provider<HttpLoggingInterceptor.Logger> loggerProvider) {
    this.module = module;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return httpLoggingInterceptor(module, loggerProvider.get());
  }

  public static AtomNetworkModule_HttpLoggingInterceptorFactory create(AtomNetworkModule module,
      Provider<HttpLoggingInterceptor.Logger> loggerProvider) {
    return new AtomNetworkModule_HttpLoggingInterceptorFactory(module, loggerProvider);
  }

  public static HttpLoggingInterceptor httpLoggingInterceptor(AtomNetworkModule instance,
      HttpLoggingInterceptor.Logger logger) {
    // NullPointerException if the module hands back null.
    return Preconditions.checkNotNullFromProvides(instance.httpLoggingInterceptor(logger));
  }
}
