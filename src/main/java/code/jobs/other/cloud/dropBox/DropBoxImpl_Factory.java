/*
 * Creates DropBoxImpl from a Context and nine DropBox task objects, one per file operation.
 * create() fixes ten providers, and every get() resolves all ten in declaration order and
 * constructs a fresh DropBoxImpl from them. The factory keeps no DropBoxImpl between calls.
 */
package code.jobs.other.cloud.dropBox;

import android.content.Context;
import code.jobs.task.manager.dropbox.DropBoxCopyTask;
import code.jobs.task.manager.dropbox.DropBoxCreateFolderTask;
import code.jobs.task.manager.dropbox.DropBoxDeleteTask;
import code.jobs.task.manager.dropbox.DropBoxDownloadFileTask;
import code.jobs.task.manager.dropbox.DropBoxGetSharingLink;
import code.jobs.task.manager.dropbox.DropBoxGetThumbnailTask;
import code.jobs.task.manager.dropbox.DropBoxLoadFilesTask;
import code.jobs.task.manager.dropbox.DropBoxMoveTask;
import code.jobs.task.manager.dropbox.DropBoxUploadTask;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DropBoxImpl_Factory implements Factory<DropBoxImpl> {
  /**
   * Its Context is passed straight to DropBoxImpl; which Context that is depends on how the graph
   * binds Context.
   */
  private final Provider<Context> contextProvider;

  /**
   * From here on there is one provider per task type. Each is asked on every get(), so two
   * DropBoxImpl objects share a task only when that task's provider is scoped.
   */
  private final Provider<DropBoxLoadFilesTask> loadFilesTaskProvider;

  private final Provider<DropBoxDeleteTask> deleteTaskProvider;

  private final Provider<DropBoxMoveTask> moveTaskProvider;

  private final Provider<DropBoxCopyTask> copyTaskProvider;

  private final Provider<DropBoxGetSharingLink> sharingLinkTaskProvider;

  private final Provider<DropBoxDownloadFileTask> downloadTaskProvider;

  private final Provider<DropBoxUploadTask> uploadTaskProvider;

  private final Provider<DropBoxCreateFolderTask> createFolderTaskProvider;

  private final Provider<DropBoxGetThumbnailTask> getThumbnailTaskProvider;

  /**
   * Private, so instances come only from create(), which passes the ten providers through in the
   * same order.
   */
  private DropBoxImpl_Factory(Provider<Context> contextProvider, Provider<DropBoxLoadFilesTask> loadFilesTaskProvider, Provider<DropBoxDeleteTask> deleteTaskProvider, Provider<DropBoxMoveTask> moveTaskProvider, Provider<DropBoxCopyTask> copyTaskProvider, Provider<DropBoxGetSharingLink> sharingLinkTaskProvider, Provider<DropBoxDownloadFileTask> downloadTaskProvider, Provider<DropBoxUploadTask> uploadTaskProvider, Provider<DropBoxCreateFolderTask> createFolderTaskProvider, Provider<DropBoxGetThumbnailTask> getThumbnailTaskProvider) {
    this.contextProvider = contextProvider;
    this.loadFilesTaskProvider = loadFilesTaskProvider;
    this.deleteTaskProvider = deleteTaskProvider;
    this.moveTaskProvider = moveTaskProvider;
    this.copyTaskProvider = copyTaskProvider;
    this.sharingLinkTaskProvider = sharingLinkTaskProvider;
    this.downloadTaskProvider = downloadTaskProvider;
    this.uploadTaskProvider = uploadTaskProvider;
    this.createFolderTaskProvider = createFolderTaskProvider;
    this.getThumbnailTaskProvider = getThumbnailTaskProvider;
  }

  @Override
  public DropBoxImpl get() {
    // All ten provider calls run left to right before the constructor. If one throws, no
    // DropBoxImpl is made and the tasks already resolved go unused.
    return newInstance(contextProvider.get(), loadFilesTaskProvider.get(), deleteTaskProvider.get(), moveTaskProvider.get(), copyTaskProvider.get(), sharingLinkTaskProvider.get(), downloadTaskProvider.get(), uploadTaskProvider.get(), createFolderTaskProvider.get(), getThumbnailTaskProvider.get());
  }

  /**
   * Every parameter has a distinct type, so a misplaced argument fails to compile rather than
   * wiring the wrong task.
   */
  public static DropBoxImpl_Factory create(Provider<Context> contextProvider, Provider<DropBoxLoadFilesTask> loadFilesTaskProvider, Provider<DropBoxDeleteTask> deleteTaskProvider, Provider<DropBoxMoveTask> moveTaskProvider, Provider<DropBoxCopyTask> copyTaskProvider, Provider<DropBoxGetSharingLink> sharingLinkTaskProvider, Provider<DropBoxDownloadFileTask> downloadTaskProvider, Provider<DropBoxUploadTask> uploadTaskProvider, Provider<DropBoxCreateFolderTask> createFolderTaskProvider, Provider<DropBoxGetThumbnailTask> getThumbnailTaskProvider) {
    return new DropBoxImpl_Factory(contextProvider, loadFilesTaskProvider, deleteTaskProvider, moveTaskProvider, copyTaskProvider, sharingLinkTaskProvider, downloadTaskProvider, uploadTaskProvider, createFolderTaskProvider, getThumbnailTaskProvider);
  }

  /**
   * Lets a caller that already holds the context and tasks build a DropBoxImpl without providers;
   * the argument order mirrors DropBoxImpl's constructor one to one.
   */
  public static DropBoxImpl newInstance(Context context, DropBoxLoadFilesTask loadFilesTask, DropBoxDeleteTask deleteTask, DropBoxMoveTask moveTask, DropBoxCopyTask copyTask, DropBoxGetSharingLink sharingLinkTask, DropBoxDownloadFileTask downloadTask, DropBoxUploadTask uploadTask, DropBoxCreateFolderTask createFolderTask, DropBoxGetThumbnailTask getThumbnailTask) {
    return new DropBoxImpl(context, loadFilesTask, deleteTask, moveTask, copyTask, sharingLinkTask, downloadTask, uploadTask, createFolderTask, getThumbnailTask);
  }
}
