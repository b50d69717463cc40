/*
 * Writes the folder and file repository fields of a ScannerHierarchyFilesWorker directly. Each
 * method sets one field and checks nothing, so a null argument is stored as is.
 */
package code.jobs.services.workers;

import code.data.database.file.FileDBRepository;
import code.data.database.folder.FolderDBRepository;


public final class ScannerHierarchyFilesWorker_MembersInjector {
  public static void injectFolderRepository(ScannerHierarchyFilesWorker instance,
      FolderDBRepository folderRepository) {
    instance.folderRepository = folderRepository;
  }

  public static void injectFileRepository(ScannerHierarchyFilesWorker instance,
      FileDBRepository fileRepository) {
    instance.fileRepository = fileRepository;
  }
}
