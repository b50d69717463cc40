/*
 * Supplies the OkHttpClient by gathering five inputs from their providers and passing them, with
 * the module, to the module's okHttpClient method. The providers are called in parameter order on
 * every get(), so each call can trigger their own construction work, and the result is not cached
 * here. create() and the constructor take the same arguments in the same order, and the static
 * helper rejects a null client.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;

import com.lorrovia.sdk.android.network.ApiInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class AtomNetworkModule_OkHttpClientFactory implements Factory<OkHttpClient> {
  private final AtomNetworkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  /**
   * Supplies the plain Interceptor, which the module uses as the per-request timeout override; it
   * is passed in the interceptor slot, after the cache.
   */
  private final Provider<Interceptor> timeoutInterceptorProvider;

  private final Provider<ApiInterceptor> apiInterceptorProvider;

  public AtomNetworkModule_OkHttpClientFactory(AtomNetworkModule module,
      Provider<Context> contextProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Cache> cacheProvider, Provider<Interceptor> timeoutInterceptorProvider,
      Provider<ApiInterceptor> apiInterceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.cacheProvider = cacheProvider;
    this.timeoutInterceptorProvider = timeoutInterceptorProvider;
    this.apiInterceptorProvider = apiInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The argument order must match okHttpClient's parameters: context, logging interceptor,
    // cache, timeout interceptor, API interceptor.
    return okHttpClient(module, contextProvider.get(), loggingInterceptorProvider.get(), cacheProvider.get(), timeoutInterceptorProvider.get(), apiInterceptorProvider.get());
  }

  public static AtomNetworkModule_OkHttpClientFactory create(AtomNetworkModule module,
      Provider<Context> contextProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Cache> cacheProvider, Provider<Interceptor> timeoutInterceptorProvider,
      Provider<ApiInterceptor> apiInterceptorProvider) {
    return new AtomNetworkModule_OkHttpClientFactory(module, contextProvider, loggingInterceptorProvider, cacheProvider, timeoutInterceptorProvider, apiInterceptorProvider);
  }

  public static OkHttpClient okHttpClient(AtomNetworkModule instance, Context context,
      HttpLoggingInterceptor loggingInterceptor, Cache cache, Interceptor interceptor,
      ApiInterceptor apiInterceptor) {
    return Preconditions.checkNotNullFromProvides(instance.okHttpClient(context, loggingInterceptor, cache, interceptor, apiInterceptor));
  }
}
