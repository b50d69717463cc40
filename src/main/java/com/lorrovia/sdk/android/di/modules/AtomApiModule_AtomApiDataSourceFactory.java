/*
 * Supplies an AtomApiDataSource on demand: get() pulls an AtomApi from its provider and hands it,
 * with the module, to the static helper, which calls the module's atomApiDataSource method and
 * rejects a null result. get() caches nothing, so each call builds a new data source.
 */
package com.lorrovia.sdk.android.di.modules;

import com.lorrovia.sdk.android.data.AtomApi;
import com.lorrovia.sdk.android.data.remote.AtomApiDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AtomApiModule_AtomApiDataSourceFactory implements Factory<AtomApiDataSource> {
  private final AtomApiModule module;

  private final Provider<AtomApi> atomApiProvider;

  public AtomApiModule_AtomApiDataSourceFactory(AtomApiModule module,
      Provider<AtomApi> atomApiProvider) {
    this.module = module;
    this.atomApiProvider = atomApiProvider;
  }

  @Override
  public AtomApiDataSource get() {
    return atomApiDataSource(module, atomApiProvider.get());
  }

  public static AtomApiDataSource atomApiDataSource(AtomApiModule instance, AtomApi atomApi) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.atomApiDataSource(atomApi));
  }

  public static AtomApiModule_AtomApiDataSourceFactory create(AtomApiModule module,
      Provider<AtomApi> atomApiProvider) {
    return new AtomApiModule_AtomApiDataSourceFactory(module, atomApiProvider);
  }
}
