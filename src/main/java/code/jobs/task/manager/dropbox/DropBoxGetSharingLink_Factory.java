/*
 * Builds DropBoxGetSharingLink objects for Dagger from a MainThread provider and an Executor
 * provider held in final fields. Each get() call resolves both providers and passes the values to
 * the task constructor through newInstance(), so each call yields a separate task object.
 */
package code.jobs.task.manager.dropbox;

import code.jobs.task.base.MainThread;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DropBoxGetSharingLink_Factory implements Factory<DropBoxGetSharingLink> {
  private final Provider<MainThread> mainThreadProvider;

  private final Provider<Executor> executorProvider;

  public DropBoxGetSharingLink_Factory(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    this.mainThreadProvider = mainThreadProvider;
    this.executorProvider = executorProvider;
  }

  @Override
  public DropBoxGetSharingLink get() {
    return newInstance(mainThreadProvider.get(), executorProvider.get());
  }

  public static DropBoxGetSharingLink_Factory create(Provider<MainThread> mainThreadProvider,
      Provider<Executor> executorProvider) {
    return new DropBoxGetSharingLink_Factory(mainThreadProvider, executorProvider);
  }

  /**
   * Builds the task directly from ready values, skipping the providers.
   */
  public static DropBoxGetSharingLink newInstance(MainThread mainThread, Executor executor) {
    return new DropBoxGetSharingLink(mainThread, executor);
  }
}
