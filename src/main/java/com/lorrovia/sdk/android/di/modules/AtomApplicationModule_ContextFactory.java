/*
 * Supplies a Context by calling the module's context method on each get(), with no caching; the
 * static helper throws a NullPointerException if that method returns null.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AtomApplicationModule_ContextFactory implements Factory<Context> {
  private final AtomApplicationModule module;

  public AtomApplicationModule_ContextFactory(AtomApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return context(module);
  }

  public static Context context(AtomApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.context());
  }

  public static AtomApplicationModule_ContextFactory create(AtomApplicationModule module) {
    return new AtomApplicationModule_ContextFactory(module);
  }
}
