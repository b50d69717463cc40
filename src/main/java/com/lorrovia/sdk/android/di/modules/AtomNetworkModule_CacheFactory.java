/*
 * Supplies the OkHttp Cache by fetching the cache directory from its provider and passing it to
 * the module's cache method. Nothing is stored, so each get() builds a new Cache object.
 */
package com.lorrovia.sdk.android.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;

public final class AtomNetworkModule_CacheFactory implements Factory<Cache> {
  private final AtomNetworkModule module;

  private final Provider<File> cacheFileProvider;

  public AtomNetworkModule_CacheFactory(AtomNetworkModule module,
      Provider<File> cacheFileProvider) {
    this.module = module;
    this.cacheFileProvider = cacheFileProvider;
  }

  @Override
  public Cache get() {
    return cache(module, cacheFileProvider.get());
  }

  public static Cache cache(AtomNetworkModule instance, File cacheFile) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.cache(cacheFile));
  }

  public static AtomNetworkModule_CacheFactory create(AtomNetworkModule module,
      Provider<File> cacheFileProvider) {
    return new AtomNetworkModule_CacheFactory(module, cacheFileProvider);
  }
}
