/*
 * Builds ApiInterceptor objects for Dagger, taking the Context from the stored provider whenever
 * one is requested.
 */
package com.lorrovia.sdk.android.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiInterceptor_Factory implements Factory<ApiInterceptor> {
  private final Provider<Context> contextProvider;

  public ApiInterceptor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiInterceptor get() {
    // Each call asks the provider again and constructs a new interceptor, so instances are not
    // shared.
    return newInstance(contextProvider.get());
  }

  public static ApiInterceptor_Factory create(Provider<Context> contextProvider) {
    return new ApiInterceptor_Factory(contextProvider);
  }

  public static ApiInterceptor newInstance(Context context) {
    return new ApiInterceptor(context);
  }
}
