/*
 * Supplies the cache directory File: get() fetches a Context from its provider and the static
 * helper calls the module's cacheFile method, which also creates the directory. Repeated get()
 * calls repeat that work.
 */
package com.lorrovia.sdk.android.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class AtomNetworkModule_CacheFileFactory implements Factory<File> {
  private final AtomNetworkModule module;

  private final Provider<Context> contextProvider;

  public AtomNetworkModule_CacheFileFactory(AtomNetworkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    return cacheFile(module, contextProvider.get());
  }

  public static File cacheFile(AtomNetworkModule instance, Context context) {
    // A null return from the module is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.cacheFile(context));
  }

  public static AtomNetworkModule_CacheFileFactory create(AtomNetworkModule module,
      Provider<Context> contextProvider) {
    return new AtomNetworkModule_CacheFileFactory(module, contextProvider);
  }
}
