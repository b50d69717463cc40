/*
 * Supplies the timeout-override Interceptor by calling the module's interceptor method on every
 * get(); it needs no inputs besides the module, and a null result raises a NullPointerException.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class AtomNetworkModule_InterceptorFactory implements Factory<Interceptor> {
  private final AtomNetworkModule module;

  public AtomNetworkModule_InterceptorFactory(AtomNetworkModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return interceptor(module);
  }

  public static AtomNetworkModule_InterceptorFactory create(AtomNetworkModule module) {
    return new AtomNetworkModule_InterceptorFactory(module);
  }

  public static Interceptor interceptor(AtomNetworkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.interceptor());
  }
}
