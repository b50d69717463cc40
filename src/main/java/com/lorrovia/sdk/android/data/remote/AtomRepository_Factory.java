/*
 * Dagger factory that builds AtomRepository from a provided AtomApiDataSource.
 */
package com.lorrovia.sdk.android.data.remote;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AtomRepository_Factory implements Factory<AtomRepository> {
  private final Provider<AtomApiDataSource> atomApiDataSourceProvider;

  public AtomRepository_Factory(Provider<AtomApiDataSource> atomApiDataSourceProvider) {
    this.atomApiDataSourceProvider = atomApiDataSourceProvider;
  }

  @Override
  public AtomRepository get() {
    // Each get resolves the provider again and creates a new repository; any sharing depends on
    // the provider's own scope.
    return newInstance(atomApiDataSourceProvider.get());
  }

  public static AtomRepository_Factory create(
      Provider<AtomApiDataSource> atomApiDataSourceProvider) {
    return new AtomRepository_Factory(atomApiDataSourceProvider);
  }

  /**
   * Static entry point that builds from a concrete data source rather than a provider.
   */
  public static AtomRepository newInstance(AtomApiDataSource atomApiDataSource) {
    return new AtomRepository(atomApiDataSource);
  }
}
