/*
 * Supplies the post-VPN OkHttpClient by fetching the logging, API and user-agent interceptors from
 * their providers and passing them to the module's providePostVpnOkHttpClient. The constructor and
 * create only store the module and the providers, and no dependency is resolved until get() is
 * called. The static helper lets a caller that already holds the three interceptors skip the
 * providers, and it raises NullPointerException if the module returns null.
 */
package com.lorrovia.sdk.android.di.modules;

import com.lorrovia.core.authentication.UserAgentInterceptor;
import com.lorrovia.sdk.android.network.ApiInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class AtomVPNNetworkModule_ProvidePostVpnOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AtomVPNNetworkModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<ApiInterceptor> apiInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  public AtomVPNNetworkModule_ProvidePostVpnOkHttpClientFactory(AtomVPNNetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<ApiInterceptor> apiInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.apiInterceptorProvider = apiInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The arguments resolve left to right, logging first and user agent last. This differs from
    // the order in which the module adds the interceptors to the client (user agent, then API,
    // then logging), and that added order is the one requests pass through.
    return providePostVpnOkHttpClient(module, loggingInterceptorProvider.get(), apiInterceptorProvider.get(), userAgentInterceptorProvider.get());
  }

  public static AtomVPNNetworkModule_ProvidePostVpnOkHttpClientFactory create(
      AtomVPNNetworkModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<ApiInterceptor> apiInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new AtomVPNNetworkModule_ProvidePostVpnOkHttpClientFactory(module, loggingInterceptorProvider, apiInterceptorProvider, userAgentInterceptorProvider);
  }

  /**
   * The parameter order follows the module method's signature, not the order in which the
   * interceptors run.
   */
  public static OkHttpClient providePostVpnOkHttpClient(AtomVPNNetworkModule instance,
      HttpLoggingInterceptor loggingInterceptor, ApiInterceptor apiInterceptor,
      UserAgentInterceptor userAgentInterceptor) {
    return Preconditions.checkNotNullFromProvides(instance.providePostVpnOkHttpClient(loggingInterceptor, apiInterceptor, userAgentInterceptor));
  }
}
