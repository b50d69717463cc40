/*
 * Feeds Context to the rest of the graph from a BaseAppModule typed on any Context subclass. The
 * factory is exposed as Factory<Context>, so consumers never see T.
 */
package code.di.base;

import android.content.Context;


import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the module's context. It caches nothing, so every get() asks the module again.
 */
public final class BaseAppModule_ProvideContextFactory<T extends Context> implements Factory<Context> {
  private final BaseAppModule<T> module;

  private BaseAppModule_ProvideContextFactory(BaseAppModule<T> module) {
    this.module = module;
  }

  public static <T extends Context> BaseAppModule_ProvideContextFactory<T> create(BaseAppModule<T> module) {
    return new BaseAppModule_ProvideContextFactory<>(module);
  }

  public static <T extends Context> Context provideContext(BaseAppModule<T> instance) {
    // A null from getContext() throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.getContext());
  }

  @Override
  public Context get() {
    return provideContext(module);
  }
}
