/*
 * Supplies the UserAgentInterceptor by fetching a Context from its provider and passing it to the
 * module's provideUserAgentInterceptor, which adds the fixed SDK name and version strings. get()
 * resolves the Context on every call, and the static helper turns a null module result into a
 * NullPointerException.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;

import com.lorrovia.core.authentication.UserAgentInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AtomVPNNetworkModule_ProvideUserAgentInterceptorFactory implements Factory<UserAgentInterceptor> {
  private final AtomVPNNetworkModule module;

  private final Provider<Context> contextProvider;

  public AtomVPNNetworkModule_ProvideUserAgentInterceptorFactory(AtomVPNNetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserAgentInterceptor get() {
    // Each call builds a new interceptor from the Context that the provider returns at that
    // moment.
    return provideUserAgentInterceptor(module, contextProvider.get());
  }

  public static AtomVPNNetworkModule_ProvideUserAgentInterceptorFactory create(
      AtomVPNNetworkModule module, Provider<Context> contextProvider) {
    return new AtomVPNNetworkModule_ProvideUserAgentInterceptorFactory(module, contextProvider);
  }

  public static UserAgentInterceptor provideUserAgentInterceptor(AtomVPNNetworkModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserAgentInterceptor(context));
  }
}
