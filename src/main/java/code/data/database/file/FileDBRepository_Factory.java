/*
 * Produces FileDBRepository objects from a FileDBDao provider: create keeps the provider, and each
 * get call resolves the DAO and routes it through newInstance to the repository constructor.
 */
package code.data.database.file;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FileDBRepository_Factory implements Factory<FileDBRepository> {
  private final Provider<FileDBDao> fileDaoProvider;

  private FileDBRepository_Factory(Provider<FileDBDao> fileDaoProvider) {
    this.fileDaoProvider = fileDaoProvider;
  }

  @Override
  public FileDBRepository get() {
    return newInstance(fileDaoProvider.get());
  }

  public static FileDBRepository_Factory create(Provider<FileDBDao> fileDaoProvider) {
    return new FileDBRepository_Factory(fileDaoProvider);
  }

  public static FileDBRepository newInstance(FileDBDao fileDao) {
    return new FileDBRepository(fileDao);
  }
}
