/*
 * Supplies an Application by delegating to the module's application method on each get(); the
 * static helper turns a null result into a NullPointerException, and create() is shorthand for the
 * constructor.
 */
package com.lorrovia.sdk.android.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AtomApplicationModule_ApplicationFactory implements Factory<Application> {
  private final AtomApplicationModule module;

  public AtomApplicationModule_ApplicationFactory(AtomApplicationModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return application(module);
  }

  public static Application application(AtomApplicationModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.application());
  }

  public static AtomApplicationModule_ApplicationFactory create(AtomApplicationModule module) {
    return new AtomApplicationModule_ApplicationFactory(module);
  }
}
