/*
 * Dagger factory that builds AtomRemoteDataSourceImpl, taking its AtomApi from a provider.
 */
package com.lorrovia.sdk.android.data.remote;

import com.lorrovia.sdk.android.data.AtomApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AtomRemoteDataSourceImpl_Factory implements Factory<AtomRemoteDataSourceImpl> {
  private final Provider<AtomApi> mAtomApiProvider;

  public AtomRemoteDataSourceImpl_Factory(Provider<AtomApi> mAtomApiProvider) {
    this.mAtomApiProvider = mAtomApiProvider;
  }

  @Override
  public AtomRemoteDataSourceImpl get() {
    // Resolves the provider on every call and returns a new data source each time; nothing is
    // cached here.
    return newInstance(mAtomApiProvider.get());
  }

  public static AtomRemoteDataSourceImpl_Factory create(Provider<AtomApi> mAtomApiProvider) {
    return new AtomRemoteDataSourceImpl_Factory(mAtomApiProvider);
  }

  /**
   * Builds directly from an already resolved AtomApi, bypassing the provider.
   */
  public static AtomRemoteDataSourceImpl newInstance(AtomApi mAtomApi) {
    return new AtomRemoteDataSourceImpl(mAtomApi);
  }
}
