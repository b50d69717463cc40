/*
 * Supplies FileWorkPresenter objects, each built around the CopyMoveTask its provider returns at
 * that moment. create only keeps the provider; get() resolves it and forwards to newInstance,
 * which also lets a caller build a presenter from a task it already has.
 */
package code.ui.main_section_manager.workWithFile._self;

import code.jobs.task.manager.CopyMoveTask;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Builds FileWorkPresenter by constructor injection; every get() builds a new one.
 */
public final class FileWorkPresenter_Factory implements Factory<FileWorkPresenter> {
  private final Provider<CopyMoveTask> copyMoveTaskProvider;

  private FileWorkPresenter_Factory(Provider<CopyMoveTask> copyMoveTaskProvider) {
    this.copyMoveTaskProvider = copyMoveTaskProvider;
  }

  @Override
  public FileWorkPresenter get() {
    return newInstance(copyMoveTaskProvider.get());
  }

  public static FileWorkPresenter_Factory create(Provider<CopyMoveTask> copyMoveTaskProvider) {
    return new FileWorkPresenter_Factory(copyMoveTaskProvider);
  }

  public static FileWorkPresenter newInstance(CopyMoveTask copyMoveTask) {
    return new FileWorkPresenter(copyMoveTask);
  }
}
