/*
 * Supplies the RxJavaCallAdapterFactory by calling the module's rxJavaCallAdapterFactory method on
 * each get(), with no caching; create() forwards to the constructor and the static helper turns a
 * null module result into a NullPointerException.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public final class AtomNetworkModule_RxJavaCallAdapterFactoryFactory implements Factory<RxJavaCallAdapterFactory> {
  private final AtomNetworkModule module;

  public AtomNetworkModule_RxJavaCallAdapterFactoryFactory(AtomNetworkModule module) {
    this.module = module;
  }

  @Override
  public RxJavaCallAdapterFactory get() {
    return rxJavaCallAdapterFactory(module);
  }

  public static AtomNetworkModule_RxJavaCallAdapterFactoryFactory create(AtomNetworkModule module) {
    return new AtomNetworkModule_RxJavaCallAdapterFactoryFactory(module);
  }

  public static RxJavaCallAdapterFactory rxJavaCallAdapterFactory(AtomNetworkModule instance) {
    // checkNotNullFromProvides returns its argument unchanged when it is non-null.
    return Preconditions.checkNotNullFromProvides(instance.rxJavaCallAdapterFactory());
  }
}
