/*
 * Runs one-time preference migrations when the app version differs from the version stored in
 * Preferences, then stores the new version. startVersionCheck launches the check on the IO
 * dispatcher. checkVersion compares the two versions and calls migrate, which applies each
 * threshold step in order and finishes with saveVersion.
 */
package code.utils

import code.utils.managers.LocalNotificationManager
import code.utils.tools.Tools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DatabaseMigrationUtils {
    /**
     * Steps are cumulative: coming from version 60, every block runs; from 172, only the 174 step
     * and the install time check run.
     */
    private fun migrate(previousVersion: Int, currentVersion: Int){
        if(previousVersion <=70) {
            Preferences.resetLegacy()
            val legacyCounter = Preferences.getLegacyCounter()
            if(legacyCounter >0) Preferences.setLegacyCounter(1)
        }
        if (previousVersion <= 83) {
            val legacyDate = Preferences.getLegacyValue()
            if(legacyDate!= 0L){
                Preferences.setLegacyMode(1)
                Preferences.setLegacyValue(legacyDate)
            }

        }
        if (Preferences.getInstallTime() == 0L) Preferences.setInstallTime(System.currentTimeMillis())
        if (previousVersion < 170 && Preferences.getLaunchMode() == 1) {
            Preferences.setLaunchMode(22)
        }
        if (previousVersion < 174) {
            // mark the low space notification as shown 22 hours ago
            LocalNotificationManager.NotificationObject.FEW_SPACE.saveTimeShowed(System.currentTimeMillis() - 22 * 3600000)
        }
        saveVersion()
    }

    private fun checkVersion(){
        try {
            val currentVersion: Int = Tools.getAppVersion()
            val savedVersion = Preferences.getDbVersion()
            if (currentVersion != savedVersion) {
                migrate(savedVersion, currentVersion)
            }
        }catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun saveVersion(){
        val currentVersion: Int = Tools.getAppVersion()
        if(Preferences.getDbVersion()!=currentVersion) Preferences.setPreviousVersion(Preferences.getDbVersion())
        Preferences.setDbVersion(currentVersion)
    }

    fun startVersionCheck(scope: CoroutineScope){
        scope.launch(Dispatchers.IO) {
            checkVersion()
        }
    }
}
