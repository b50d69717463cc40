/*
 * Supplies MultimediaPresenter instances from thirteen providers, one per constructor parameter.
 * create only stores the providers, so nothing is resolved until get(); get() then asks each
 * provider once, in constructor order, and passes the results to newInstance, the single place
 * that calls the presenter's constructor. Callers that already hold the tasks, cloud objects and
 * repositories can call newInstance directly and skip the providers.
 */
package code.ui.main_section_manager.item;

import code.data.database.app.AppDBRepository;
import code.data.database.file.FileDBRepository;
import code.data.database.folder.FolderDBRepository;
import code.jobs.other.cloud.Cloud;
import code.jobs.other.cloud.CloudHelper;
import code.jobs.task.cleaner.ClearCacheAppsTask;
import code.jobs.task.manager.GetAlbumsTask;
import code.jobs.task.manager.GetAppsIconTask;
import code.jobs.task.manager.GetFilesTask;
import code.jobs.task.manager.GetImagesTask;
import code.jobs.task.manager.GetLastPlayedFilesTask;
import code.jobs.task.manager.GetMusicTask;
import code.jobs.task.manager.GetVideoTask;
import dagger.internal.Factory;
import dagger.internal.Provider;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * Builds MultimediaPresenter by constructor injection; every get() builds a new one.
 */
public final class MultimediaPresenter_Factory implements Factory<MultimediaPresenter> {
  /**
   * One provider per presenter parameter, kept in the same order as the parameters and read only
   * inside get().
   */
  private final Provider<GetAlbumsTask> getAlbumsTaskProvider;

  private final Provider<GetVideoTask> getVideoTaskProvider;

  private final Provider<GetMusicTask> getMusicTaskProvider;

  private final Provider<GetFilesTask> getFilesTaskProvider;

  private final Provider<GetImagesTask> getImagesTaskProvider;

  private final Provider<GetLastPlayedFilesTask> getLastPlayedFilesTaskProvider;

  private final Provider<GetAppsIconTask<IFlexible<?>>> appsIconTaskProvider;

  private final Provider<Cloud> dropBoxProvider;

  private final Provider<CloudHelper> cloudHelperProvider;

  private final Provider<ClearCacheAppsTask> clearCacheTaskProvider;

  private final Provider<FolderDBRepository> folderRepositoryProvider;

  private final Provider<FileDBRepository> fileRepositoryProvider;

  private final Provider<AppDBRepository> appRepositoryProvider;

  /**
   * Private, so instances come only through create; the providers are stored as given and none is
   * checked for null.
   */
  private MultimediaPresenter_Factory(Provider<GetAlbumsTask> getAlbumsTaskProvider, Provider<GetVideoTask> getVideoTaskProvider, Provider<GetMusicTask> getMusicTaskProvider, Provider<GetFilesTask> getFilesTaskProvider, Provider<GetImagesTask> getImagesTaskProvider, Provider<GetLastPlayedFilesTask> getLastPlayedFilesTaskProvider, Provider<GetAppsIconTask<IFlexible<?>>> appsIconTaskProvider, Provider<Cloud> dropBoxProvider, Provider<CloudHelper> cloudHelperProvider, Provider<ClearCacheAppsTask> clearCacheTaskProvider, Provider<FolderDBRepository> folderRepositoryProvider, Provider<FileDBRepository> fileRepositoryProvider, Provider<AppDBRepository> appRepositoryProvider) {
    this.getAlbumsTaskProvider = getAlbumsTaskProvider;
    this.getVideoTaskProvider = getVideoTaskProvider;
    this.getMusicTaskProvider = getMusicTaskProvider;
    this.getFilesTaskProvider = getFilesTaskProvider;
    this.getImagesTaskProvider = getImagesTaskProvider;
    this.getLastPlayedFilesTaskProvider = getLastPlayedFilesTaskProvider;
    this.appsIconTaskProvider = appsIconTaskProvider;
    this.dropBoxProvider = dropBoxProvider;
    this.cloudHelperProvider = cloudHelperProvider;
    this.clearCacheTaskProvider = clearCacheTaskProvider;
    this.folderRepositoryProvider = folderRepositoryProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  /**
   * Every call asks each provider anew, so whether two presenters share a task, cloud object or
   * repository depends on how that provider is bound, not on this factory. The arguments are
   * positional and must follow the presenter constructor's order.
   */
  @Override
  public MultimediaPresenter get() {
    return newInstance(getAlbumsTaskProvider.get(), getVideoTaskProvider.get(), getMusicTaskProvider.get(), getFilesTaskProvider.get(), getImagesTaskProvider.get(), getLastPlayedFilesTaskProvider.get(), appsIconTaskProvider.get(), dropBoxProvider.get(), cloudHelperProvider.get(), clearCacheTaskProvider.get(), folderRepositoryProvider.get(), fileRepositoryProvider.get(), appRepositoryProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike the dependency-free factories that hand out one
   * shared instance; no provider is read here.
   */
  public static MultimediaPresenter_Factory create(Provider<GetAlbumsTask> getAlbumsTaskProvider, Provider<GetVideoTask> getVideoTaskProvider, Provider<GetMusicTask> getMusicTaskProvider, Provider<GetFilesTask> getFilesTaskProvider, Provider<GetImagesTask> getImagesTaskProvider, Provider<GetLastPlayedFilesTask> getLastPlayedFilesTaskProvider, Provider<GetAppsIconTask<IFlexible<?>>> appsIconTaskProvider, Provider<Cloud> dropBoxProvider, Provider<CloudHelper> cloudHelperProvider, Provider<ClearCacheAppsTask> clearCacheTaskProvider, Provider<FolderDBRepository> folderRepositoryProvider, Provider<FileDBRepository> fileRepositoryProvider, Provider<AppDBRepository> appRepositoryProvider) {
    return new MultimediaPresenter_Factory(getAlbumsTaskProvider, getVideoTaskProvider, getMusicTaskProvider, getFilesTaskProvider, getImagesTaskProvider, getLastPlayedFilesTaskProvider, appsIconTaskProvider, dropBoxProvider, cloudHelperProvider, clearCacheTaskProvider, folderRepositoryProvider, fileRepositoryProvider, appRepositoryProvider);
  }

  /**
   * Builds a presenter straight from ready dependencies; get() goes through here as well, so a
   * change to the presenter's constructor needs changing only this call and the parameter lists.
   */
  public static MultimediaPresenter newInstance(GetAlbumsTask getAlbumsTask, GetVideoTask getVideoTask, GetMusicTask getMusicTask, GetFilesTask getFilesTask, GetImagesTask getImagesTask, GetLastPlayedFilesTask getLastPlayedFilesTask, GetAppsIconTask<IFlexible<?>> appsIconTask, Cloud dropBox, CloudHelper cloudHelper, ClearCacheAppsTask clearCacheTask, FolderDBRepository folderRepository, FileDBRepository fileRepository, AppDBRepository appRepository) {
    return new MultimediaPresenter(getAlbumsTask, getVideoTask, getMusicTask, getFilesTask, getImagesTask, getLastPlayedFilesTask, appsIconTask, dropBox, cloudHelper, clearCacheTask, folderRepository, fileRepository, appRepository);
  }
}
