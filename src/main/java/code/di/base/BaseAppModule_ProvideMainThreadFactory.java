/*
 * Supplies MainThread from BaseAppModule to the graph: get() delegates to the static provide
 * method, which calls createMainThread() on the module on each call.
 */
package code.di.base;

import android.content.Context;

import code.jobs.task.base.MainThread;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the module's mainthread. It caches nothing, so every get() asks the module again.
 */
public final class BaseAppModule_ProvideMainThreadFactory<T extends Context> implements Factory<MainThread> {
  private final BaseAppModule<T> module;

  private BaseAppModule_ProvideMainThreadFactory(BaseAppModule<T> module) {
    this.module = module;
  }

  public static <T extends Context> BaseAppModule_ProvideMainThreadFactory<T> create(BaseAppModule<T> module) {
    return new BaseAppModule_ProvideMainThreadFactory<>(module);
  }

  public static <T extends Context> MainThread provideMainThread(BaseAppModule<T> instance) {
    // Whether repeated calls give one MainThread or several rests on createMainThread(); a null
    // result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.createMainThread());
  }

  @Override
  public MainThread get() {
    return provideMainThread(module);
  }
}
