/*
 * Supplies AtomShieldManager objects through Dagger's Factory interface, taking a Context from the
 * stored provider on each request.
 */
package com.lorrovia.sdk.android.shield;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AtomShieldManager_Factory implements Factory<AtomShieldManager> {
  private final Provider<Context> contextProvider;

  public AtomShieldManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AtomShieldManager get() {
    return newInstance(contextProvider.get());
  }

  public static AtomShieldManager_Factory create(Provider<Context> contextProvider) {
    return new AtomShieldManager_Factory(contextProvider);
  }

  /**
   * Bypasses the provider, so the caller must pass the Context itself, and each call constructs a
   * new manager.
   */
  public static AtomShieldManager newInstance(Context context) {
    return new AtomShieldManager(context);
  }
}
