/*
 * Assigns a ScannerAllAppsWorker's appRepository field directly, storing whatever is passed,
 * including null.
 */
package code.jobs.services.workers;

import code.data.database.app.AppDBRepository;


public final class ScannerAllAppsWorker_MembersInjector {
  public static void injectAppRepository(ScannerAllAppsWorker instance,
      AppDBRepository appRepository) {
    instance.appRepository = appRepository;
  }
}
