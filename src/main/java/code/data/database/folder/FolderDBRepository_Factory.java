/*
 * Produces FolderDBRepository objects: create keeps a FolderDBDao provider, and get resolves it
 * and passes the DAO through newInstance to the repository constructor.
 */
package code.data.database.folder;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FolderDBRepository_Factory implements Factory<FolderDBRepository> {
  private final Provider<FolderDBDao> folderDaoProvider;

  private FolderDBRepository_Factory(Provider<FolderDBDao> folderDaoProvider) {
    this.folderDaoProvider = folderDaoProvider;
  }

  @Override
  public FolderDBRepository get() {
    // A new repository is built on every call. Only the DAO instance may be shared, depending on
    // its binding.
    return newInstance(folderDaoProvider.get());
  }

  public static FolderDBRepository_Factory create(Provider<FolderDBDao> folderDaoProvider) {
    return new FolderDBRepository_Factory(folderDaoProvider);
  }

  public static FolderDBRepository newInstance(FolderDBDao folderDao) {
    return new FolderDBRepository(folderDao);
  }
}
