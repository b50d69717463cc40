/*
 * Dagger factory that builds AtomVPNRepository from a provided Context and a provided
 * AtomVPNApiDatasource. Both providers are held as given and resolved only when get is called.
 */
package com.lorrovia.sdk.android.data.remote;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AtomVPNRepository_Factory implements Factory<AtomVPNRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<AtomVPNApiDatasource> atomVPNApiDatasourceProvider;

  public AtomVPNRepository_Factory(
      Provider<Context> contextProvider,
      Provider<AtomVPNApiDatasource> atomVPNApiDatasourceProvider) {
    this.contextProvider = contextProvider;
    this.atomVPNApiDatasourceProvider = atomVPNApiDatasourceProvider;
  }

  @Override
  public AtomVPNRepository get() {
    // Resolves both providers on every call, context first, and returns a new repository each
    // time. Whether the context or data source is shared is left to the providers.
    return newInstance(contextProvider.get(), atomVPNApiDatasourceProvider.get());
  }

  public static AtomVPNRepository_Factory create(
      Provider<Context> contextProvider,
      Provider<AtomVPNApiDatasource> atomVPNApiDatasourceProvider) {
    return new AtomVPNRepository_Factory(contextProvider, atomVPNApiDatasourceProvider);
  }

  /**
   * Argument order matches the AtomVPNRepository constructor: context, then data source.
   */
  public static AtomVPNRepository newInstance(
      Context context, AtomVPNApiDatasource atomVPNApiDatasource) {
    return new AtomVPNRepository(context, atomVPNApiDatasource);
  }
}
