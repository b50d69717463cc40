package code.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData

import code.data.ActionSaveData
import code.data.FileType
import code.data.TrueAction
import code.jobs.task.battery.BatteryAnalyzingTask
import code.jobs.task.cooler.CoolerAnalyzingTask
import code.network.api.AppParams
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification
import code.utils.tools.Tools

import com.belreren.R

import java.util.UUID

import org.json.JSONObject

class Preferences {

    companion object Static : ITagImpl {

        /**
         * Every accessor reads one private file. Android caches the instance per name, so calling
         * this on each access does not reread the file. The key strings are what is persisted:
         * renaming one, even a misspelled one such as "COLLING" or "WRIGHT", makes values already
         * stored under it unreadable. Res.getAppContext() must be available before any call.
         */
        private fun prefs(): SharedPreferences =
            Res.getAppContext().getSharedPreferences("com.belreren.PREFS_NAME", Context.MODE_PRIVATE)

        fun putBooleanIfChanged(key: String, value: Boolean) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                // The !value default is never used here because contains is true at this point.
                // Skipping the write when the value is equal avoids a needless disk write.
                val prev = p.getBoolean(key, !value)
                if (prev == value) return
            }
            p.edit {
                putBoolean(key, value)
            }
        }


        //Notification
        private fun notificationKey(notificationId: String) = "NOTIFICATION_$notificationId"

        fun setLastIndexTypeViewNotification(value: LocalNotificationManager.Static.ViewNotificationType) {
            putIntIfChanged("PREFS_LAST_INDEX_TYPE_VIEW_NOTIFICATION", value.code)
        }

        /**
         * Any stored negative value, including the -1 default for an absent key, becomes null.
         * ofInt is only called with 0 or more.
         */
        fun getLastIndexTypeViewNotification(defValue: Int = -1): LocalNotificationManager.Static.ViewNotificationType? {
            return getIntPref(
                "PREFS_LAST_INDEX_TYPE_VIEW_NOTIFICATION",
                defValue
            ).let { index ->
                if (index >= 0) {
                    LocalNotificationManager.Static.ViewNotificationType.ofInt(index)
                } else {
                    null
                }
            }
        }

        fun setLastIndexNotificationButton(value: Int) {
            putIntIfChanged("PREFS_LAST_INDEX_NOTIFICATION_BUTTON", value)
        }

        fun getLastNotificationButtonIndex(defValue: Int = -1): Int? {
            return getIntPref("PREFS_LAST_INDEX_NOTIFICATION_BUTTON", defValue).let { index ->
                if (index >= 0) {
                    index
                } else {
                    null
                }
            }
        }

        fun setNotificationText(notificationName: String, text: String) {
            // The key nests two prefixes. For notificationName "x" it is
            // "PREFS_LAST_NOTIFICATION_TEXT_NOTIFICATION_x".
            putStringIfChanged("PREFS_LAST_NOTIFICATION_TEXT_${notificationKey(notificationName)}", text)
        }

        fun getLastNotificationText(notificationName: String, defValue: String = ""): String? {
            return getStringPref(
                "PREFS_LAST_NOTIFICATION_TEXT_${notificationKey(notificationName)}",
                defValue
            ).let { text ->
                if (text != null && text.isNotEmpty()) {
                    text
                } else {
                    null
                }
            }
        }

        /**
         * The default time is taken at each call, not once.
         */
        fun setLastTimeMadeAction(notificationName: String, time: Long = System.currentTimeMillis()) {
            putLongIfChanged("PREFS_LAST_TIME_MADE_ACTION_${notificationKey(notificationName)}", time)
        }

        fun getLastTimeMadeAction(notificationName: String, defValue: Long = 0L): Long {
            return getLongPref(
                "PREFS_LAST_TIME_MADE_ACTION_${notificationKey(notificationName)}",
                defValue
            )
        }

        fun setLastTimeShowNotification(notificationName: String, time: Long) {
            putLongIfChanged("PREFS_LAST_TIME_SHOW_${notificationKey(notificationName)}", time)
        }

        fun getLastTimeShowNotification(notificationName: String, defValue: Long = 0L): Long {
            return getLongPref(
                "PREFS_LAST_TIME_SHOW_${notificationKey(notificationName)}",
                defValue
            )
        }

        fun getNotificationsTimeDefault(): Long = 2880L

        fun getNotificationsTimeTwelveHours(): Long = 90L

        fun getNotificationsTimeTwelveHoursAlt(): Long = 720L

        fun getNotificationsTimeThirtyDays(): Long = 4320L

        fun getNotificationsTimeMedium(): Long = 180L

        fun getNotificationsTimeMinimal(): Long = 90L

        fun setPanelNotificationEnable(value: Boolean) {
            putBooleanIfChanged("PREFS_PANEL_NOTIFICATION_ENABLE", value)
        }

        fun getPanelNotificationEnable(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_PANEL_NOTIFICATION_ENABLE", defValue)

        fun setShowClearTrashAfterUninstallAppNotification(isShow: Boolean) {
            prefs().edit {
                putBoolean("PREFS_SHOW_CLEAR_TRASH_AFTER_UNINSTALL_APP_NOTIFICATION", isShow)
            }
        }

        fun getShowClearTrashAfterUninstallAppNotification(): Boolean =
            prefs().getBoolean("PREFS_SHOW_CLEAR_TRASH_AFTER_UNINSTALL_APP_NOTIFICATION", true)

        fun setShowRemoveApkAfterInstallNotification(isShow: Boolean) {
            prefs().edit {
                putBoolean("PREFS_SHOW_REMOVE_APK_AFTER_INSTALL_NOTIFICATION", isShow)
            }
        }

        fun getShowRemoveApkAfterInstallNotification(): Boolean =
            prefs().getBoolean("PREFS_SHOW_REMOVE_APK_AFTER_INSTALL_NOTIFICATION", true)

        fun setShowWelcomeNotification(isShow: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_WELCOME_NOTIFICATION", isShow)
        }

        fun getShowWelcomeNotification(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_WELCOME_NOTIFICATION",
                defValue
            )

        fun setShowHideInfoOnIgnoreAppsActivity(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_HIDE_INFO_ON_IGNORE_APPS_ACTIVITY", value)
        }

        fun getShowHideInfoOnIgnoreAppsActivity(defValue: Boolean = true): Boolean =
            getBooleanPref("PREFS_SHOW_HIDE_INFO_ON_IGNORE_APPS_ACTIVITY", defValue)

        fun setShowNotificationBlockerOnPanel(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_NOTIFICATION_BLOCKER_ON_PANEL_NOTIFICATION", value)
            // The panel update is requested even when the value did not change, because
            // putBooleanIfChanged returns only from itself. It runs after the write, and apply
            // updates memory at once, so anything reading this key during the update sees the new
            // value.
            SmartControlPanelNotificationManager.updatePanel2(RequesterUpdatePanelNotification.SETTING_SHOW_NOTIFICATION_BLOCKER)
        }

        fun getShowNotificationBlockerOnPanel(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_NOTIFICATION_BLOCKER_ON_PANEL_NOTIFICATION",
                defValue
            )

        fun setShowClearMemoryOnPanelNotification(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_CLEAR_MEMORY_ON_PANEL_NOTIFICATION", value)
            SmartControlPanelNotificationManager.updatePanel2(RequesterUpdatePanelNotification.SETTING_SHOW_CLEAR_MEMORY)
        }

        fun getShowClearMemoryOnPanelNotification(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_CLEAR_MEMORY_ON_PANEL_NOTIFICATION",
                defValue
            )

        fun setShowFilesManagerOnPanelNotification(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_FILES_MANAGER_ON_PANEL_NOTIFICATION", value)
            SmartControlPanelNotificationManager.updatePanel2(RequesterUpdatePanelNotification.SETTING_SHOW_NOTIFICATION_BLOCKER)
        }

        fun getShowFilesManagerOnPanelNotification(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_FILES_MANAGER_ON_PANEL_NOTIFICATION",
                defValue
            )

        fun setShowVpnOnPanelNotification(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_VPN_ON_PANEL_NOTIFICATION", value)
            SmartControlPanelNotificationManager.updatePanel2(RequesterUpdatePanelNotification.SETTING_SHOW_VPN)
        }

        fun getShowVpnOnPanelNotification(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_VPN_ON_PANEL_NOTIFICATION",
                defValue
            )

        fun setShowBatteryOptimizationNotification(isShow: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_BATTERY_OPTIMIZATION_NOTIFICATION", isShow)
        }

        fun setShowCoolerNotification(isShow: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_COOLER_NOTIFICATION", isShow)
        }

        fun setShowPowerConnectionNotification(isShow: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_POWER_CONNECTION_NOTIFICATION", isShow)
        }

        fun setShowFewSpaceNotification(isShow: Boolean) {
            prefs().edit {
                putBoolean("PREFS_SHOW_FEW_SPACE_NOTIFICATION", isShow)
            }
        }

        fun getShowFewSpaceNotification(): Boolean =
            prefs().getBoolean("PREFS_SHOW_FEW_SPACE_NOTIFICATION", true)

        fun setShowNewUpdateNotification(isShowNewUpdateNotification: Boolean) {
            prefs().edit {
                putBoolean("PREFS_GET_SHOW_NEW_UPDATE_NOTIFICATION", isShowNewUpdateNotification)
            }
        }

        fun getShowNewUpdateNotification() =
            prefs().getBoolean("PREFS_GET_SHOW_NEW_UPDATE_NOTIFICATION", true)

        fun setShowRetention(isShow: Boolean) {
            prefs().edit {
                putBoolean("PREFS_SHOW_RETENTION", isShow)
            }
        }

        fun getShowRetention(): Boolean = prefs().getBoolean("PREFS_SHOW_RETENTION", true)

        fun setCanShowClearRamNotification(isShow: Boolean) {
            prefs().edit {
                putBoolean("PREFS_CAN_SHOW_CLEAR_RAM_NOTIFICATION", isShow)
            }
        }

        fun setCanShowClearStorageNotification(isShow: Boolean) {
            prefs().edit {
                putBoolean("PREFS_CAN_SHOW_CLEAR_STORAGE_NOTIFICATION", isShow)
            }
        }

        fun getCanShowClearStorageNotification(): Boolean =
            prefs().getBoolean("PREFS_CAN_SHOW_CLEAR_STORAGE_NOTIFICATION", true)

        fun setNotificationPermissionRequest(isDenied: Boolean) {
            putBooleanOnce("PREFS_NOTIFICATION_PERMISSION_REQUEST", isDenied)
        }

        fun getNotificationPermissionRequest(): Boolean =
            getBooleanPref("PREFS_NOTIFICATION_PERMISSION_REQUEST", false)

        fun getNeedShowNotificationPointSettingLanguage(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_NEED_SHOW_NOTIFICATION_POINT_SETTING_LANGUAGE", defValue)

        fun isPlaceholderDisabled(): Boolean = false

        fun isFreeVpnDisabled(): Boolean = false

        fun isFreeVpnDisabledInternal(): Boolean = false

        fun getLastRanVersionCode(defValue: Int = 0): Int = getIntPref("PREFS_LAST_RAN_VERSION_CODE", defValue)

        fun setLastRanVersionCode(value: Int) {
            putIntIfChanged("PREFS_LAST_RAN_VERSION_CODE", value)
        }

        fun setPreviousRanVersionCode(value: Int) {
            putIntIfChanged("PREFS_PREVIOUS_RAN_VERSION_CODE", value)
        }

        fun setLastTimeInApp(time: Long) {
            val p = prefs()
            p.edit {
                putLong("PREFS_LAST_TIME_IN_APP", time)
            }
        }

        fun getLastTimeInApp(): Long = prefs().getLong("PREFS_LAST_TIME_IN_APP", 0)

        fun setDefaultSection(sectionNumber: Int) {
            val p = prefs()
            p.edit {
                putInt("PREFS_GET_DEFAULT_SECTION", sectionNumber)
            }
        }

        // Sections 19..22 are no longer offered as default and fall back to 24
        fun getDefaultSection(): Int {
            // With nothing stored, 24 is returned.
            val section = prefs().getInt("PREFS_GET_DEFAULT_SECTION", 24)
            return when (section) {
                // Example: stored 21 returns 24 and stored 23 returns 23. The stored value itself
                // is not rewritten.
                19, 20, 21, 22 -> 24
                else -> section
            }
        }

        fun setDefaultLanguage(idLang: Int) {
            val p = prefs()
            p.edit {
                putInt("PREFS_GET_DEFAULT_LANGUAGE", idLang)
            }
        }

        fun getDefaultLanguage(): Int = prefs().getInt("PREFS_GET_DEFAULT_LANGUAGE", 0)

        fun setLastCodeBackgroundNotification(value: Int) {
            putIntIfChanged("PREFS_LAST_CODE_BACKGROUND_NOTIFICATION", value)
        }

        fun getLastCodeBackgroundNotification(defValue: Int = -1): Int? {
            return getIntPref("PREFS_LAST_CODE_BACKGROUND_NOTIFICATION", defValue).let { code ->
                if (code >= 0) {
                    code
                } else {
                    null
                }
            }
        }

        fun setGroupNotificationsByApps(value: Boolean) {
            putBooleanOnce("PREFS_GROUP_NOTIFICATIONS_BY_APPS", value)
        }

        fun getGroupNotificationsByApps(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_GROUP_NOTIFICATIONS_BY_APPS", defValue)

        fun getLastRecommendedAction(): String =
            getStringPref("PREFS_LAST_RECOMMENDED_ACTION", "") ?: ""

        fun setRecommendedAction(type: TrueAction.Companion.Type) {
            putStringIfChangedOther("PREFS_LAST_RECOMMENDED_ACTION", type.name)
        }

        val sessionNumber: Long
            get() {
                return getLongPref("PREFS_SESSION_NUMBER", 0L)
            }

        fun incrementSessionNumber() {
            // The next number comes from SessionManager.getSessionNumber(), not from
            // sessionNumber. The stored counter ends up as that value plus one.
            val number = SessionManager.getSessionNumber() + 1L
            Tools.log(TAG, "Session number: $number")
            putLongIfChanged("PREFS_SESSION_NUMBER", number)
            // The increment time is recorded on every call, even if the session number was
            // unchanged.
            setTimeLastIncrementSessionNumber(System.currentTimeMillis())
        }

        private fun setTimeLastIncrementSessionNumber(value: Long) {
            putLongIfChanged("PREFS_TIME_LAST_INCREMENT_SESSION_NUMBER", value)
        }

        fun getTimeLastIncrementSessionNumber(defValue: Long = 0L): Long =
            getLongPref("PREFS_TIME_LAST_INCREMENT_SESSION_NUMBER", defValue)

        //Memory
        fun setMemorySizeClearApks(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_APK_FILES", value)
            // The calculation time changes on every call, so it is rewritten even when the size is
            // unchanged. liveData.m is then called every time as well.
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_APK_FILES", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getMemorySizeClearApks(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_APK_FILES", defValue)
        }

        fun setMemorySizeClearVisibleCache(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_VISIBLE_CACHE", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_VISIBLE_CACHE", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getMemorySizeClearVisibleCache(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_VISIBLE_CACHE", defValue)
        }

        fun removeMemorySizeClearVisibleCache() {
            // Only the size is removed. The matching calculation time stays stored.
            removeKey("PREFS_MEMORY_SIZE_CLEAR_VISIBLE_CACHE")
        }

        fun setMemorySizeClearHiddenCache(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_HIDDEN_CACHE", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_HIDDEN_CACHE", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getMemorySizeClearHiddenCache(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_HIDDEN_CACHE", defValue)
        }

        fun removeMemorySizeClearHiddenCache() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_HIDDEN_CACHE")
        }

        fun setMemorySizeClearScreenshots(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_SCREENSHOTS", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_SCREENSHOTS", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getMemorySizeClearScreenshots(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_SCREENSHOTS", defValue)
        }

        fun removeMemorySizeClearScreenshots() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_SCREENSHOTS")
        }

        fun setMemorySizeClearDuplicateFiles(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_DUPLICATE_FILES", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_DUPLICATE_FILES", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getMemorySizeClearDuplicateFiles(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_DUPLICATE_FILES", defValue)
        }

        fun removeMemorySizeClearDuplicateFiles() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_DUPLICATE_FILES")
        }

        fun setMemorySizeClearLargestFiles(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_LARGEST_FILES", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_LARGEST_FILES", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getMemorySizeClearLargestFiles(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_LARGEST_FILES", defValue)
        }

        fun removeMemorySizeClearLargestFiles() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_LARGEST_FILES")
        }

        fun getCountAppsAvailableForAcceleration(defValue: Int = 0): Int {
            return getIntPref("PREFS_COUNT_APPS_AVAILABLE_FOR_ACCELERATION", defValue)
        }

        fun setCountAppsAvailableForAcceleration(value: Int) {
            putIntIfChanged("PREFS_COUNT_APPS_AVAILABLE_FOR_ACCELERATION", value)
        }

        fun getCountAppsAvailableForBatteryOptimization(defValue: Long = 0L): Long {
            return getLongPref("PREFS_COUNT_APPS_AVAILABLE_FOR_BATTERY_OPTIMIZATION", defValue)
        }

        fun setCountAppsAvailableForBatteryOptimization(value: Long) {
            putLongIfChanged("PREFS_COUNT_APPS_AVAILABLE_FOR_BATTERY_OPTIMIZATION", value)
        }

        fun getCountAppsAvailableForCooling(defValue: Long = 0L): Long {
            return getLongPref("PREFS_COUNT_APPS_AVAILABLE_FOR_COLLING", defValue)
        }

        fun setCountAppsAvailableForCooling(value: Long) {
            putLongIfChanged("PREFS_COUNT_APPS_AVAILABLE_FOR_COLLING", value)
        }

        fun removeMemorySizeClearDownloads() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_DOWNLOADS")
        }

        fun getMemorySizeClearDownloads(defValue: Long = 0L): Long =
            getLongPref("PREFS_MEMORY_SIZE_CLEAR_DOWNLOADS", defValue)

        fun setMemorySizeClearDownloads(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_DOWNLOADS", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_DOWNLOADS", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun removeMemorySizeClearApksData() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_APPS_DATA")
        }

        fun getMemorySizeClearApksData(defValue: Long = 0L): Long =
            getLongPref("PREFS_MEMORY_SIZE_CLEAR_APPS_DATA", defValue)

        fun setMemorySizeClearApksData(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_APPS_DATA", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_APPS_DATA", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getMemorySizeClearUnusedApps(defValue: Long = 0L): Long =
            getLongPref("PREFS_MEMORY_SIZE_CLEAR_UNUSED_APPS", defValue)

        fun setMemorySizeClearUnusedApps(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_UNUSED_APPS", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_UNUSED_APPS", System.currentTimeMillis())
            liveData.m(Tools.getCurrentTime())
        }

        fun getLastLastTimeShowAppDataInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_LAST_TIME_SHOW_APP_DATA_INFO_DIALOG", defValue)

        fun setLastLastTimeShowAppDataInfoDialog(value: Long) {
            putLongIfChanged("PREFS_LAST_LAST_TIME_SHOW_APP_DATA_INFO_DIALOG", value)
        }

        fun getLastLastTimeShowDownloadsInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_LAST_TIME_SHOW_DOWNLOADS_INFO_DIALOG", defValue)

        fun setLastLastTimeShowDownloadsInfoDialog(value: Long) {
            putLongIfChanged("PREFS_LAST_LAST_TIME_SHOW_DOWNLOADS_INFO_DIALOG", value)
        }

        fun getLastLastTimeShowDuplicateFilesInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_LAST_TIME_SHOW_DUPLICATE_FILES_INFO_DIALOG", defValue)

        fun setLastLastTimeShowDuplicateFilesInfoDialog(value: Long) {
            putLongIfChanged("PREFS_LAST_LAST_TIME_SHOW_DUPLICATE_FILES_INFO_DIALOG", value)
        }

        fun getLastTimeShowHiddenCacheInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_TIME_SHOW_HIDDEN_CACHE_INFO_DIALOG", defValue)

        fun setLastTimeShowHiddenCacheInfoDialog(value: Long) {
            putLongIfChanged("PREFS_LAST_TIME_SHOW_HIDDEN_CACHE_INFO_DIALOG", value)
        }

        fun getLastLastTimeShowLargestFilesInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_LAST_TIME_SHOW_LARGEST_FILES_INFO_DIALOG", defValue)

        fun setLastLastTimeShowLargestFilesInfoDialog(value: Long) {
            putLongIfChanged("PREFS_LAST_LAST_TIME_SHOW_LARGEST_FILES_INFO_DIALOG", value)
        }

        fun getLastLastTimeShowScreenshotsInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_LAST_TIME_SHOW_SCREENSHOTS_INFO_DIALOG", defValue)

        fun setLastLastTimeShowScreenshotsInfoDialog(value: Long) {
            putLongIfChanged("PREFS_LAST_LAST_TIME_SHOW_SCREENSHOTS_INFO_DIALOG", value)
        }

        fun getLastLastTimeShowThumbnailsInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_LAST_TIME_SHOW_THUMBNAILS_INFO_DIALOG", defValue)

        fun setLastLastTimeShowThumbnailsInfoDialog(value: Long) {
            putLongIfChanged("PREFS_LAST_LAST_TIME_SHOW_THUMBNAILS_INFO_DIALOG", value)
        }

        fun getNumberShowedNotificationsToday(defValue: Int = 0): Int =
            getIntPref("PREFS_NUMBER_SHOWED_NOTIFICATIONS_TODAY", defValue)

        fun increaseNumberShowedNotificationsToday() {
            // An absent key counts as 0, so the first call stores 1.
            // removeNumberShowedNotificationsToday starts the count again from 0.
            putIntIfChanged("PREFS_NUMBER_SHOWED_NOTIFICATIONS_TODAY", getNumberShowedNotificationsToday() + 1)
        }

        /** The day (year * 1000 + day of year) the count of shown notifications belongs to. */
        fun getShownNotificationsDay(): Int = getIntPref("PREFS_SHOWN_NOTIFICATIONS_DAY", 0)

        fun setShownNotificationsDay(day: Int) {
            putIntIfChanged("PREFS_SHOWN_NOTIFICATIONS_DAY", day)
        }

        fun removeNumberShowedNotificationsToday() {
            removeKey("PREFS_NUMBER_SHOWED_NOTIFICATIONS_TODAY")
        }

        fun getAlarmTimeForRunNotificationBackgroundService(defValue: Long = 0L): Long {
            return getLongPref("PREFS_ALARM_TIME_FOR_RUN_NOTIFICATION_BACKGROUND_SERVICE", defValue)
        }

        fun setAlarmTimeForRunNotificationBackgroundService(value: Long) {
            putLongIfChanged("PREFS_ALARM_TIME_FOR_RUN_NOTIFICATION_BACKGROUND_SERVICE", value)
        }

        private fun getTimeLastSuccessAcceleration(): Long =
            prefs().getLong("PREFS_TIME_LAST_SUCCESS_ACCELERATION", 0L)

        fun setTimeLastSuccessAcceleration(time: Long) {
            // Inside this block the receiver is the Editor, so the apply() below is Editor.apply,
            // not the Kotlin scope function. It queues the disk write and updates memory at once.
            prefs().edit().apply {
                putLong("PREFS_TIME_LAST_SUCCESS_ACCELERATION", time)
                apply()
            }
        }

        // Acceleration is allowed again 30 minutes after the last successful one
        fun canMakeAcceleration(): Boolean {
            val lastTime = getTimeLastSuccessAcceleration()
            // lastTime 0 means no acceleration was ever recorded. Example: lastTime 1_000_000
            // allows the next one from 2_800_000.
            return lastTime == 0L || System.currentTimeMillis() >= lastTime + 1800000L
        }

        fun setTimeLaunchAppAfterImplementationNewNotification(value: Long) {
            putLongIfChanged(
                "PREFS_TIME_LAUNCH_APP_AFTER_IMPLEMENTATION_NEW_NOTIFICATION",
                value
            )
        }

        fun getTimeLaunchAppAfterImplementationNewNotification(defValue: Long = 0L): Long {
            return getLongPref(
                "PREFS_TIME_LAUNCH_APP_AFTER_IMPLEMENTATION_NEW_NOTIFICATION",
                defValue
            )
        }

        fun getPlayAnnouncement(): List<String> =
            AppParams.parseOurApps(ourAppsJson())

        fun getPlaceholderApps() =
            """[{"packageApp":"vom.cleanfm","name":"Cleaner + File Manager"}]"""

        private fun ourAppsJson() =
            """["com.belreren","cleaner.antivirus","cleaner.clean.booster","pro.applock"]"""

        private fun putStringIfChangedOther(key: String, value: String?) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                val prev = p.getString(key, null)
                if (prev == value) return
            }
            p.edit {
                putString(key, value)
            }
        }

        fun setOtgPartition(value: String) {
            putStringIfChanged("PREFS_OTG_PARTITION", value)
        }

        /**
         * Non-null because defValue is non-null; see getStringPref.
         */
        fun getOtgPartition(defValue: String): String =
            getStringPref("PREFS_OTG_PARTITION", defValue)!!

        fun setOtgTreeUri(value: String) {
            putStringIfChanged("PREFS_OTG_TREE_URI", value)
        }

        fun getOtgTreeUri(defValue: String): String =
            getStringPref("PREFS_OTG_TREE_URI", defValue)!!

        fun getInternalStoragePath(defValue: String): String =
            getStringPref("PREFS_INTERNAL_STORAGE_PATH", defValue)!!

        fun getStoragePermissionPreviouslyDenied(defValue: Boolean = false) =
            getBooleanPref("PREFS_STORAGE_PERMISSION_PREVIOUSLY_DENIED", defValue)

        fun setStoragePermissionPreviouslyDenied() {
            // Only ever writes true; clearing it takes a direct removal or a putBooleanIfChanged
            // with false.
            putBooleanIfChanged("PREFS_STORAGE_PERMISSION_PREVIOUSLY_DENIED", true)
        }

        fun getSdCardPath(defValue: String): String = getStringPref("PREFS_SD_CARD_PATH", defValue)!!

        fun setSdCardPath(value: String) {
            putStringIfChanged("PREFS_SD_CARD_PATH", value)
        }

        fun getKeepLastModified(defValue: Boolean): Boolean =
            getBooleanPref("PREFS_KEEP_LAST_MODIFIED", defValue)

        fun getServerToken(): String? = prefs().getString("PREFS_SERVER_TOKEN", null)

        fun getTimeExpiredUseFreeVpn(defValue: Long = 0L) =
            getLongPref("PREFS_TIME_EXPIRED_USE_FREE_VPN", defValue)

        fun setTimeExpiredUseFreeVpn(value: Long) {
            putLongIfChanged("PREFS_TIME_EXPIRED_USE_FREE_VPN", value)
        }

        fun removeTimeExpiredUseFreeVpn() {
            removeKey("PREFS_TIME_EXPIRED_USE_FREE_VPN")
        }

        fun getEndingUseFreeVpnTimerWorkTime(defValue: Long = 300000L): Long =
            getLongPref("PREFS_ENDING_USE_FREE_VPN_TIMER_WORK_TIME", defValue)

        fun getCountryLastServerVpn(defValue: String? = null): String? =
            getStringPref("PREFS_COUNTRY_LAST_SERVER_VPN", defValue) ?: defValue

        fun setCountryLastServerVpn(value: String?) {
            // Passing null removes the stored country when one exists.
            putStringIfChanged("PREFS_COUNTRY_LAST_SERVER_VPN", value)
        }

        fun setLastTimeOpenSectionVpn(value: Long = System.currentTimeMillis()) {
            // The default time is taken at each call.
            putLongIfChanged("PREFS_LAST_TIME_OPEN_SECTION_VPN", value)
        }

        fun getLastTimeMakeCooling(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_TIME_MAKE_COOLING", defValue)

        fun setLastTimeMakeCooling(value: Long) {
            putLongIfChanged("PREFS_LAST_TIME_MAKE_COOLING", value)
            // Runs after the write, and apply has already updated memory, so any read of this key
            // from there sees the new time. It runs even when the time was unchanged.
            CoolerAnalyzingTask.onCoolingDone()
        }

        fun setLastTimeAutoShowRatingDialog(time: Long) {
            putLongIfChanged("PREFS_LAST_TIME_AUTO_SHOW_RATING_DIALOG", time)
        }

        fun setCountAutoShowRatingDialog(value: Int) {
            putIntIfChanged("PREFS_COUNT_AUTO_SHOW_RATING_DIALOG", value)
        }

        fun getLastTimeShowRatingDialog(defValue: Long = 0L): Long =
            getLongPref("PREFS_LAST_TIME_SHOW_RATING_DIALOG", defValue)

        fun setLastTimeShowRatingDialog(time: Long) {
            putLongIfChanged("PREFS_LAST_TIME_SHOW_RATING_DIALOG", time)
        }

        fun getLastSessionWhenRating(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_SESSION_WHEN_RATING", defValue)

        fun getLastTimeMakeBatteryOptimization(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_TIME_MAKE_BATTERY_OPTIMIZATION", defValue)

        /**
         * The default time is taken at each call.
         */
        fun setLastTimeMakeBatteryOptimization(value: Long = System.currentTimeMillis()) {
            putLongIfChanged("PREFS_LAST_TIME_MAKE_BATTERY_OPTIMIZATION", value)
            // Same order as setLastTimeMakeCooling. The time is stored first and
            // onOptimizationDone is always called.
            BatteryAnalyzingTask.onOptimizationDone()
        }

        fun setLastTimeScanAllApps(value: Long) {
            putLongIfChanged("PREFS_LAST_TIME_SCAN_ALL_APPS", value)
        }

        fun setLastTimeScanHierarchyFiles(value: Long) {
            putLongIfChanged("PREFS_LAST_TIME_SCAN_HIERARCHY_FILES", value)
        }

        fun removeLastTimeAlarmExpiredUseVpn() = removeKey("PREFS_LAST_TIME_ALARM_EXPIRED_USE_VPN")

        fun getLastHighCpuTemperature(defValue: Float = 0f): Float = getFloatPref("PREFS_LAST_HIGH_CPU_TEMPERATURE", defValue)

        fun setLastHighCpuTemperature(value: Float) {
            putFloatIfChanged("PREFS_LAST_HIGH_CPU_TEMPERATURE", value)
        }

        fun removeCountMakeTrueAction() {
            removeKey("PREFS_COUNT_MAKE_TRUE_ACTION")
        }

        fun setFindNewTrash(value: Set<String>) {
            putStringSetIfChanged("PREFS_FIND_NEW_TRASH", value)
        }

        /**
         * The returned set may be the stored instance. Copy it before changing it, for the reason
         * given in putStringSetIfChanged.
         */
        fun getFindNewTrash(defValue: Set<String> = LinkedHashSet()): Set<String> =
            getStringSetPref("PREFS_FIND_NEW_TRASH", defValue)

        fun setGroupNotificationsHistoryByApp(value: Boolean) {
            putBooleanOnce("PREFS_GROUP_NOTIFICATIONS_HISTORY_BY_APP", value)
        }

        fun getGroupNotificationsHistoryByApp(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_GROUP_NOTIFICATIONS_HISTORY_BY_APP", defValue)

        fun setHideAppsNotifications(value: Boolean) {
            putBooleanOnce("PREFS_HIDE_APPS_NOTIFICATIONS", value)
        }

        fun getHideAppsNotifications(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_HIDE_APPS_NOTIFICATIONS", defValue)

        fun setSaveGroupNotificationsByAppInfo(value: Boolean) {
            putBooleanOnce("PREFS_SAVE_GROUP_NOTIFICATIONS_BY_APP_INFO", value)
        }

        fun getSaveGroupNotificationsByAppInfo(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_SAVE_GROUP_NOTIFICATIONS_BY_APP_INFO", defValue)

        fun setSaveHideNotificationsByAppInfo(value: Boolean) {
            putBooleanOnce("PREFS_SAVE_HIDE_NOTIFICATIONS_BY_APP_INFO", value)
        }

        fun getSaveHideNotificationsByAppInfo(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_SAVE_HIDE_NOTIFICATIONS_BY_APP_INFO", defValue)

        fun setSaveNotificationHistoryInfo(value: Boolean) {
            putBooleanOnce("PREFS_SAVE_NOTIFICATION_HISTORY_INFO", value)
        }

        fun getSaveNotificationHistoryInfo(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_SAVE_NOTIFICATION_HISTORY_INFO", defValue)

        fun setSaveNotificationToHistoryEnable(value: Boolean) {
            putBooleanOnce("PREFS_SAVE_NOTIFICATION_TO_HISTORY_ENABLE", value)
        }

        fun getSaveNotificationToHistoryEnable(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_SAVE_NOTIFICATION_TO_HISTORY_ENABLE", defValue)

        fun setShowSystemApps(value: Boolean) {
            putBooleanOnce("PREFS_SHOW_SYSTEM_APPS", value)
        }

        fun getShowSystemApps(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_SHOW_SYSTEM_APPS", defValue)

        private fun historyKey(fileType: FileType): String =
            when (fileType) {
                FileType.MUSIC -> "ACTION_HISTORY_MUSIC"
                FileType.VIDEO -> "ACTION_HISTORY_VIDEO"
                FileType.PICTURES -> "ACTION_HISTORY_PICTURES"
                FileType.APPS -> "ACTION_HISTORY_APPS"
                FileType.OTHER -> "ACTION_HISTORY_OTHER"
            }

        private fun loadHistory(fileType: FileType): Set<String> {
            val historySet = prefs().getStringSet(historyKey(fileType), emptySet())
            // Both a null and an empty stored set yield a new empty LinkedHashSet. The set from
            // getStringSet is only read and mapped, never changed.
            return if (historySet.isNullOrEmpty()) {
                LinkedHashSet()
            } else {
                historySet
            }
        }

        fun getActionHistory(fileType: FileType): MutableSet<ActionSaveData> {
            // Each stored string must be a JSON object with NAME_KEY, PATH_KEY and DATE_KEY. A
            // missing key or invalid JSON in any one entry makes getString, getLong or the
            // JSONObject constructor throw JSONException, and the whole history read fails.
            return loadHistory(fileType).map { item ->
                val jsonObject = JSONObject(item)
                ActionSaveData(
                    jsonObject.getString("NAME_KEY"),
                    jsonObject.getString("PATH_KEY"),
                    jsonObject.getLong("DATE_KEY")
                )
            }.toMutableSet()
        }

        fun saveAction(actionSaveData: ActionSaveData, fileType: FileType) {
            val actionSaveList = addAction(actionSaveData, fileType)
            // A fresh HashSet is built instead of reusing the set from getStringSet, which must
            // not be modified. Element order is not kept on storage; getActionHistory does not
            // rely on it.
            val set: MutableSet<String> = HashSet()
            // Keep the history bounded by dropping the oldest entry
            if (actionSaveList.size > 1000) {
                val removeElement = actionSaveList.minByOrNull { it.date }
                if (removeElement != null) actionSaveList.remove(removeElement)
            }
            actionSaveList.forEach { actionSave ->
                val jsonObject = JSONObject().apply {
                    put("NAME_KEY", actionSave.name)
                    put("DATE_KEY", actionSave.date)
                    put("PATH_KEY", actionSave.path)
                }
                set.add(jsonObject.toString())
            }
            prefs().edit().apply {
                putStringSet(historyKey(fileType), set)
                apply()
            }
        }

        private fun addAction(
            actionSaveData: ActionSaveData,
            fileType: FileType
        ): MutableSet<ActionSaveData> {
            val actionSaveList = getActionHistory(fileType)
            // add returns false when an equal entry is already in the set. In that case every
            // entry with the same path is replaced by the new actionSaveData. Because all
            // replacements are that one instance, toMutableSet collapses them into a single entry.
            if (!actionSaveList.add(actionSaveData)) {
                return actionSaveList.map { actionSaveDataList ->
                    if (actionSaveDataList.path == actionSaveData.path) actionSaveData else actionSaveDataList
                }.toMutableSet()
            }
            return actionSaveList
        }

        /**
         * The resource is read on each call without an argument, so the default follows the
         * current configuration until a value is stored.
         */
        fun getUseCelsiusScaleTemperatureCpu(defValue: Boolean = Res.getBoolean(R.bool.use_celsius_default)) =
            getBooleanPref("PREFS_USE_CELSIUS_SCALE_TEMPERATURE_CPU", defValue)

        fun removeBadgeCount() {
            prefs().edit().apply {
                remove("PREFS_BADGE_COUNT")
                apply()
            }
        }

        fun getBadgeCount() = prefs().getInt("PREFS_BADGE_COUNT", 0)

        fun setBadgeCount(badgeCount: Int) {
            prefs().edit {
                putInt("PREFS_BADGE_COUNT", badgeCount)
            }
        }

        fun setDropBoxAccessToken(accessToken: String) {
            prefs().edit().apply {
                putString("PREFS_DROP_BOX_ACCESS_TOKEN", accessToken)
                apply()
            }
        }

        /**
         * Non-null because the default "" is non-null; see getStringPref.
         */
        fun getDropBoxAccessToken(): String = prefs().getString("PREFS_DROP_BOX_ACCESS_TOKEN", "")!!

        fun getAccOpen() = 4

        fun getShortDelay(): Long = 3000L

        fun getLongDelay(): Long = 6000L

        fun getSettingsAccessibilityLast(defValue: Int = 1) =
            getIntPref("PREFS_SETTINGS_NEED_SHOW_ACCESSIBILITY_LAST", defValue)

        fun setSettingsAccessibilityLast(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_ACCESSIBILITY_LAST", value)
        }

        fun getSettingsAccessibilityNeverUsed(defValue: Int = 1) =
            getIntPref("PREFS_SETTINGS_NEED_SHOW_ACCESSIBILITY_NEVER_USED", defValue)

        fun setSettingsAccessibilityNeverUsed(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_ACCESSIBILITY_NEVER_USED", value)
        }

        fun getSettingsAccessibilityUnused(defValue: Int = 1) =
            getIntPref("PREFS_SETTINGS_NEED_SHOW_ACCESSIBILITY_UNUSED", defValue)

        fun setSettingsAccessibilityUnused(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_ACCESSIBILITY_UNUSED", value)
        }

        fun getSettingsDownloads(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_DOWNLOADS", defValue)

        fun setSettingsDownloads(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_DOWNLOADS", value)
        }

        fun getSettingsScreenshots(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_SCREENSHOTS", defValue)

        fun setSettingsScreenshots(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_SCREENSHOTS", value)
        }

        fun getSettingsDuplicateFiles(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_DUPLICATE_FILES", defValue)

        fun setSettingsDuplicateFiles(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_DUPLICATE_FILES", value)
        }

        fun getSettingsLargestFiles(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_LARGEST_FILES", defValue)

        fun setSettingsLargestFiles(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_LARGEST_FILES", value)
        }

        fun getSettingsHiddenCache(defValue: Int = 1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_HIDDEN_CACHE", defValue)

        fun setSettingsHiddenCache(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_HIDDEN_CACHE", value)
        }

        fun getSettingsClearApk(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_CLEAR_APK", defValue)

        fun setSettingsClearApk(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_CLEAR_APK", value)
        }

        fun getSettingsThumbnails(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_THUMBNAILS", defValue)

        fun setSettingsThumbnails(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_THUMBNAILS", value)
        }

        fun getSettingsAppData(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_APP_DATA", defValue)

        fun setSettingsAppData(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_APP_DATA", value)
        }

        fun getSettingsUnusedApps(defValue: Int = -1) = getIntPref(
            "PREFS_SETTINGS_NEED_SHOW_UNUSED_APPS", defValue)

        fun setSettingsUnusedApps(value: Int) {
            putIntIfChanged("PREFS_SETTINGS_NEED_SHOW_UNUSED_APPS", value)
        }

        fun isTutorialDrawerMenuNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_DRAWER_MENU", true)
        }

        fun commitTutorialDrawerMenu() {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_DRAWER_MENU", false)
                apply()
            }
        }

        fun isTutorialBlockNotificationInDrawerMenuNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_BLOCK_NOTIFICATION_IN_DRAWER_MENU", true)
        }

        fun commitTutorialBlockNotificationInDrawerMenu() {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_BLOCK_NOTIFICATION_IN_DRAWER_MENU", false)
                apply()
            }
        }

        fun isTutorialVpnInDrawerMenuNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_VPN_IN_DRAWER_MENU", true)
        }

        fun commitTutorialVpnInDrawerMenu() {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_VPN_IN_DRAWER_MENU", false)
                apply()
            }
        }

        fun isTutorialWallpaperDetailNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_WALLPAPER_DETAIL", true)
        }

        fun commitTutorialWallpaperDetail() {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_WALLPAPER_DETAIL", false)
                apply()
            }
        }

        fun isTutorialWallpaperInDrawerMenuNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_WALLPAPER_IN_DRAWER_MENU", true)
        }

        fun commitTutorialWallpaperInDrawerMenu() {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_WALLPAPER_IN_DRAWER_MENU", false)
                apply()
            }
        }

        fun isTutorialWallpaperInstallNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_WALLPAPER_INSTALL", true)
        }

        fun commitTutorialWallpaperInstall() {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_WALLPAPER_INSTALL", false)
                apply()
            }
        }

        fun isTutorialWallpaperMainNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_WALLPAPER_MAIN", true)
        }

        fun commitTutorialWallpaperMain() {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_WALLPAPER_MAIN", false)
                apply()
            }
        }

        fun isTutorialWallpaperMainFromMenuNeedShow(): Boolean {
            return prefs().getBoolean("PREFS_TUTORIAL_WALLPAPER_MAIN_FROM_MENU", true)
        }

        fun setTutorialWallpaperMainFromMenu(wasShowing: Boolean = false) {
            // wasShowing is stored directly under the "need show" key. The default false hides the
            // tutorial, and true shows it again.
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_WALLPAPER_MAIN_FROM_MENU", wasShowing)
                apply()
            }
        }

        fun getNeedShowTutorialMemoryCleanDetail(defValue: Boolean = true): Boolean =
            getBooleanPref("PREFS_NEED_SHOW_TUTORIAL_MEMORY_CLEAN_DETAIL", defValue)

        fun setNeedShowTutorialMemoryCleanDetail(value: Boolean = false) {
            // The default false means a call with no argument marks the tutorial as shown.
            putBooleanIfChanged("PREFS_NEED_SHOW_TUTORIAL_MEMORY_CLEAN_DETAIL", value)
        }

        fun setPermissionsRequestRationale(state: Boolean) {
            prefs().edit().apply {
                putBoolean("PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE", state)
                apply()
            }
        }

        fun getPermissionsRequestRationale(): Boolean {
            // With nothing stored this returns false.
            return prefs().getBoolean("PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE", false)
        }

        fun setSmartBatteryOptimization(value: Boolean) {
            putBooleanOnce("PREFS_SMART_BATTERY_OPTIMIZATION_ENABLE", value)
        }

        fun getSmartBatteryOptimizationEnable(defValue: Boolean = false): Boolean = getBooleanPref(
            "PREFS_SMART_BATTERY_OPTIMIZATION_ENABLE",
            defValue
        )

        fun setSmartCooling(value: Boolean) {
            putBooleanOnce("PREFS_SMART_COOLING_ENABLE", value)
        }

        fun getSmartCoolingEnable(defValue: Boolean = false): Boolean = getBooleanPref(
            "PREFS_SMART_COOLING_ENABLE",
            defValue
        )

        fun setHasNavigationBar(hasNavBar: Boolean) {
            prefs().edit {
                putBoolean("PREFS_HAS_NAVIGATION_BAR", hasNavBar)
            }
        }

        @SuppressLint("ApplySharedPref")
        fun setFirebaseToken(token: String) {
            prefs().edit().apply {
                putString("PREFS_FIREBASE_TOKEN", token)
                apply()
            }
        }

        fun removeAccountData() {
            // All account keys are removed in one editor, so a reader never sees only some of them
            // gone.
            prefs().edit().apply {
                remove("PREFS_ACCOUNT_ID")
                remove("PREFS_SERVER_TOKEN")
                remove("PREFS_ACCOUNT_EMAIL")
                remove("PREFS_ACCOUNT_AVATAR")
                remove("PREFS_ACCOUNT_NAME")
                remove("PREFS_ACCOUNT_LANGUAGE_CODE")
                remove("PREFS_ACCOUNT_TIME_ZONE")
                remove("PREFS_ACCOUNT_VPN_PLAN_OFFER_ID")
                remove("PREFS_ACCOUNT_VPN_PLAN_EXP_TIME")
                apply()
            }
        }

        fun getUniqueGeneratedId(): String {
            // The first call creates a random UUID and stores it. apply updates memory at once, so
            // later calls in the same process return that id. The id survives until the
            // preferences file is cleared.
            var id = getStringPref("PREFS_UNIQUE_GENERATED_ID", null)
            if (id == null) {
                id = UUID.randomUUID().toString()
                // The key is absent at this point, so putStringIfChanged always writes here.
                putStringIfChanged("PREFS_UNIQUE_GENERATED_ID", id)
            }
            return id
        }

        fun getUniqueId(defValue: String? = null): String? =
            getStringPref("PREFS_UNIQUE_ID", defValue) ?: defValue

        /**
         * Android forbids changing the set returned by getStringSet. Copy it before editing, then
         * pass the copy to setListAlreadyOpenedItems. The !! holds because the default is
         * non-null.
         */
        fun getListAlreadyOpenedItems(): Set<String> =
            prefs().getStringSet("PREFS_LIST_ALREADY_OPENED_ITEMS", LinkedHashSet())!!

        fun setListAlreadyOpenedItems(set: Set<String>) {
            prefs().edit {
                putStringSet("PREFS_LIST_ALREADY_OPENED_ITEMS", set)
            }
        }

        /**
         * Same rule as getListAlreadyOpenedItems: copy the set before changing it.
         */
        fun getListTempSavedZipFiles(): Set<String> =
            prefs().getStringSet("PREFS_LIST_TEMP_SAVED_ZIP_FILES", LinkedHashSet())!!

        fun setListTempSavedZipFiles(set: Set<String>) {
            prefs().edit {
                putStringSet("PREFS_LIST_TEMP_SAVED_ZIP_FILES", set)
            }
        }

        // Returns the channel id with its current version suffix, if any
        fun getNotificationChannelId(channelId: String): String {
            // Example: with nothing stored, "alerts" returns "alerts". After one
            // updateNotificationChannelId("alerts") it returns "alerts_1", and after a second
            // update it returns "alerts_2".
            val version = getIntPref("PREFS_$channelId", 0)
            return if (version > 0) "${channelId}_$version" else channelId
        }

        // Bumps the channel version and returns the new versioned channel id
        fun updateNotificationChannelId(channelId: String): String {
            // The counter shares the file's key space. A channelId of "SESSION_NUMBER" would read
            // and bump "PREFS_SESSION_NUMBER", and getInt would throw ClassCastException on that
            // Long value.
            val key = "PREFS_$channelId"
            val version = getIntPref(key, 0) + 1
            // Always writes, since version is one more than the stored value.
            putIntIfChanged(key, version)
            return "${channelId}_$version"
        }

        private fun removeKey(key: String) {
            // Removing an absent key would still start an editor and a write, so the call returns
            // early.
            if (!prefs().contains(key)) {
                return
            }
            val p = prefs()
            p.edit {
                remove(key)
            }
        }

        private fun putIntIfChanged(key: String, value: Int) {
            val p = prefs()
            val contains = p.contains(key)
            // The contains check has to come before the comparison, because getInt returns 0 for
            // an absent key. Without it, a first write of 0 would look unchanged and be skipped.
            // For example, setLastIndexNotificationButton(0) would then leave the key absent, and
            // getLastNotificationButtonIndex would return null instead of 0.
            if (contains) {
                val prev = p.getInt(key, 0)
                if (prev == value) return
            }
            p.edit {
                putInt(key, value)
            }
        }

        /**
         * getInt throws ClassCastException if the key was stored as another type. Each key must
         * keep a single type across all of its setters.
         */
        private fun getIntPref(key: String, default: Int): Int = prefs().getInt(key, default)

        private fun putLongIfChanged(key: String, value: Long) {
            val p = prefs()
            val contains = p.contains(key)
            // Same ordering as putIntIfChanged. getLong returns 0 when the key is absent, so
            // without contains a first write of 0L would be dropped and getters with another
            // default would keep returning that default.
            if (contains) {
                val prev = p.getLong(key, 0)
                if (prev == value) return
            }
            p.edit {
                putLong(key, value)
            }
        }

        /**
         * Same type rule as getIntPref. A key written with putInt cannot be read here.
         */
        private fun getLongPref(key: String, default: Long): Long = prefs().getLong(key, default)

        private fun putFloatIfChanged(key: String, value: Float) {
            val p = prefs()
            val contains = p.contains(key)
            // Same ordering as putIntIfChanged. A first write of 0f must not be mistaken for the
            // absent-key fallback.
            if (contains) {
                val prev = p.getFloat(key, 0f)
                // This is IEEE comparison. NaN never equals itself, so storing NaN always rewrites
                // the key. 0f and -0f compare equal, so one never replaces the other.
                if (prev == value) return
            }
            p.edit {
                putFloat(key, value)
            }
        }

        private fun getFloatPref(key: String, default: Float): Float = prefs().getFloat(key, default)

        /**
         * Returns null only when default is null and the key is absent. putString with null
         * removes the key, so a non-null default always gives a non-null result. The !! on the
         * getters below relies on this.
         */
        private fun getStringPref(key: String, default: String?): String? = prefs().getString(key, default)

        private fun putStringIfChanged(key: String, value: String?) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                val prev = p.getString(key, null)
                if (prev == value) return
            }
            // A null value on an existing key removes it. Its previous non-null value differs from
            // null, so this line is reached.
            p.edit {
                putString(key, value)
            }
        }

        private fun getStringSetPref(key: String, default: Set<String>): Set<String> {
            // The elvis only matters for the nullable platform type. With a non-null default,
            // getStringSet returns a non-null set.
            return prefs().getStringSet(key, default) ?: default
        }

        /**
         * Compares by set contents. Pass a new set every time. If a caller changes the set
         * returned by getFindNewTrash and passes that same instance back, prev and value are one
         * object, so the check returns early and nothing is written.
         */
        private fun putStringSetIfChanged(key: String, value: Set<String>) {
            val p = prefs()
            val prev = p.getStringSet(key, null)
            if (prev != null) {
                if (prev == value) return
            }
            p.edit {
                putStringSet(key, value)
            }
        }

        fun putBooleanOnce(key: String, value: Boolean) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                // Writes whenever the stored value differs, not only on the first call. The body
                // matches putBooleanIfChanged. The !value default is never used, because contains
                // has already been checked.
                val prev = p.getBoolean(key, !value)
                if (prev == value) return
            }
            p.edit {
                putBoolean(key, value)
            }
        }

        fun getBooleanPref(key: String, default: Boolean): Boolean =
            prefs().getBoolean(key, default)

        fun setNotNeedShowAgain(pref: String, need: Boolean) {
            putBooleanIfChanged(notNeedShowAgainKey(pref), need)
        }

        fun isNotNeedShowAgain(pref: String, defaultValue: Boolean = true): Boolean {
            // With nothing stored this returns true unless the caller passes another default.
            return getBooleanPref(notNeedShowAgainKey(pref), defaultValue)
        }

        /**
         * Example: pref "RATE" maps to "RATE_NOT_NEED_SHOW_AGAIN". Any pref ending in that suffix
         * can collide with another pref's key.
         */
        private fun notNeedShowAgainKey(pref: String) = "${pref}_NOT_NEED_SHOW_AGAIN"

        fun getCountShow(pref: String): Int {
            return getIntPref(countShowKey(pref), 0)
        }

        fun setCountShow(pref: String, count: Int) {
            putIntIfChanged(countShowKey(pref), count)
        }

        /**
         * Example: pref "RATE" maps to "RATE_COUNT_SHOW". With nothing stored, getCountShow
         * returns 0.
         */
        private fun countShowKey(pref: String) = "${pref}_COUNT_SHOW"

        /**
         * Created when Static is first used. Every memory-size setter calls m on it after its
         * writes.
         */
        val liveData = MutableLiveData<Long>()
    }
}
