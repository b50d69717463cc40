/*
 * Dagger factory that asks a BaseAppModule for its Executor and refuses a null result.
 */
package code.di.base;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class BaseAppModule_ProvideExecutorFactory<T extends Context>
    implements Factory<Executor> {
  private final BaseAppModule<T> module;

  private BaseAppModule_ProvideExecutorFactory(BaseAppModule<T> module) {
    this.module = module;
  }

  public static <T extends Context> BaseAppModule_ProvideExecutorFactory<T> create(BaseAppModule<T> module) {
    return new BaseAppModule_ProvideExecutorFactory<>(module);
  }

  public static <T extends Context> Executor provideExecutor(BaseAppModule<T> instance) {
    // Throws if createExecutor returns null, so no caller ever receives a null Executor.
    return Preconditions.checkNotNullFromProvides(instance.createExecutor());
  }

  @Override
  public Executor get() {
    // Each call runs createExecutor again, so with the base module every get() builds a separate
    // eight-thread pool.
    return provideExecutor(module);
  }
}
