/*
 * Stores the app's settings, counters, timestamps and cached server data in one private
 * SharedPreferences file, and exposes them through a single companion object. Values are read and
 * written through prefs(), and most writers go through the put…IfChanged helpers, which skip the
 * disk write when the stored value already matches. Some setters do more than write. The size
 * setters post to liveData, which drives the totalSizeMemoryForClear aggregate, the panel setters
 * ask SmartControlPanelNotificationManager to redraw, and the cooling and battery setters reset
 * their analyzing tasks. Server configuration is kept as Gson JSON and parsed anew on each read,
 * with defaults when it is missing or unreadable. Many later members only forward to an earlier
 * accessor, so two names often read and write the same key.
 */
package code.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import code.data.ActionSaveData
import code.data.FileType
import code.data.TrueAction
import code.jobs.task.battery.BatteryAnalyzingTask
import code.jobs.task.cooler.CoolerAnalyzingTask
import code.network.api.Account
import code.network.api.AppParams
import code.network.api.GoogleAd
import code.network.api.GoogleAds
import code.network.api.NotificationsConfig
import code.network.api.Rating
import code.network.api.RetentionNotification
import code.network.api.Update
import code.utils.interfaces.ITagImpl
import code.utils.managers.LocalNotificationManager
import code.utils.managers.SessionManager
import code.utils.managers.SmartControlPanelNotificationManager
import code.utils.managers.SmartControlPanelNotificationManager.Static.RequesterUpdatePanelNotification
import code.utils.tools.Tools

import com.belreren.R
import com.google.gson.Gson

import java.util.UUID

import org.json.JSONObject

/**
 * The class holds no instance state. Every member lives in the companion, so callers reach it as
 * Preferences.someMethod() or through Preferences.app.
 */
class Preferences {

    /**
     * The companion keeps no cached copies of stored values. Its only own state is the two
     * MutableLiveData fields and the lazy totalSizeMemoryForClear, so each read goes back to the
     * preferences file.
     */
    companion object Static : ITagImpl {

        /**
         * The file is looked up through the application context on every call instead of being
         * cached in a field. MODE_PRIVATE limits it to this app. Within one process the platform
         * hands back the same SharedPreferences instance for one name, so a write made through one
         * call is visible to the next.
         */
        private fun prefs(): SharedPreferences =
            Res.getAppContext().getSharedPreferences("com.belreren.PREFS_NAME", Context.MODE_PRIVATE)

        /**
         * The write is skipped when the key exists with the same value. The !value default matters
         * only if getBoolean finds no entry, because it then differs from value and forces the
         * write. An absent key is always written, so a call with the default value still creates
         * the entry.
         */
        fun putBooleanIfChanged(key: String, value: Boolean) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                val prev = p.getBoolean(key, !value)
                if (prev == value) return
            }
            // The core-ktx edit block ends with apply(). The change is visible in memory at once
            // and reaches disk asynchronously.
            p.edit {
                putBoolean(key, value)
            }
        }


        //Notification
        private fun notificationKey(notificationId: String) = "NOTIFICATION_$notificationId"

        /**
         * Only the enum's numeric code is stored, so a saved value reads back correctly only while
         * the ViewNotificationType codes stay the same.
         */
        fun setLastIndexTypeViewNotification(value: LocalNotificationManager.Static.ViewNotificationType) {
            putIntIfChanged("PREFS_LAST_INDEX_TYPE_VIEW_NOTIFICATION", value.code)
        }

        /**
         * A stored negative code maps to null, and so does the -1 default when nothing was saved.
         * Any other code goes through ViewNotificationType.ofInt, so callers get null rather than
         * an invalid type.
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

        /**
         * As with the view type, a negative stored or default index gives null. A caller therefore
         * cannot tell an index that was never saved from a stored negative one.
         */
        fun getLastNotificationButtonIndex(defValue: Int = -1): Int? {
            return getIntPref("PREFS_LAST_INDEX_NOTIFICATION_BUTTON", defValue).let { index ->
                if (index >= 0) {
                    index
                } else {
                    null
                }
            }
        }

        /**
         * Keys are built per notification. The name "battery" gives
         * PREFS_LAST_NOTIFICATION_TEXT_NOTIFICATION_battery, so each notification keeps its own
         * last text.
         */
        fun setNotificationText(notificationName: String, text: String) {
            putStringIfChanged("PREFS_LAST_NOTIFICATION_TEXT_${notificationKey(notificationName)}", text)
        }

        /**
         * Null covers both a missing key and an empty stored string. The default is "", and any
         * empty result is mapped to null, so callers only ever see non-empty text or null.
         */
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
         * The default argument is evaluated on each call, so leaving out time stamps the current
         * moment. getLastTimeMadeAction reads the same key and returns 0 when nothing was saved.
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

        /**
         * This uses a different key prefix from setLastTimeMadeAction, so a notification's show
         * time and its action time are tracked independently. Example: "battery" is stored under
         * PREFS_LAST_TIME_SHOW_NOTIFICATION_battery.
         */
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

        /**
         * Only the flag is written here. Unlike the per-item panel setters below, no redraw of the
         * panel is requested.
         */
        fun setPanelNotificationEnable(value: Boolean) {
            putBooleanIfChanged("PREFS_PANEL_NOTIFICATION_ENABLE", value)
        }

        fun getPanelNotificationEnable(defValue: Boolean = false): Boolean =
            getBooleanPref("PREFS_PANEL_NOTIFICATION_ENABLE", defValue)

        /**
         * The write is unconditional, unlike the IfChanged helpers. Because the getter's default
         * is true, the notification stays on until this stores false.
         */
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

        /**
         * The flag is written first, then the panel notification is asked to redraw. The redraw
         * request is sent even when the stored value was already equal, because the write helper
         * returns without telling the caller.
         */
        fun setShowNotificationBlockerOnPanel(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_NOTIFICATION_BLOCKER_ON_PANEL_NOTIFICATION", value)
            SmartControlPanelNotificationManager.updatePanel(RequesterUpdatePanelNotification.SETTING_SHOW_NOTIFICATION_BLOCKER)
        }

        fun getShowNotificationBlockerOnPanel(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_NOTIFICATION_BLOCKER_ON_PANEL_NOTIFICATION",
                defValue
            )

        /**
         * The same write-then-redraw order is used here, so the new value is already stored by the
         * time the redraw request goes out.
         */
        fun setShowClearMemoryOnPanelNotification(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_CLEAR_MEMORY_ON_PANEL_NOTIFICATION", value)
            SmartControlPanelNotificationManager.updatePanel(RequesterUpdatePanelNotification.SETTING_SHOW_CLEAR_MEMORY)
        }

        fun getShowClearMemoryOnPanelNotification(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_CLEAR_MEMORY_ON_PANEL_NOTIFICATION",
                defValue
            )

        fun setShowFilesManagerOnPanelNotification(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_FILES_MANAGER_ON_PANEL_NOTIFICATION", value)
            SmartControlPanelNotificationManager.updatePanel(RequesterUpdatePanelNotification.SETTING_SHOW_NOTIFICATION_BLOCKER)
        }

        fun getShowFilesManagerOnPanelNotification(defValue: Boolean = true): Boolean =
            getBooleanPref(
                "PREFS_SHOW_FILES_MANAGER_ON_PANEL_NOTIFICATION",
                defValue
            )

        /**
         * This follows the same pattern for the VPN item. The getter defaults to true, so the item
         * counts as shown until false is stored here.
         */
        fun setShowVpnOnPanelNotification(value: Boolean) {
            putBooleanIfChanged("PREFS_SHOW_VPN_ON_PANEL_NOTIFICATION", value)
            SmartControlPanelNotificationManager.updatePanel(RequesterUpdatePanelNotification.SETTING_SHOW_VPN)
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

        /**
         * This writes directly through edit, so even an unchanged value causes a write. The getter
         * treats a missing key as true.
         */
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

        /**
         * putBooleanOnce writes whenever the key is absent or holds a different value, so a later
         * call can still change the flag. isNotificationPermissionDenied and
         * setNotificationPermissionDenied below use the same key.
         */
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

        /**
         * Returns 0 when no version was recorded yet. getOldVersion and setOldVersion below read
         * and write this same key.
         */
        fun getLastRanVersionCode(defValue: Int = 0): Int = getIntPref("PREFS_LAST_RAN_VERSION_CODE", defValue)

        fun setLastRanVersionCode(value: Int) {
            putIntIfChanged("PREFS_LAST_RAN_VERSION_CODE", value)
        }

        /**
         * This is stored under its own key, separate from setLastRanVersionCode, so the previous
         * and the current version can be kept side by side.
         */
        fun setPreviousRanVersionCode(value: Int) {
            putIntIfChanged("PREFS_PREVIOUS_RAN_VERSION_CODE", value)
        }

        /**
         * This uses a plain edit instead of putLongIfChanged, so each call writes even when the
         * time did not change.
         */
        fun setLastTimeInApp(time: Long) {
            val p = prefs()
            p.edit {
                putLong("PREFS_LAST_TIME_IN_APP", time)
            }
        }

        fun getLastTimeInApp(): Long = prefs().getLong("PREFS_LAST_TIME_IN_APP", 0)

        /**
         * The raw section number is stored. The remapping of retired sections happens only on read
         * in getDefaultSection, so an old value stays in the file.
         */
        fun setDefaultSection(sectionNumber: Int) {
            val p = prefs()
            p.edit {
                putInt("PREFS_GET_DEFAULT_SECTION", sectionNumber)
            }
        }

        // Sections 19..22 are no longer offered as default and fall back to 24
        fun getDefaultSection(): Int {
            // 24 is also what a missing key returns. Example: a stored 21 reads as 24, while a
            // stored 7 reads as 7.
            val section = prefs().getInt("PREFS_GET_DEFAULT_SECTION", 24)
            return when (section) {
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

        /**
         * Returns 0 when no language was chosen. languageId and saveLanguageId below are other
         * names for this key.
         */
        fun getDefaultLanguage(): Int = prefs().getInt("PREFS_GET_DEFAULT_LANGUAGE", 0)

        fun setLastCodeBackgroundNotification(value: Int) {
            putIntIfChanged("PREFS_LAST_CODE_BACKGROUND_NOTIFICATION", value)
        }

        /**
         * A negative stored code, or the -1 default, gives null. Any code of 0 or more is returned
         * as stored.
         */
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

        /**
         * The stored value is the enum name written by setRecommendedAction. A missing key yields
         * "", and the elvis makes sure the result is never null.
         */
        fun getLastRecommendedAction(): String =
            getStringPref("PREFS_LAST_RECOMMENDED_ACTION", "") ?: ""

        fun setRecommendedAction(type: TrueAction.Companion.Type) {
            // Only the enum's name is stored. Reading it back into a type is left to callers,
            // which must match it against TrueAction type names.
            putStringIfChangedOther("PREFS_LAST_RECOMMENDED_ACTION", type.name)
        }

        /**
         * A read-only view of the stored counter. It starts at 0 and changes only through
         * incrementSessionNumber.
         */
        val sessionNumber: Long
            get() {
                return getLongPref("PREFS_SESSION_NUMBER", 0L)
            }

        /**
         * The next number is built from SessionManager.getSessionNumber() rather than from
         * sessionNumber. It is then logged and stored, and only after that is the increment time
         * stamped. Example: if SessionManager reports 4, PREFS_SESSION_NUMBER becomes 5.
         */
        fun incrementSessionNumber() {
            val number = SessionManager.getSessionNumber() + 1L
            Tools.log(TAG, "Session number: $number")
            putLongIfChanged("PREFS_SESSION_NUMBER", number)
            setTimeLastIncrementSessionNumber(System.currentTimeMillis())
        }

        private fun setTimeLastIncrementSessionNumber(value: Long) {
            putLongIfChanged("PREFS_TIME_LAST_INCREMENT_SESSION_NUMBER", value)
        }

        /**
         * Returns the default of 0 until incrementSessionNumber has run at least once.
         */
        fun getTimeLastIncrementSessionNumber(defValue: Long = 0L): Long =
            getLongPref("PREFS_TIME_LAST_INCREMENT_SESSION_NUMBER", defValue)

        //Memory
        fun setMemorySizeClearApks(value: Long) {
            // The size is written first, then its calculation time, and only then is liveData
            // notified. Anything reacting to the signal therefore finds the new size already
            // stored.
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_APK_FILES", value)
            // The calculation time changes on every call, so it is rewritten even when the size is
            // unchanged. liveData.postValue is then called every time as well.
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_APK_FILES", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
        }

        /**
         * Returns defValue when the size was never measured or has been removed.
         */
        fun getMemorySizeClearApks(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_APK_FILES", defValue)
        }

        /**
         * The posted value is Tools.getCurrentTime(), not the size. The mediator in
         * totalSizeMemoryForClear ignores what is posted and recomputes the total from storage.
         */
        fun setMemorySizeClearVisibleCache(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_VISIBLE_CACHE", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_VISIBLE_CACHE", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
        }

        fun getMemorySizeClearVisibleCache(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_VISIBLE_CACHE", defValue)
        }

        /**
         * Only the size is removed. Its calculation time key stays, and nothing is posted to
         * liveData, so this call alone does not refresh the aggregate total.
         */
        fun removeMemorySizeClearVisibleCache() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_VISIBLE_CACHE")
        }

        fun setMemorySizeClearHiddenCache(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_HIDDEN_CACHE", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_HIDDEN_CACHE", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
        }

        fun getMemorySizeClearHiddenCache(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_HIDDEN_CACHE", defValue)
        }

        /**
         * As with visible cache, removal leaves the calculation time in place. The getter then
         * returns its default of 0 until a new size is set.
         */
        fun removeMemorySizeClearHiddenCache() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_HIDDEN_CACHE")
        }

        fun setMemorySizeClearScreenshots(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_SCREENSHOTS", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_SCREENSHOTS", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
        }

        fun getMemorySizeClearScreenshots(defValue: Long = 0L): Long {
            return getLongPref("PREFS_MEMORY_SIZE_CLEAR_SCREENSHOTS", defValue)
        }

        fun removeMemorySizeClearScreenshots() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_SCREENSHOTS")
        }

        /**
         * This follows the same order as the other size setters: size, then calculation time, then
         * the liveData signal.
         */
        fun setMemorySizeClearDuplicateFiles(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_DUPLICATE_FILES", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_DUPLICATE_FILES", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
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
            liveData.postValue(Tools.getCurrentTime())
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

        /**
         * putIntIfChanged skips the write when the count is unchanged. A missing key reads as 0.
         */
        fun setCountAppsAvailableForAcceleration(value: Int) {
            putIntIfChanged("PREFS_COUNT_APPS_AVAILABLE_FOR_ACCELERATION", value)
        }

        fun getCountAppsAvailableForBatteryOptimization(defValue: Long = 0L): Long {
            return getLongPref("PREFS_COUNT_APPS_AVAILABLE_FOR_BATTERY_OPTIMIZATION", defValue)
        }

        /**
         * The count is stored as a Long. writeBatteryScanCount below widens an Int before calling
         * this.
         */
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

        /**
         * The downloads size joins the same signal path, so a change here also refreshes
         * totalSizeMemoryForClear while it is observed.
         */
        fun setMemorySizeClearDownloads(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_DOWNLOADS", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_DOWNLOADS", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
        }

        fun removeMemorySizeClearApksData() {
            removeKey("PREFS_MEMORY_SIZE_CLEAR_APPS_DATA")
        }

        fun getMemorySizeClearApksData(defValue: Long = 0L): Long =
            getLongPref("PREFS_MEMORY_SIZE_CLEAR_APPS_DATA", defValue)

        fun setMemorySizeClearApksData(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_APPS_DATA", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_APPS_DATA", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
        }

        fun getMemorySizeClearUnusedApps(defValue: Long = 0L): Long =
            getLongPref("PREFS_MEMORY_SIZE_CLEAR_UNUSED_APPS", defValue)

        fun setMemorySizeClearUnusedApps(value: Long) {
            putLongIfChanged("PREFS_MEMORY_SIZE_CLEAR_UNUSED_APPS", value)
            putLongIfChanged("PREFS_LAST_TIME_CALCULATION_MEMORY_SIZE_CLEAR_UNUSED_APPS", System.currentTimeMillis())
            liveData.postValue(Tools.getCurrentTime())
        }

        fun getLastLastTimeShowAppDataInfoDialog(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_LAST_TIME_SHOW_APP_DATA_INFO_DIALOG", defValue)

        /**
         * Stores the time the info dialog was last shown. A missing key reads as 0, which callers
         * can take as never shown.
         */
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

        /**
         * Reads the count and writes count + 1, so a stored 2 becomes 3. The count goes back to 0
         * only when removeNumberShowedNotificationsToday deletes the key.
         */
        fun increaseNumberShowedNotificationsToday() {
            putIntIfChanged("PREFS_NUMBER_SHOWED_NOTIFICATIONS_TODAY", getNumberShowedNotificationsToday() + 1)
        }

        /** The day (year * 1000 + day of year) the count of shown notifications belongs to. */
        fun getShownNotificationsDay(): Int = getIntPref("PREFS_SHOWN_NOTIFICATIONS_DAY", 0)

        /**
         * The day is stored as given. Changing the day here does not reset the shown count; the
         * caller has to remove it separately.
         */
        fun setShownNotificationsDay(day: Int) {
            putIntIfChanged("PREFS_SHOWN_NOTIFICATIONS_DAY", day)
        }

        fun removeNumberShowedNotificationsToday() {
            removeKey("PREFS_NUMBER_SHOWED_NOTIFICATIONS_TODAY")
        }

        /**
         * Returns 0 when no alarm time was stored.
         */
        fun getAlarmTimeForRunNotificationBackgroundService(defValue: Long = 0L): Long {
            return getLongPref("PREFS_ALARM_TIME_FOR_RUN_NOTIFICATION_BACKGROUND_SERVICE", defValue)
        }

        fun setAlarmTimeForRunNotificationBackgroundService(value: Long) {
            putLongIfChanged("PREFS_ALARM_TIME_FOR_RUN_NOTIFICATION_BACKGROUND_SERVICE", value)
        }

        /**
         * A missing key reads as 0, which canMakeAcceleration treats as no successful acceleration
         * yet.
         */
        private fun getTimeLastSuccessAcceleration(): Long =
            prefs().getLong("PREFS_TIME_LAST_SUCCESS_ACCELERATION", 0L)

        fun setTimeLastSuccessAcceleration(time: Long) {
            // Inside Kotlin's apply block, the bare apply() resolves to Editor.apply(), which
            // commits the change. Without that call the edit would never be saved.
            prefs().edit().apply {
                putLong("PREFS_TIME_LAST_SUCCESS_ACCELERATION", time)
                apply()
            }
        }

        // Acceleration is allowed again 30 minutes after the last successful one
        fun canMakeAcceleration(): Boolean {
            // Example: a last success at 1,000,000 ms allows the next one from 2,800,000 ms
            // onward. A stored 0 means no success was recorded, so acceleration is allowed at
            // once.
            val lastTime = getTimeLastSuccessAcceleration()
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

        /**
         * Parses a fixed JSON array through AppParams.parseOurApps. It does not read the server
         * list that getOurAppsPackageNames uses.
         */
        fun getPlayAnnouncement(): List<String> =
            AppParams.parseOurApps(ourAppsJson())

        fun getPlaceholderApps() =
            """[{"packageApp":"vom.cleanfm","name":"Cleaner + File Manager"}]"""

        private fun ourAppsJson() =
            """["com.belreren","cleaner.antivirus","cleaner.clean.booster","pro.applock"]"""

        /**
         * This uses the same contains-then-compare rule as putStringIfChanged. In this object only
         * setRecommendedAction calls it.
         */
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
         * The !! holds for two reasons. getString returns the non-null default for a missing key,
         * and a stored string can't be null, because putString with null removes the key.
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
            // Only true can be stored through this method. setStoragePermissionDenied and
            // onStorageGranted below also write false to the same key.
            putBooleanIfChanged("PREFS_STORAGE_PERMISSION_PREVIOUSLY_DENIED", true)
        }

        fun getSdCardPath(defValue: String): String = getStringPref("PREFS_SD_CARD_PATH", defValue)!!

        fun setSdCardPath(value: String) {
            putStringIfChanged("PREFS_SD_CARD_PATH", value)
        }

        fun getKeepLastModified(defValue: Boolean): Boolean =
            getBooleanPref("PREFS_KEEP_LAST_MODIFIED", defValue)

        /**
         * Returns null when no server token was saved. removeAccountData clears this key.
         */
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

        /**
         * The result is null only when defValue is null and no country is stored.
         */
        fun getCountryLastServerVpn(defValue: String? = null): String? =
            getStringPref("PREFS_COUNTRY_LAST_SERVER_VPN", defValue) ?: defValue

        /**
         * Passing null removes the stored country, because putString with null acts as a remove.
         * If the key is already absent, the call still applies an edit.
         */
        fun setCountryLastServerVpn(value: String?) {
            putStringIfChanged("PREFS_COUNTRY_LAST_SERVER_VPN", value)
        }

        fun setLastTimeOpenSectionVpn(value: Long = System.currentTimeMillis()) {
            putLongIfChanged("PREFS_LAST_TIME_OPEN_SECTION_VPN", value)
        }

        fun getLastTimeMakeCooling(defValue: Long = 0L) =
            getLongPref("PREFS_LAST_TIME_MAKE_COOLING", defValue)

        /**
         * The time is stored first, then CoolerAnalyzingTask is reset. The reset runs on every
         * call, even when the time was unchanged.
         */
        fun setLastTimeMakeCooling(value: Long) {
            putLongIfChanged("PREFS_LAST_TIME_MAKE_COOLING", value)
            CoolerAnalyzingTask.reset()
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
         * The time defaults to now. After the write, BatteryAnalyzingTask.resetPendingCount runs
         * on every call, whether or not the time changed.
         */
        fun setLastTimeMakeBatteryOptimization(value: Long = System.currentTimeMillis()) {
            putLongIfChanged("PREFS_LAST_TIME_MAKE_BATTERY_OPTIMIZATION", value)
            BatteryAnalyzingTask.resetPendingCount()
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

        /**
         * Set equality compares contents, so a set with the same strings in a different order is
         * not rewritten.
         */
        fun setFindNewTrash(value: Set<String>) {
            putStringSetIfChanged("PREFS_FIND_NEW_TRASH", value)
        }

        /**
         * The returned set comes straight from SharedPreferences. Callers should copy it before
         * changing it, since the platform expects returned sets to stay unmodified.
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

        /**
         * The when is an expression over FileType, so a new FileType value will not compile until
         * it gets a key here.
         */
        private fun historyKey(fileType: FileType): String =
            when (fileType) {
                FileType.MUSIC -> "ACTION_HISTORY_MUSIC"
                FileType.VIDEO -> "ACTION_HISTORY_VIDEO"
                FileType.PICTURES -> "ACTION_HISTORY_PICTURES"
                FileType.APPS -> "ACTION_HISTORY_APPS"
                FileType.OTHER -> "ACTION_HISTORY_OTHER"
            }

        /**
         * getStringSet is given an empty default, and both null and empty results become a fresh
         * LinkedHashSet. Callers never receive null.
         */
        private fun loadHistory(fileType: FileType): Set<String> {
            val historySet = prefs().getStringSet(historyKey(fileType), emptySet())
            return if (historySet.isNullOrEmpty()) {
                LinkedHashSet()
            } else {
                historySet
            }
        }

        /**
         * Each entry is a JSON object with NAME_KEY, PATH_KEY and DATE_KEY. A malformed entry
         * makes JSONObject or getString throw a JSONException, which reaches the caller. The
         * result is a new mutable set, so changing it leaves the stored set untouched.
         */
        fun getActionHistory(fileType: FileType): MutableSet<ActionSaveData> {
            return loadHistory(fileType).map { item ->
                val jsonObject = JSONObject(item)
                ActionSaveData(
                    jsonObject.getString("NAME_KEY"),
                    jsonObject.getString("PATH_KEY"),
                    jsonObject.getLong("DATE_KEY")
                )
            }.toMutableSet()
        }

        /**
         * addAction merges the new entry into the loaded history. If the size then passes 1000,
         * the entry with the oldest date is dropped, and the whole set is serialized and stored in
         * place of the old one. Each call adds at most one entry, so dropping one keeps the
         * history at 1000 or fewer. Example: 1000 stored plus a new path gives 1001, then 1000.
         */
        fun saveAction(actionSaveData: ActionSaveData, fileType: FileType) {
            val actionSaveList = addAction(actionSaveData, fileType)
            // This is a HashSet of JSON strings, so no order is kept on disk. Any ordering of the
            // history has to come from the date field.
            val set: MutableSet<String> = HashSet()
            // Keep the history bounded by dropping the oldest entry
            if (actionSaveList.size > 1000) {
                // minByOrNull would return null only for an empty set, and that cannot happen here
                // because the size is above 1000.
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
            // The JSON strings replace the stored set for this file type in one edit. The bare
            // apply() inside the block is Editor.apply(), which saves the change.
            prefs().edit().apply {
                putStringSet(historyKey(fileType), set)
                apply()
            }
        }

        /**
         * If add succeeds, the new entry is simply included. If add fails, the set already holds
         * an entry equal to it by ActionSaveData's equals, and every entry with the same path is
         * replaced by the new data. An entry with the same path that is not equal is left in place
         * beside the new one.
         */
        private fun addAction(
            actionSaveData: ActionSaveData,
            fileType: FileType
        ): MutableSet<ActionSaveData> {
            val actionSaveList = getActionHistory(fileType)
            if (!actionSaveList.add(actionSaveData)) {
                return actionSaveList.map { actionSaveDataList ->
                    if (actionSaveDataList.path == actionSaveData.path) actionSaveData else actionSaveDataList
                }.toMutableSet()
            }
            return actionSaveList
        }

        /**
         * The default comes from the use_celsius_default boolean resource, read on each call that
         * omits defValue. setUseCelsiusScaleTemperatureCpu below writes the same key.
         */
        fun getUseCelsiusScaleTemperatureCpu(defValue: Boolean = Res.getBoolean(R.bool.use_celsius_default)) =
            getBooleanPref("PREFS_USE_CELSIUS_SCALE_TEMPERATURE_CPU", defValue)

        /**
         * After removal, getBadgeCount returns 0. clearBadgeCount below is another name for this
         * method.
         */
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

        /**
         * The token is stored as a string in the private preferences file. The getter returns ""
         * when nothing was saved, and its !! holds because that default is non-null.
         */
        fun setDropBoxAccessToken(accessToken: String) {
            prefs().edit().apply {
                putString("PREFS_DROP_BOX_ACCESS_TOKEN", accessToken)
                apply()
            }
        }

        fun getDropBoxAccessToken(): String = prefs().getString("PREFS_DROP_BOX_ACCESS_TOKEN", "")!!

        fun getAccOpen() = 4

        fun getShortDelay(): Long = 3000L

        fun getLongDelay(): Long = 6000L

        /**
         * Defaults to 1, while most file categories below default to -1. Callers see the default
         * until a value is stored.
         */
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

        /**
         * Defaults to -1, so an unset category differs from one set to 1. setClearDownloads writes
         * the same key through putIntIfChanged.
         */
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

        /**
         * Unlike the other file categories, hidden cache defaults to 1.
         */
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

        /**
         * Each drawer tutorial flag starts as true through the getter's default, and its commit
         * method stores false. Nothing in this object sets PREFS_TUTORIAL_DRAWER_MENU back to
         * true.
         */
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

        /**
         * The parameter is written as given, so calling this with true makes the tutorial pending
         * again. The default of false marks it shown, which setWallpaperTutorialShown relies on.
         */
        fun setTutorialWallpaperMainFromMenu(wasShowing: Boolean = false) {
            prefs().edit().apply {
                putBoolean("PREFS_TUTORIAL_WALLPAPER_MAIN_FROM_MENU", wasShowing)
                apply()
            }
        }

        fun getNeedShowTutorialMemoryCleanDetail(defValue: Boolean = true): Boolean =
            getBooleanPref("PREFS_NEED_SHOW_TUTORIAL_MEMORY_CLEAN_DETAIL", defValue)

        /**
         * The default of false marks the tutorial as seen. setNeedShowTutorialClearMemory passes
         * true to bring it back.
         */
        fun setNeedShowTutorialMemoryCleanDetail(value: Boolean = false) {
            putBooleanIfChanged("PREFS_NEED_SHOW_TUTORIAL_MEMORY_CLEAN_DETAIL", value)
        }

        /**
         * Written unconditionally. isStorageRationaleShown and setStorageRationaleShown below use
         * the same key.
         */
        fun setPermissionsRequestRationale(state: Boolean) {
            prefs().edit().apply {
                putBoolean("PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE", state)
                apply()
            }
        }

        fun getPermissionsRequestRationale(): Boolean {
            return prefs().getBoolean("PREFS_PERMISSIONS_REQUEST_READ_WRIGHT_STORAGE_RATIONALE", false)
        }

        /**
         * putBooleanOnce still lets later calls flip this flag. getSmartBatteryOptimizationEnable
         * and isSmartBatteryOptimization read it with a false default.
         */
        fun setSmartBatteryOptimization(value: Boolean) {
            putBooleanOnce("PREFS_SMART_BATTERY_OPTIMIZATION_ENABLE", value)
        }

        fun getSmartBatteryOptimizationEnable(defValue: Boolean = false): Boolean = getBooleanPref(
            "PREFS_SMART_BATTERY_OPTIMIZATION_ENABLE",
            defValue
        )

        /**
         * The cooling flag follows the same rule. isSmartModeEnabled and setSmartModeEnabled below
         * are other names for this key.
         */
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

        /**
         * The nine account keys are removed in one editor and committed together by a single
         * apply(). PREFS_ACCOUNT and PREFS_ACCESS_TOKEN are not touched here; clearAuthData
         * removes those.
         */
        fun removeAccountData() {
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

        /**
         * A random UUID is created on first use and stored. Later calls return the same id until
         * app data is cleared. getFallbackDeviceId below returns this value.
         */
        fun getUniqueGeneratedId(): String {
            var id = getStringPref("PREFS_UNIQUE_GENERATED_ID", null)
            if (id == null) {
                id = UUID.randomUUID().toString()
                putStringIfChanged("PREFS_UNIQUE_GENERATED_ID", id)
            }
            return id
        }

        fun getUniqueId(defValue: String? = null): String? =
            getStringPref("PREFS_UNIQUE_ID", defValue) ?: defValue

        /**
         * The !! holds because the default set is non-null. The returned set should be copied
         * before it is changed.
         */
        fun getListAlreadyOpenedItems(): Set<String> =
            prefs().getStringSet("PREFS_LIST_ALREADY_OPENED_ITEMS", LinkedHashSet())!!

        /**
         * The whole stored set is replaced in one write.
         */
        fun setListAlreadyOpenedItems(set: Set<String>) {
            prefs().edit {
                putStringSet("PREFS_LIST_ALREADY_OPENED_ITEMS", set)
            }
        }

        fun getListTempSavedZipFiles(): Set<String> =
            prefs().getStringSet("PREFS_LIST_TEMP_SAVED_ZIP_FILES", LinkedHashSet())!!

        fun setListTempSavedZipFiles(set: Set<String>) {
            prefs().edit {
                putStringSet("PREFS_LIST_TEMP_SAVED_ZIP_FILES", set)
            }
        }

        // Returns the channel id with its current version suffix, if any
        fun getNotificationChannelId(channelId: String): String {
            // Example: the channel "clean" with no stored version returns "clean". After one
            // updateNotificationChannelId call the stored version is 1, and this returns
            // "clean_1".
            val version = getIntPref("PREFS_$channelId", 0)
            return if (version > 0) "${channelId}_$version" else channelId
        }

        // Bumps the channel version and returns the new versioned channel id
        fun updateNotificationChannelId(channelId: String): String {
            // The version lives under PREFS_ plus the channel id, so a channel id must not match
            // another key in this file. Example: a stored version 2 becomes 3, and "clean_3" is
            // returned.
            val key = "PREFS_$channelId"
            val version = getIntPref(key, 0) + 1
            putIntIfChanged(key, version)
            return "${channelId}_$version"
        }

        /**
         * Returns early when the key is absent, so no empty edit is applied. Otherwise a single
         * edit removes the key.
         */
        private fun removeKey(key: String) {
            if (!prefs().contains(key)) {
                return
            }
            val p = prefs()
            p.edit {
                remove(key)
            }
        }

        /**
         * An existing equal value skips the write, as with booleans. An absent key is always
         * written, even when value is 0. The 0 passed to getInt is never returned here, because
         * the key is known to exist.
         */
        private fun putIntIfChanged(key: String, value: Int) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                val prev = p.getInt(key, 0)
                if (prev == value) return
            }
            p.edit {
                putInt(key, value)
            }
        }

        private fun getIntPref(key: String, default: Int): Int = prefs().getInt(key, default)

        /**
         * Timestamp setters that pass System.currentTimeMillis() almost always write, because the
         * new time seldom equals the stored one.
         */
        private fun putLongIfChanged(key: String, value: Long) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                val prev = p.getLong(key, 0)
                if (prev == value) return
            }
            p.edit {
                putLong(key, value)
            }
        }

        private fun getLongPref(key: String, default: Long): Long = prefs().getLong(key, default)

        /**
         * The float comparison uses ==, so storing NaN always writes again, since NaN never equals
         * itself.
         */
        private fun putFloatIfChanged(key: String, value: Float) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                val prev = p.getFloat(key, 0f)
                if (prev == value) return
            }
            p.edit {
                putFloat(key, value)
            }
        }

        private fun getFloatPref(key: String, default: Float): Float = prefs().getFloat(key, default)

        /**
         * Returns the default for a missing key. A stored value is never null, because putString
         * with null removes the key.
         */
        private fun getStringPref(key: String, default: String?): String? = prefs().getString(key, default)

        /**
         * A null value with an existing key differs from any stored string, so the key is removed.
         * With an absent key, an edit still runs that removes nothing.
         */
        private fun putStringIfChanged(key: String, value: String?) {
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

        /**
         * The elvis only matters if getStringSet returns null. With the non-null defaults used
         * here, the result is the stored set or the default.
         */
        private fun getStringSetPref(key: String, default: Set<String>): Set<String> {
            return prefs().getStringSet(key, default) ?: default
        }

        /**
         * Unlike the other helpers, presence is checked by reading with a null default. A missing
         * key gives null, which always leads to a write.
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

        /**
         * This is public so other code can use it with its own keys. Its rule is the same as
         * putBooleanIfChanged: a write happens whenever the key is absent or differs.
         */
        fun putBooleanOnce(key: String, value: Boolean) {
            val p = prefs()
            val contains = p.contains(key)
            if (contains) {
                val prev = p.getBoolean(key, !value)
                if (prev == value) return
            }
            p.edit {
                putBoolean(key, value)
            }
        }

        /**
         * The public generic reader. getBoolean, getBooleanPreference and getBooleanValue below
         * all forward here.
         */
        fun getBooleanPref(key: String, default: Boolean): Boolean =
            prefs().getBoolean(key, default)

        fun setNotNeedShowAgain(pref: String, need: Boolean) {
            putBooleanIfChanged(notNeedShowAgainKey(pref), need)
        }

        /**
         * Defaults to true, so a pref that was never written reads as not needing to be shown
         * again.
         */
        fun isNotNeedShowAgain(pref: String, defaultValue: Boolean = true): Boolean {
            return getBooleanPref(notNeedShowAgainKey(pref), defaultValue)
        }

        /**
         * Example: "RATE" becomes RATE_NOT_NEED_SHOW_AGAIN, so the flag never collides with the
         * bare pref name.
         */
        private fun notNeedShowAgainKey(pref: String) = "${pref}_NOT_NEED_SHOW_AGAIN"

        /**
         * Counts live under the pref name plus _COUNT_SHOW and start at 0. The dialog and
         * show-count methods below share these keys.
         */
        fun getCountShow(pref: String): Int {
            return getIntPref(countShowKey(pref), 0)
        }

        fun setCountShow(pref: String, count: Int) {
            putIntIfChanged(countShowKey(pref), count)
        }

        private fun countShowKey(pref: String) = "${pref}_COUNT_SHOW"

        /**
         * The signal channel that every memory size setter posts to. The values posted are times,
         * not sizes, and totalSizeMemoryForClear listens to it.
         */
        val liveData = MutableLiveData<Long>()

        // ================================================================ members the callers use

        // ---------------------------------------------------------------- generic keyed values

        /** This companion, for callers written as Preferences.app.saveInt(...). */
        val app: Static get() = this

        /**
         * These generic forms take any key, so two callers using the same string share one value.
         * The int writers skip unchanged values.
         */
        fun getBoolean(key: String, defValue: Boolean = false): Boolean = getBooleanPref(key, defValue)
        fun getBooleanPreference(key: String, defValue: Boolean = false): Boolean = getBooleanPref(key, defValue)
        fun getBooleanValue(key: String, defValue: Boolean = false): Boolean = getBooleanPref(key, defValue)
        fun getInt(key: String, defValue: Int = 0): Int = getIntPref(key, defValue)
        fun getIntPreference(key: String, defValue: Int = 0): Int = getIntPref(key, defValue)
        fun setInt(key: String, value: Int) = putIntIfChanged(key, value)
        fun setIntPreference(key: String, value: Int) = putIntIfChanged(key, value)
        fun saveInt(key: String, value: Int) = putIntIfChanged(key, value)

        /** A "don't show again" dialog: need is false once the user ticked it. */
        fun setNeedShowDialog(prefName: String, need: Boolean) = putBooleanIfChanged(prefName, need)
        /**
         * setNeedShowDialog writes the bare prefName, while these counters add the _COUNT_SHOW
         * suffix, so one dialog's flag and count never share a key. setNeedShowDialog also differs
         * from setNotNeedShowAgain, which adds _NOT_NEED_SHOW_AGAIN.
         */
        fun getDialogShowCount(prefName: String): Int = getCountShow(prefName)
        fun setDialogShowCount(prefName: String, count: Int) = setCountShow(prefName, count)
        fun getShowCount(prefName: String): Int = getCountShow(prefName)
        fun setShowCount(prefName: String, count: Int) = setCountShow(prefName, count)

        // ---------------------------------------------------------------- server config (AppParams)

        fun saveAppParams(params: AppParams?) {
            // The whole object is serialized with Gson. A null params removes the stored JSON, and
            // every config getter then falls back to its default.
            putStringIfChanged("PREFS_APP_PARAMS", params?.let { Gson().toJson(it) })
        }

        fun setAppParams(params: AppParams?) = saveAppParams(params)

        /**
         * The config is deserialized on every call, so each getter below parses it again. Any
         * failure, including malformed JSON, is logged and treated as no config.
         */
        private fun appParams(): AppParams? = try {
            getStringPref("PREFS_APP_PARAMS", null)?.let { Gson().fromJson(it, AppParams::class.java) }
        } catch (t: Throwable) {
            Tools.logError(TAG, "ERROR!!! appParams()", t)
            null
        }

        /**
         * A default NotificationsConfig is used when the server config is missing or unreadable,
         * so the interval getters always return a number.
         */
        private fun notificationsConfig(): NotificationsConfig = appParams()?.notificationsConfig ?: NotificationsConfig()

        /**
         * These getters have no default object of their own, so they return null when the config
         * is missing or does not parse.
         */
        fun getTypeApp(): String? = appParams()?.typeApp
        fun getUpdate(): Update? = appParams()?.update
        fun getGoogleAds(): GoogleAds = appParams()?.googleAds ?: GoogleAds()
        fun getRSConfig(): GoogleAd = appParams()?.googleAd ?: GoogleAd()
        fun getDevicesSupportingOverlay(): String? = appParams()?.devicesSupportingOverlay
        fun getPackagesForDelete(): String? = appParams()?.packagesForDelete
        fun getOurAppsPackageNames(): List<String> = AppParams.parseOurApps(appParams()?.ourApps)

        /**
         * Without a config, a Rating with both minimums at 0 and an empty numberActions is
         * returned. configAds below reads through this method.
         */
        fun getRating(): Rating = appParams()?.rating ?: Rating(minFast = 0L, minDeep = 0L, numberActions = "")

        /**
         * A value stored by setRetentionNotification wins. If it is missing or fails to parse, the
         * retentionNotification from the server config is used, and null is returned when that is
         * absent too.
         */
        fun getRetentionNotification(): RetentionNotification? = try {
            getStringPref("PREFS_RETENTION_NOTIFICATION", null)?.let { Gson().fromJson(it, RetentionNotification::class.java) }
        } catch (t: Throwable) {
            null
        } ?: appParams()?.retentionNotification

        fun setRetentionNotification(value: RetentionNotification?) {
            // Passing null removes the stored value. getRetentionNotification then falls back to
            // the server config.
            putStringIfChanged("PREFS_RETENTION_NOTIFICATION", value?.let { Gson().toJson(it) })
        }

        // ---------------------------------------------------------------- notification rules (minutes)

        /** Notifications the app may show a day. */
        fun getMaxNotificationsPerDay(): Int = notificationsConfig().maxNumberNotificationsPerDay
        fun getMaxNotificationsCount(): Int = getMaxNotificationsPerDay()

        /** Interval after any notification before an online (recommendation) one. */
        fun getOnlineNotificationInterval(): Long = notificationsConfig().minTimeToNewShowOnlineNotification.toLong()
        fun getNotificationInterval(): Long = getOnlineNotificationInterval()

        /** Interval before the same recommendation shows again. */
        fun getMinIntervalBetweenNotifications(): Long = notificationsConfig().minTimeToShowOnlineNotificationAgain.toLong()

        /** Interval after the user did the job a notification recommends. */
        fun getMinIntervalAfterAction(): Long = notificationsConfig().minTimeToShowOnlineNotificationAfterLastAction.toLong()

        /** Interval while the user has switched that kind of notification off. */
        fun getDefaultNotificationInterval(): Long = notificationsConfig().minTimeToNewShowAfterDisableNotification.toLong()

        /** Interval while every notification is switched off. */
        fun getMinIntervalWhenDisabled(): Long = notificationsConfig().minTimeToNewShowTriggerAfterDisableNotification.toLong()

        fun getReminderInterval(): Long = notificationsConfig().minTimeToNewShowReminderNotification.toLong()

        /**
         * 0 means no next time has been set.
         */
        fun getNextNotificationTime(): Long = getLongPref("PREFS_NEXT_NOTIFICATION_TIME", 0L)
        fun setNextNotificationTime(value: Long) = putLongIfChanged("PREFS_NEXT_NOTIFICATION_TIME", value)

        fun setLastClearRamNotificationTime(time: Long) = putLongIfChanged("PREFS_LAST_CLEAR_RAM_NOTIFICATION_TIME", time)
        fun setLastClearStorageNotificationTime(time: Long) = putLongIfChanged("PREFS_LAST_CLEAR_STORAGE_NOTIFICATION_TIME", time)

        /**
         * These are other names for the notification-permission flag, which is written through
         * putBooleanOnce.
         */
        fun isNotificationPermissionDenied(): Boolean = getNotificationPermissionRequest()
        fun setNotificationPermissionDenied(value: Boolean) = setNotificationPermissionRequest(value)

        /**
         * When nothing is stored, the defaults are 3 days and a 00:00 to 07:00 window. The string
         * getters also guard against null with the same defaults.
         */
        fun getRetentionNotificationPeriodDays(): Int = getIntPref("PREFS_RETENTION_NOTIFICATION_PERIOD_DAYS", 3)
        fun getRetentionNotificationTimeStart(): String = getStringPref("PREFS_RETENTION_NOTIFICATION_TIME_START", "00:00") ?: "00:00"
        fun getRetentionNotificationTimeEnd(): String = getStringPref("PREFS_RETENTION_NOTIFICATION_TIME_END", "07:00") ?: "07:00"
        fun getLastTimeRetentionNotification(): Long = getLongPref("PREFS_LAST_TIME_RETENTION_NOTIFICATION", 0L)

        fun clearBadgeCount() = removeBadgeCount()

        // ---------------------------------------------------------------- scheduling

        fun getNextRunTime(): Long = getLongPref("PREFS_NEXT_RUN_TIME", 0L)
        /**
         * clearNextRunTime removes the key, so getNextRunTime returns 0 again.
         */
        fun setNextRunTime(value: Long) = putLongIfChanged("PREFS_NEXT_RUN_TIME", value)
        fun clearNextRunTime() = removeKey("PREFS_NEXT_RUN_TIME")
        fun getNextPlannedUpdateConfigTime(): Long = getLongPref("PREFS_NEXT_PLANNED_UPDATE_CONFIG_TIME", 0L)
        fun setNextPlannedUpdateConfigTime(value: Long) = putLongIfChanged("PREFS_NEXT_PLANNED_UPDATE_CONFIG_TIME", value)
        /**
         * After removal, getNextPlannedUpdateConfigTime returns 0.
         */
        fun removeNextPlannedUpdateConfigTime() = removeKey("PREFS_NEXT_PLANNED_UPDATE_CONFIG_TIME")
        fun setLastWorkTime(value: Long = System.currentTimeMillis()) = putLongIfChanged("PREFS_LAST_WORK_TIME", value)
        fun getTimeLastUpdate(): Long = getLongPref("PREFS_TIME_LAST_UPDATE", 0L)
        fun setTimeLastUpdate(value: Long) = putLongIfChanged("PREFS_TIME_LAST_UPDATE", value)
        fun setTimeLastFullScan(value: Long) = putLongIfChanged("PREFS_TIME_LAST_FULL_SCAN", value)
        /**
         * Returns the stored battery optimization time. There is no separate scan-time key for
         * this.
         */
        fun readLastScanTime(): Long = getLastTimeMakeBatteryOptimization()

        // ---------------------------------------------------------------- app, install, sessions, versions

        fun getInstallTime(): Long = getLongPref("PREFS_INSTALL_TIME", 0L)
        fun setInstallTime(value: Long) = putLongIfChanged("PREFS_INSTALL_TIME", value)
        fun getFirstLaunchTime(): Long = getLongPref("PREFS_TIME_FIRST_OPEN_APP", 0L)
        /**
         * The write happens only while no first-launch time is stored, so once a nonzero time is
         * saved, later calls are ignored. Passing 0 leaves the slot open for the next call.
         */
        fun setTimeFirstOpenApp(value: Long) {
            if (getFirstLaunchTime() == 0L) putLongIfChanged("PREFS_TIME_FIRST_OPEN_APP", value)
        }

        /** When the app was started the first time (for the rating and ad day counters). */
        fun getStartTime(): Long = getFirstLaunchTime().takeIf { it > 0L } ?: getInstallTime()

        fun setLastOpenAppTime(value: Long) = setLastTimeInApp(value)
        fun getLastAppUsageTime(): Long = getLastTimeInApp()
        fun getLastSessionActivityTime(): Long = getLongPref("PREFS_LAST_SESSION_TIME", 0L)
        fun getLastSessionTime(): Long = getLastSessionActivityTime()
        /**
         * The default argument is evaluated on each call. getLastSessionActivityTime and
         * getLastSessionTime read this key.
         */
        fun saveNewSessionTime(value: Long = System.currentTimeMillis()) = putLongIfChanged("PREFS_LAST_SESSION_TIME", value)

        fun getDbVersion(): Int = getIntPref("PREFS_DB_VERSION", 0)
        fun setDbVersion(value: Int) = putIntIfChanged("PREFS_DB_VERSION", value)
        fun setPreviousVersion(value: Int) = setPreviousRanVersionCode(value)
        fun getOldVersion(): Int = getLastRanVersionCode()
        fun getLaunchMode(): Int = getIntPref("PREFS_LAUNCH_MODE", 0)
        fun setLaunchMode(value: Int) = putIntIfChanged("PREFS_LAUNCH_MODE", value)
        fun getLegacyCounter(): Int = getIntPref("PREFS_LEGACY_COUNTER", 0)
        fun setLegacyCounter(value: Int) = putIntIfChanged("PREFS_LEGACY_COUNTER", value)
        fun getLegacyValue(): Long = getLongPref("PREFS_LEGACY_VALUE", 0L)
        fun setLegacyValue(value: Long) = putLongIfChanged("PREFS_LEGACY_VALUE", value)
        fun setLegacyMode(value: Int) = putIntIfChanged("PREFS_LEGACY_MODE", value)
        /**
         * The three legacy keys are removed one at a time, each in its own edit. Their getters
         * then return 0.
         */
        fun resetLegacy() {
            removeKey("PREFS_LEGACY_COUNTER")
            removeKey("PREFS_LEGACY_VALUE")
            removeKey("PREFS_LEGACY_MODE")
        }

        /**
         * Returns false both for a missing key and for a stored empty string.
         */
        fun hasUniqueKey(): Boolean = !getStringPref("PREFS_UNIQUE_KEY", null).isNullOrEmpty()
        fun saveUniqueKey(value: String?) = putStringIfChanged("PREFS_UNIQUE_KEY", value)
        fun getFallbackDeviceId(): String = getUniqueGeneratedId()

        fun getLanguageTopic(): String? = getStringPref("PREFS_LANGUAGE_TOPIC", null)
        fun setLanguageTopic(value: String?) = putStringIfChanged("PREFS_LANGUAGE_TOPIC", value)
        fun languageId(): Int = getDefaultLanguage()
        fun saveLanguageId(id: Int) = setDefaultLanguage(id)

        fun setCountry(value: String?) = putStringIfChanged("PREFS_COUNTRY", value)
        fun setGestureNavigation(value: Boolean) = putBooleanIfChanged("PREFS_GESTURE_NAVIGATION", value)
        fun setShouldUseMediaScanner(value: Boolean) = putBooleanIfChanged("PREFS_SHOULD_USE_MEDIA_SCANNER", value)

        // ---------------------------------------------------------------- values the splash migrates between versions

        /** The rating config of the server (its typeLogic picks the old ad/rating logic). */
        val configAds: Rating get() = getRating()
        /**
         * The Long session counter is converted to Int.
         */
        fun getOpenAppCounter(): Int = sessionNumber.toInt()
        fun getAppExitBack(): Int = getIntPref("PREFS_APP_EXIT_BACK", 0)
        fun setAppExitBack(value: Int) = putIntIfChanged("PREFS_APP_EXIT_BACK", value)
        fun clearAppExitBack() = removeKey("PREFS_APP_EXIT_BACK")
        /**
         * Only ever stores true. No member of this object clears it.
         */
        fun setAppOpenBackClose() = putBooleanIfChanged("PREFS_APP_OPEN_BACK_CLOSE", true)
        fun getTimeOpenBackApp(): Long = getLongPref("PREFS_TIME_OPEN_BACK_APP", 0L)
        fun setTimeOpenBackApp(value: Long) = putLongIfChanged("PREFS_TIME_OPEN_BACK_APP", value)
        fun clearTimeOpenBackApp() = removeKey("PREFS_TIME_OPEN_BACK_APP")
        fun getLaunchScreenTime(): Long = getLongPref("PREFS_LAUNCH_SCREEN_TIME", 0L)
        fun setLaunchScreenTime(value: Long) = putLongIfChanged("PREFS_LAUNCH_SCREEN_TIME", value)
        fun getTimeFirstOpenApp(): Long = getFirstLaunchTime()
        fun getLaunchScreen(): Int = getLaunchMode()
        fun setLaunchScreen(value: Int) = setLaunchMode(value)
        fun setOldVersion(value: Int) = setLastRanVersionCode(value)
        fun setLastTimeAcceleration(time: Long) = setTimeLastSuccessAcceleration(time)

        // ---------------------------------------------------------------- start page (drawer section)

        /** The drawer section the app opens on (see setDefaultSection). */
        fun getStartPage(): Int = getDefaultSection()
        fun selectedSection(): Int = getDefaultSection()
        fun saveSection(section: Int) = setDefaultSection(section)

        // ---------------------------------------------------------------- account and purchases

        fun getAccount(): Account? = try {
            // A parse failure gives null, just like a missing account. saveAccount(null) removes
            // the key.
            getStringPref("PREFS_ACCOUNT", null)?.let { Gson().fromJson(it, Account::class.java) }
        } catch (t: Throwable) {
            null
        }

        fun account(): Account? = getAccount()
        fun saveAccount(account: Account?) = putStringIfChanged("PREFS_ACCOUNT", account?.let { Gson().toJson(it) })
        fun getAccessToken(): String? = getStringPref("PREFS_ACCESS_TOKEN", null)
        fun saveAccessToken(token: String?) = putStringIfChanged("PREFS_ACCESS_TOKEN", token)
        /**
         * The account JSON and the access token are removed in two separate edits. The keys
         * cleared by removeAccountData stay in place.
         */
        fun clearAuthData() {
            removeKey("PREFS_ACCOUNT")
            removeKey("PREFS_ACCESS_TOKEN")
        }

        fun isNoAdsPurchased(): Boolean = getBooleanPref("PREFS_NO_ADS_PURCHASED", false)
        fun setNoAdsPurchased(value: Boolean) = putBooleanIfChanged("PREFS_NO_ADS_PURCHASED", value)
        /**
         * Both ad flags mirror the purchase flag and have no keys of their own.
         */
        fun isAdsDisabled(): Boolean = isNoAdsPurchased()
        fun isAdsSkip(): Boolean = isNoAdsPurchased()
        /** The first-open paywall (the premium helper's onboarding) has been seen. */
        fun isShowPaywallFirstOpenApp(): Boolean = com.telriro.premiumhelper.Preferences(Res.getAppContext()).isOnboardingComplete()

        // ---------------------------------------------------------------- ads counters

        fun getCountTrueAction(): Int = getIntPref("PREFS_COUNT_TRUE_ACTION", 0)
        /**
         * Reads the count and writes count + 1; for example, 7 becomes 8.
         */
        fun increaseTrueActionCount() = putIntIfChanged("PREFS_COUNT_TRUE_ACTION", getCountTrueAction() + 1)
        fun getTrueActions(): Int = getCountTrueAction()
        fun getTrueActionInterstitialAdVpnCountShown(): Int = getIntPref("PREFS_TRUE_ACTION_INTERSTITIAL_AD_VPN_COUNT", 0)
        /**
         * Each call adds one to the stored count and takes no argument.
         */
        fun setTrueActionInterstitialAdVpnCountShown() =
            putIntIfChanged("PREFS_TRUE_ACTION_INTERSTITIAL_AD_VPN_COUNT", getTrueActionInterstitialAdVpnCountShown() + 1)
        fun saveInterstitialSectionsAdShown() = putLongIfChanged("PREFS_INTERSTITIAL_SECTIONS_AD_SHOWN", System.currentTimeMillis())
        fun saveInterstitialTrueActionAdShown() = putLongIfChanged("PREFS_INTERSTITIAL_TRUE_ACTION_AD_SHOWN", System.currentTimeMillis())
        fun saveTimeShowApologiesForAd() = putLongIfChanged("PREFS_TIME_SHOW_APOLOGIES_FOR_AD", System.currentTimeMillis())
        /**
         * Returns true once saveTimeShowApologiesForAd has stored any time.
         */
        fun wasApologiesForAdShown(): Boolean = getLongPref("PREFS_TIME_SHOW_APOLOGIES_FOR_AD", 0L) > 0L

        // ---------------------------------------------------------------- rating

        fun getRatingValue(): Int = getIntPref("PREFS_RATING_VALUE", 0)
        fun saveRating(rating: Int) = putIntIfChanged("PREFS_RATING_VALUE", rating)
        /**
         * A property backed by the file: every read and write goes to PREFS_RATE_TEMP.
         */
        var rateTemp: Int
            get() = getIntPref("PREFS_RATE_TEMP", 0)
            set(value) = putIntIfChanged("PREFS_RATE_TEMP", value)
        fun getRatingShowCount(): Int = getIntPref("PREFS_RATING_SHOW_COUNT", 0)
        fun increaseRatingShowCount() = putIntIfChanged("PREFS_RATING_SHOW_COUNT", getRatingShowCount() + 1)
        fun saveLastRatingTime() = setLastTimeShowRatingDialog(System.currentTimeMillis())
        /**
         * Stamps the show time first, then increments the show count. updateRatingShowTime does
         * the same by calling this method.
         */
        fun saveTimeShowRating() {
            saveLastRatingTime()
            increaseRatingShowCount()
        }
        fun updateRatingShowTime() = saveTimeShowRating()
        fun getLastRatingTime(): Long = getLastTimeShowRatingDialog()
        val ratingStartTime: Long get() = getStartTime()
        /**
         * Example: a saved rating of 4 or 5 gives true, 3 gives false, and no rating (0) gives
         * false.
         */
        val isSweepAfterAction: Boolean get() = getRatingValue() >= 4

        // ---------------------------------------------------------------- cleaning categories (1 on, else off)

        fun getClearApks(): Int = getSettingsClearApk()
        /**
         * Each category has several names bound to one settings key, so a write through one name
         * is visible through all the others.
         */
        fun setClearApks(value: Int) = setSettingsClearApk(value)
        fun getApkFiles(): Int = getSettingsClearApk()
        fun getClearAppData(): Int = getSettingsAppData()
        fun setClearAppData(value: Int) = setSettingsAppData(value)
        fun getPopularAppsCache(): Int = getSettingsAppData()
        fun getClearDownloads(): Int = getSettingsDownloads()
        fun setClearDownloads(value: Int) = setSettingsDownloads(value)
        fun getDownloads(): Int = getSettingsDownloads()
        fun getClearDuplicateFiles(): Int = getSettingsDuplicateFiles()
        fun setClearDuplicateFiles(value: Int) = setSettingsDuplicateFiles(value)
        fun getDuplicates(): Int = getSettingsDuplicateFiles()
        fun getClearHiddenCache(): Int = getSettingsHiddenCache()
        fun setClearHiddenCache(value: Int) = setSettingsHiddenCache(value)
        fun getAdvancedCache(): Int = getSettingsHiddenCache()
        fun getClearLargestFiles(): Int = getSettingsLargestFiles()
        fun setClearLargestFiles(value: Int) = setSettingsLargestFiles(value)
        fun getLargestFiles(): Int = getSettingsLargestFiles()
        fun getClearScreenshots(): Int = getSettingsScreenshots()
        fun setClearScreenshots(value: Int) = setSettingsScreenshots(value)
        fun getScreenshots(): Int = getSettingsScreenshots()
        fun getClearThumbnails(): Int = getSettingsThumbnails()
        fun setClearThumbnails(value: Int) = setSettingsThumbnails(value)
        fun getClearUnusedApps(): Int = getSettingsUnusedApps()
        fun setClearUnusedApps(value: Int) = setSettingsUnusedApps(value)
        fun getUnugesApps(): Int = getSettingsUnusedApps()
        /**
         * The force-stop names map onto the accessibility settings keys, whose default is 1.
         */
        fun getForceStopLast(): Int = getSettingsAccessibilityLast()
        fun setForceStopLast(value: Int) = setSettingsAccessibilityLast(value)
        fun getForceStopLastAppsMode(): Int = getSettingsAccessibilityLast()
        fun getForceStopNeverUsed(): Int = getSettingsAccessibilityNeverUsed()
        fun setForceStopNeverUsed(value: Int) = setSettingsAccessibilityNeverUsed(value)
        fun getForceStopNeverUsedAppsMode(): Int = getSettingsAccessibilityNeverUsed()
        fun getForceStopUnused(): Int = getSettingsAccessibilityUnused()
        fun setForceStopUnused(value: Int) = setSettingsAccessibilityUnused(value)
        fun getForceStopUnusedAppsMode(): Int = getSettingsAccessibilityUnused()
        /**
         * Returns the long delay constant, not a stored value.
         */
        fun getForceStopTimeout(): Long = getLongDelay()

        // ---------------------------------------------------------------- sizes the last scan found

        fun setCacheSize(value: Long) = setMemorySizeClearVisibleCache(value)
        /**
         * Each of these goes through a size setter, so it also stamps the calculation time and
         * posts to liveData.
         */
        fun setHiddenCacheSize(value: Long) = setMemorySizeClearHiddenCache(value)
        fun setApkFilesSize(value: Long) = setMemorySizeClearApks(value)
        fun setAppDataSize(value: Long) = setMemorySizeClearApksData(value)
        fun setDownloadsSize(value: Long) = setMemorySizeClearDownloads(value)
        fun setDuplicateFilesSize(value: Long) = setMemorySizeClearDuplicateFiles(value)
        fun setLargestFilesSize(value: Long) = setMemorySizeClearLargestFiles(value)
        fun setScreenshotsSize(value: Long) = setMemorySizeClearScreenshots(value)
        fun setUnusedAppsSize(value: Long) = setMemorySizeClearUnusedApps(value)

        fun getDownloadFolderIncludedInCleaning(): Long = getMemorySizeClearDownloads()
        fun getDuplicateFilesIncludedInCleaning(): Long = getMemorySizeClearDuplicateFiles()
        fun getHiddenCacheIncludedInCleaning(): Long = getMemorySizeClearHiddenCache()
        fun getHugeFilesIncludedInCleaning(): Long = getMemorySizeClearLargestFiles()
        fun getOrdinaryAppsIncludedInCleaning(): Long = getMemorySizeClearUnusedApps()
        fun getScreenshotsIncludedInCleaning(): Long = getMemorySizeClearScreenshots()
        fun getThumbnailsImagesIncludedInCleaning(): Long = 0L

        /** The total the last scan found; updated whenever a found size changes. */
        val totalSizeMemoryForClear: MediatorLiveData<Long> by lazy {
            // Created on first access. As a MediatorLiveData it listens to liveData only while it
            // has an active observer. On each signal it recomputes the total with
            // Tools.getTotalPreferenceSize and ignores the posted value.
            MediatorLiveData<Long>().apply { addSource(liveData) { value = Tools.getTotalPreferenceSize() } }
        }

        fun getMemoryFound(): MediatorLiveData<Long> = totalSizeMemoryForClear
        fun getTrashSizeLiveData(): MediatorLiveData<Long> = totalSizeMemoryForClear
        /**
         * These compute the total directly, so they work without an observer. All of them return
         * the same Tools.getTotalPreferenceSize result.
         */
        fun getTrashSize(): Long = Tools.getTotalPreferenceSize()
        fun getTrashSizeForNotification(): Long = Tools.getTotalPreferenceSize()
        fun getTotalSizeDefault(): Long = Tools.getTotalPreferenceSize()
        fun getTotalSizeForOpeningType(): Long = Tools.getTotalPreferenceSize()
        /**
         * The marker key makes Tools.resetPreferences run only once. The first call resets and
         * sets the marker, and later calls find the marker and skip. Clearing app data removes the
         * marker, so the reset runs again.
         */
        fun createCacheIfNeed() {
            if (!prefs().contains("PREFS_MEMORY_SIZE_CLEAR_CACHE_CREATED")) {
                Tools.resetPreferences()
                putBooleanIfChanged("PREFS_MEMORY_SIZE_CLEAR_CACHE_CREATED", true)
            }
        }

        /** What the cleanings freed, in total. */
        val totalSizeMemoryAfterClearLiveData = MutableLiveData<Long>()
        fun readTotalCleanedSize(): Long = getLongPref("PREFS_TOTAL_CLEANED_SIZE", 0L)
        /**
         * The new total is posted even when the stored value is unchanged, so observers of
         * totalSizeMemoryAfterClearLiveData are always notified.
         */
        fun writeTotalCleanedSize(value: Long) {
            putLongIfChanged("PREFS_TOTAL_CLEANED_SIZE", value)
            totalSizeMemoryAfterClearLiveData.postValue(value)
        }

        fun getReportedNewTrashPaths(): Set<String> = getFindNewTrash()
        fun setReportedNewTrashPaths(value: Set<String>) = setFindNewTrash(value)

        // ---------------------------------------------------------------- last shown info dialogs and cleanings per category

        fun getAppDataInfoDialogTime(): Long = getLastLastTimeShowAppDataInfoDialog()
        fun getAppDataTime(): Long = getLastLastTimeShowAppDataInfoDialog()
        fun setTimeInfoAppData(value: Long) = setLastLastTimeShowAppDataInfoDialog(value)
        /**
         * The property form of the same key the three functions above use. Reads and writes go
         * straight to the file.
         */
        var timeInfoDialogUnusableAppData: Long
            get() = getLastLastTimeShowAppDataInfoDialog()
            set(value) = setLastLastTimeShowAppDataInfoDialog(value)
        fun getDownloadsInfoDialogTime(): Long = getLastLastTimeShowDownloadsInfoDialog()
        fun getDownloadsTime(): Long = getLastLastTimeShowDownloadsInfoDialog()
        fun setTimeInfoDownloads(value: Long) = setLastLastTimeShowDownloadsInfoDialog(value)
        var timeInfoDialogDownloads: Long
            get() = getLastLastTimeShowDownloadsInfoDialog()
            set(value) = setLastLastTimeShowDownloadsInfoDialog(value)
        fun getDuplicateFilesInfoDialogTime(): Long = getLastLastTimeShowDuplicateFilesInfoDialog()
        fun getDuplicateFilesTime(): Long = getLastLastTimeShowDuplicateFilesInfoDialog()
        fun setTimeInfoDuplicateFiles(value: Long) = setLastLastTimeShowDuplicateFilesInfoDialog(value)
        var timeInfoDialogDuplicateFiles: Long
            get() = getLastLastTimeShowDuplicateFilesInfoDialog()
            set(value) = setLastLastTimeShowDuplicateFilesInfoDialog(value)
        fun getHiddenCacheInfoDialogTime(): Long = getLastTimeShowHiddenCacheInfoDialog()
        fun getHiddenCacheTime(): Long = getLastTimeShowHiddenCacheInfoDialog()
        fun setTimeInfoHiddenCache(value: Long) = setLastTimeShowHiddenCacheInfoDialog(value)
        var timeInfoDialogCache: Long
            get() = getLastTimeShowHiddenCacheInfoDialog()
            set(value) = setLastTimeShowHiddenCacheInfoDialog(value)
        fun getLargestFilesInfoDialogTime(): Long = getLastLastTimeShowLargestFilesInfoDialog()
        fun getLargestFilesTime(): Long = getLastLastTimeShowLargestFilesInfoDialog()
        fun setTimeInfoLargestFiles(value: Long) = setLastLastTimeShowLargestFilesInfoDialog(value)
        var timeInfoDialogLargeFiles: Long
            get() = getLastLastTimeShowLargestFilesInfoDialog()
            set(value) = setLastLastTimeShowLargestFilesInfoDialog(value)
        fun getScreenshotsInfoDialogTime(): Long = getLastLastTimeShowScreenshotsInfoDialog()
        fun getScreenshotsTime(): Long = getLastLastTimeShowScreenshotsInfoDialog()
        fun setTimeInfoScreenshots(value: Long) = setLastLastTimeShowScreenshotsInfoDialog(value)
        var timeInfoDialogScreenshots: Long
            get() = getLastLastTimeShowScreenshotsInfoDialog()
            set(value) = setLastLastTimeShowScreenshotsInfoDialog(value)
        fun getThumbnailsInfoDialogTime(): Long = getLastLastTimeShowThumbnailsInfoDialog()
        fun getThumbnailsTime(): Long = getLastLastTimeShowThumbnailsInfoDialog()
        fun setTimeInfoThumbnails(value: Long) = setLastLastTimeShowThumbnailsInfoDialog(value)
        var timeInfoDialogThumbnails: Long
            get() = getLastLastTimeShowThumbnailsInfoDialog()
            set(value) = setLastLastTimeShowThumbnailsInfoDialog(value)

        /**
         * The cleaning times are only written here; no member of this object reads them back.
         */
        fun setLastTimeCleanAppData(value: Long) = putLongIfChanged("PREFS_LAST_TIME_CLEAN_APP_DATA", value)
        fun setLastTimeCleanDownloads(value: Long) = putLongIfChanged("PREFS_LAST_TIME_CLEAN_DOWNLOADS", value)
        fun setLastTimeCleanDuplicateFiles(value: Long) = putLongIfChanged("PREFS_LAST_TIME_CLEAN_DUPLICATE_FILES", value)
        fun setLastTimeCleanHiddenCache(value: Long) = putLongIfChanged("PREFS_LAST_TIME_CLEAN_HIDDEN_CACHE", value)
        fun setLastTimeCleanLargestFiles(value: Long) = putLongIfChanged("PREFS_LAST_TIME_CLEAN_LARGEST_FILES", value)
        fun setLastTimeCleanScreenshots(value: Long) = putLongIfChanged("PREFS_LAST_TIME_CLEAN_SCREENSHOTS", value)
        fun setLastTimeCleanThumbnails(value: Long) = putLongIfChanged("PREFS_LAST_TIME_CLEAN_THUMBNAILS", value)

        // ---------------------------------------------------------------- acceleration, battery, cooler

        fun canDoAcceleration(): Boolean = canMakeAcceleration()
        /**
         * All four acceleration checks return canMakeAcceleration, so they share its time rule.
         */
        fun isAccelerationAvailable(): Boolean = canMakeAcceleration()
        fun isNeedAcceleration(): Boolean = canMakeAcceleration()
        fun setAccelerationTime(value: Long) = setTimeLastSuccessAcceleration(value)
        fun setAccelerationProcessCount(value: Int) = setCountAppsAvailableForAcceleration(value)
        fun getAccelerationValue(): Int = getCountAppsAvailableForAcceleration()
        fun isAccelerationEnabled(): Boolean = canMakeAcceleration()
        fun getAccelerationAllCleanerSize(): Long = getCountAppsAvailableForAcceleration().toLong()
        fun getAccelerationAllCleanerSizeFromOtherApps(): Long = getCountAppsAvailableForAcceleration().toLong()
        fun getAppsUsageAnalyzedSize(): Long = getCountAppsAvailableForAcceleration().toLong()
        fun getAppsUsageOneTouchAnalyzedSize(): Long = getCountAppsAvailableForAcceleration().toLong()
        /**
         * The stored integer is read as hundredths. Example: 75 gives 0.75, and a missing key
         * gives 0.0.
         */
        fun getDoublePercent(): Double = getIntPref("PREFS_DOUBLE_PERCENT", 0) / 100.0
        /**
         * Built from the ourApps list in the server config, not from a stored setting.
         */
        fun getExcludedProcessList(): List<String> = getOurAppsPackageNames()

        fun getBatteryValue(): Long = getCountAppsAvailableForBatteryOptimization()
        /**
         * The Int count is widened to Long before it is stored.
         */
        fun writeBatteryScanCount(value: Int) = setCountAppsAvailableForBatteryOptimization(value.toLong())
        fun saveLastBatteryOptimizationTime() = setLastTimeMakeBatteryOptimization()
        fun isSmartBatteryOptimization(): Boolean = getSmartBatteryOptimizationEnable()

        fun getCoolerValue(): Long = getCountAppsAvailableForCooling()
        fun setCoolerAppsCount(value: Int) = setCountAppsAvailableForCooling(value.toLong())
        fun getCoolerSize(): Long = getCountAppsAvailableForCooling()
        fun getDefaultCoolerSize(): Long = getCountAppsAvailableForCooling()
        /**
         * Stamped by setCoolerTemperature. Returns 0 when no cooler reading has been stored.
         */
        fun getLastCoolerScanTime(): Long = getLongPref("PREFS_LAST_COOLER_SCAN_TIME", 0L)
        fun getLastCoolingTime(): Long = getLastTimeMakeCooling()
        fun setLastCoolingTime(value: Long) = setLastTimeMakeCooling(value)
        fun isSmartModeEnabled(): Boolean = getSmartCoolingEnable()
        fun setSmartModeEnabled(value: Boolean) = setSmartCooling(value)

        /** Cooling is due when none was done in the last 30 minutes. */
        fun isCoolingNeeded(): Boolean = System.currentTimeMillis() > getLastTimeMakeCooling() + 1_800_000L

        // temperatures (°C)
        fun getCpuTemperature(): Float = getFloatPref("PREFS_CPU_TEMPERATURE", 0f)
        /**
         * A reading equal to the stored one skips the write. The Int overload below converts its
         * value and lands here.
         */
        fun setCpuTemperature(value: Float) = putFloatIfChanged("PREFS_CPU_TEMPERATURE", value)
        fun setCpuTemperature(value: Int) = setCpuTemperature(value.toFloat())
        fun setDeviceTemperature(value: Float) = putFloatIfChanged("PREFS_DEVICE_TEMPERATURE", value)
        fun getBaseTemperature(): Float = getFloatPref("PREFS_DEVICE_TEMPERATURE", 0f)
        /**
         * The reading is stored first, then the scan time. The time is written on each call, even
         * when the reading did not change.
         */
        fun setCoolerTemperature(value: Float) {
            putFloatIfChanged("PREFS_COOLER_TEMPERATURE", value)
            putLongIfChanged("PREFS_LAST_COOLER_SCAN_TIME", System.currentTimeMillis())
        }
        /**
         * Falls back to the CPU temperature when no cooler reading is stored. Example: with no
         * cooler key and a stored CPU value of 41.5, the result is 41.5.
         */
        fun getTemperature(): Float = getFloatPref("PREFS_COOLER_TEMPERATURE", getCpuTemperature())
        fun getLastTemperatureCPU(): Float = getCpuTemperature()
        fun setLastTemperatureUpdateTime(value: Long) = putLongIfChanged("PREFS_LAST_TEMPERATURE_UPDATE_TIME", value)
        val cpuTempAfterCooling: Float get() = getCpuTemperature()
        fun getTemperatureState(): Int = getIntPref("PREFS_TEMPERATURE_STATE", 0)
        fun isCelsiusScale(): Boolean = getUseCelsiusScaleTemperatureCpu()
        fun isTemperatureCelsius(): Boolean = getUseCelsiusScaleTemperatureCpu()
        fun setUseCelsiusScaleTemperatureCpu(value: Boolean) = putBooleanIfChanged("PREFS_USE_CELSIUS_SCALE_TEMPERATURE_CPU", value)

        /** How the CPU temperature is estimated: 0 default, 1 relative, 2 combined, 3 off. */
        private fun temperatureMode(): Int = getIntPref("PREFS_TEMPERATURE_MODE", 0)
        /**
         * A stored value outside 0 to 3 makes all four checks return false.
         */
        fun isTemperatureModeDefault(): Boolean = temperatureMode() == 0
        fun isTemperatureModeRelative(): Boolean = temperatureMode() == 1
        fun isTemperatureModeCombined(): Boolean = temperatureMode() == 2
        fun isTemperatureModeDisabled(): Boolean = temperatureMode() == 3

        /**
         * These properties are backed by their own keys. The strings default to "" and the numbers
         * to 0.
         */
        var CpuHostname: String
            get() = getStringPref("PREFS_CPU_HOSTNAME", "") ?: ""
            set(value) = putStringIfChanged("PREFS_CPU_HOSTNAME", value)
        var CpuTemp: Int
            get() = getIntPref("PREFS_CPU_TEMP", 0)
            set(value) = putIntIfChanged("PREFS_CPU_TEMP", value)
        var CpuTimeDate: String
            get() = getStringPref("PREFS_CPU_TIME_DATE", "") ?: ""
            set(value) = putStringIfChanged("PREFS_CPU_TIME_DATE", value)
        var CpuTimeLong: Long
            get() = getLongPref("PREFS_CPU_TIME_LONG", 0L)
            set(value) = putLongIfChanged("PREFS_CPU_TIME_LONG", value)

        // ---------------------------------------------------------------- true actions (recommendations)

        fun getLastTrueActionType(): String = getLastRecommendedAction()
        fun setLastTrueActionType(type: TrueAction.Companion.Type) = setRecommendedAction(type)

        // ---------------------------------------------------------------- VPN

        fun getVpnExpiredTime(): Long = getLongPref("PREFS_VPN_EXPIRY_TIME", 0L)
        fun setVpnExpiryTime(value: Long) = putLongIfChanged("PREFS_VPN_EXPIRY_TIME", value)
        fun resetVpnExpiryTime() = removeKey("PREFS_VPN_EXPIRY_TIME")
        /**
         * Removes both the expiry time and the free VPN expiry key, each in its own edit. The
         * matching getters then return 0.
         */
        fun clearVpnTimer() {
            resetVpnExpiryTime()
            removeTimeExpiredUseFreeVpn()
        }

        /** The "free VPN ends soon" warning shows this long before the end. */
        fun getEndingFreeVpnOffset(): Long = getEndingUseFreeVpnTimerWorkTime()
        /**
         * Both names read the same key, with the default from getEndingUseFreeVpnTimerWorkTime.
         */
        fun getEndingVpnTimeThreshold(): Long = getEndingUseFreeVpnTimerWorkTime()
        /**
         * Returns null until a server country is saved. setSelectedVpnServer writes the same key.
         */
        fun getSelectedVpnServer(): String? = getCountryLastServerVpn()
        fun setSelectedVpnServer(value: String?) = setCountryLastServerVpn(value)
        fun getVpnServerName(): String? = getCountryLastServerVpn()
        fun updateVpnSectionOpened() = setLastTimeOpenSectionVpn()

        // ---------------------------------------------------------------- smart panel items

        fun isAccelerationShown(): Boolean = getShowClearMemoryOnPanelNotification()
        /**
         * Acceleration and clear memory share one panel key. Writing it through
         * setClearMemorySetting also asks the panel to redraw.
         */
        fun isClearMemoryShown(): Boolean = getShowClearMemoryOnPanelNotification()
        fun getClearMemorySetting(): Boolean = getShowClearMemoryOnPanelNotification()
        fun setClearMemorySetting(value: Boolean) = setShowClearMemoryOnPanelNotification(value)
        fun isFilesManagerShown(): Boolean = getShowFilesManagerOnPanelNotification()
        fun getFilesManagerSetting(): Boolean = getShowFilesManagerOnPanelNotification()
        fun setFilesManagerSetting(value: Boolean) = setShowFilesManagerOnPanelNotification(value)
        fun isNotificationBlockerShown(): Boolean = getShowNotificationBlockerOnPanel()
        fun getNotificationBlockerSetting(): Boolean = getShowNotificationBlockerOnPanel()
        fun setNotificationBlockerSetting(value: Boolean) = setShowNotificationBlockerOnPanel(value)
        fun isVpnShown(): Boolean = getShowVpnOnPanelNotification()
        fun getVpnSetting(): Boolean = getShowVpnOnPanelNotification()
        fun setVpnSetting(value: Boolean) = setShowVpnOnPanelNotification(value)
        /**
         * These two keys have no setter in this object, so they read as true until something
         * stores false.
         */
        fun isBatteryOptimizationShown(): Boolean = getBooleanPref("PREFS_SHOW_BATTERY_ON_PANEL_NOTIFICATION", true)
        fun isCoolerShown(): Boolean = getBooleanPref("PREFS_SHOW_COOLER_ON_PANEL_NOTIFICATION", true)
        fun isNotificationPointEnabled(): Boolean = getNeedShowNotificationPointSettingLanguage()

        // ---------------------------------------------------------------- notification blocker and history

        fun isNotificationBlockerEnabled(): Boolean = getHideAppsNotifications()
        /**
         * All the hide and blocker-enabled names read PREFS_HIDE_APPS_NOTIFICATIONS, which
         * defaults to false.
         */
        fun isHideNotificationsEnabled(): Boolean = getHideAppsNotifications()
        fun setHideNotificationsEnabled(value: Boolean) = setHideAppsNotifications(value)
        fun isHideNotificationsByAppsEnabled(): Boolean = getHideAppsNotifications()
        fun isNotificationBlockerUsed(): Boolean = getSaveHideNotificationsByAppInfo()
        fun isNotificationBlockerOpened(): Boolean = getSaveNotificationHistoryInfo()
        fun isHideNotificationsByAppInfoClosed(): Boolean = getSaveHideNotificationsByAppInfo()
        fun setHideNotificationsByAppInfoClosed(value: Boolean) = setSaveHideNotificationsByAppInfo(value)
        fun isGroupNotificationsByAppsEnabled(): Boolean = getGroupNotificationsByApps()
        fun isNotificationsGroupingEnabled(): Boolean = getGroupNotificationsByApps()
        fun setGroupNotificationsByAppsEnabled(value: Boolean) = setGroupNotificationsByApps(value)
        fun isGroupNotificationsByAppsInfoClosed(): Boolean = getSaveGroupNotificationsByAppInfo()
        fun setGroupNotificationsByAppsInfoClosed(value: Boolean) = setSaveGroupNotificationsByAppInfo(value)
        fun getGroupByApp(): Boolean = getGroupNotificationsHistoryByApp()
        fun setGroupNotificationsByApp(value: Boolean) = setGroupNotificationsHistoryByApp(value)
        fun isGroupedByPackage(): Boolean = getGroupNotificationsHistoryByApp()
        fun getGroupSelectAllowed(): Boolean = getGroupNotificationsByApps()
        fun getHideSelectAllowed(): Boolean = getHideAppsNotifications()
        fun isHistoryEnabled(): Boolean = getSaveNotificationToHistoryEnable()
        fun setHistoryEnabled(value: Boolean) = setSaveNotificationToHistoryEnable(value)
        fun isInfoHeaderVisible(): Boolean = getSaveNotificationHistoryInfo()
        fun setInfoHeaderVisible(value: Boolean) = setSaveNotificationHistoryInfo(value)
        fun loadInfoHeaderShown(): Boolean = getShowHideInfoOnIgnoreAppsActivity()
        fun saveInfoHeaderShown(value: Boolean) = setShowHideInfoOnIgnoreAppsActivity(value)
        fun isShowSystemApps(): Boolean = getShowSystemApps()

        // ---------------------------------------------------------------- storage permission

        fun isStoragePermissionDenied(): Boolean = getStoragePermissionPreviouslyDenied()
        /**
         * Unlike setStoragePermissionPreviouslyDenied, which can only store true, this can store
         * either value. onStorageGranted stores false on the same key.
         */
        fun setStoragePermissionDenied(value: Boolean) = putBooleanIfChanged("PREFS_STORAGE_PERMISSION_PREVIOUSLY_DENIED", value)
        fun isStoragePermissionRequested(): Boolean = getBooleanPref("PREFS_ASKED_STORAGE", false)
        fun takeAskedStorage(value: Boolean) = putBooleanIfChanged("PREFS_ASKED_STORAGE", value)
        fun onStorageGranted() = putBooleanIfChanged("PREFS_STORAGE_PERMISSION_PREVIOUSLY_DENIED", false)
        fun isStorageRationaleShown(): Boolean = getPermissionsRequestRationale()
        fun setStorageRationaleShown(value: Boolean) = setPermissionsRequestRationale(value)
        /**
         * Returns an empty string when no SD card path is stored.
         */
        fun getSavedPath(): String = getSdCardPath("")
        fun setWaitingForAccessibilityService(value: Boolean) = putBooleanIfChanged("PREFS_WAITING_FOR_ACCESSIBILITY_SERVICE", value)

        // ---------------------------------------------------------------- tutorials and first-run screens

        fun needShowTutorial(): Boolean = getBooleanPref("PREFS_NEED_SHOW_TUTORIAL", true)
        fun needShowPermissionDialog(): Boolean = getBooleanPref("PREFS_NEED_SHOW_PERMISSION_DIALOG", true)
        fun needShowWelcome(): Boolean = getBooleanPref("PREFS_NEED_SHOW_WELCOME", true)
        fun needShowTutorialDrawer(): Boolean = isTutorialDrawerMenuNeedShow()
        fun needShowDrawerMenuTutorial(): Boolean = isTutorialDrawerMenuNeedShow()
        fun setDrawerMenuTutorialShown() = commitTutorialDrawerMenu()
        fun needShowTutorialMenuItems(): Boolean = isTutorialBlockNotificationInDrawerMenuNeedShow()
        fun needShowBlockNotificationTutorial(): Boolean = isTutorialBlockNotificationInDrawerMenuNeedShow()
        fun setNotificationBlockerTutorialShown() = commitTutorialBlockNotificationInDrawerMenu()
        fun needShowVpnTutorial(): Boolean = isTutorialVpnInDrawerMenuNeedShow()
        fun setVpnTutorialShown() = commitTutorialVpnInDrawerMenu()
        fun needShowTutorialSections(): Boolean = isTutorialWallpaperInDrawerMenuNeedShow()
        fun needShowWallpapersTutorial(): Boolean = isTutorialWallpaperInDrawerMenuNeedShow()
        fun setWallpapersTutorialShown() = commitTutorialWallpaperInDrawerMenu()
        fun needShowTutorialStart(): Boolean = getNeedShowTutorialMemoryCleanDetail()
        fun needShowCleanerTutorial(): Boolean = getNeedShowTutorialMemoryCleanDetail()
        /**
         * markCleanerTutorialShown and setShowedCleaningTutorial both store false.
         * setNeedShowTutorialClearMemory brings the tutorial back by storing true.
         */
        fun markCleanerTutorialShown() = setNeedShowTutorialMemoryCleanDetail(false)
        fun setShowedCleaningTutorial() = setNeedShowTutorialMemoryCleanDetail(false)
        fun setNeedShowTutorialClearMemory() = setNeedShowTutorialMemoryCleanDetail(true)
        fun needShowWallpaperTutorial(): Boolean = isTutorialWallpaperInstallNeedShow()
        fun isNeedShowWallpaperTutorial(): Boolean = isTutorialWallpaperMainNeedShow()
        fun isNeedShowWallpaperTabsTutorial(): Boolean = isTutorialWallpaperMainFromMenuNeedShow()
        fun setWallpaperMainTutorialShown() = commitTutorialWallpaperMain()
        fun setWallpaperTutorialShown() = setTutorialWallpaperMainFromMenu(false)
        fun setWallpaperDetailsTutorialShown() = commitTutorialWallpaperDetail()
        fun markWallpaperInstallTutorialShown() = commitTutorialWallpaperInstall()
        /**
         * setWallpaperTutorialRequested and resetWallpaperTutorialRequested write the key that
         * isTutorialPaused reads.
         */
        fun setWallpaperTutorialRequested(value: Boolean) = putBooleanIfChanged("PREFS_WALLPAPER_TUTORIAL_REQUESTED", value)
        fun resetWallpaperTutorialRequested() = putBooleanIfChanged("PREFS_WALLPAPER_TUTORIAL_REQUESTED", false)
        fun isFirstTutorialPending(): Boolean = isTutorialDrawerMenuNeedShow()
        fun isOtherTutorialPending(): Boolean =
            isTutorialBlockNotificationInDrawerMenuNeedShow() || isTutorialVpnInDrawerMenuNeedShow() || isTutorialWallpaperInDrawerMenuNeedShow()
        fun isTutorialPaused(): Boolean = getBooleanPref("PREFS_WALLPAPER_TUTORIAL_REQUESTED", false)
        fun needShowAfterAnalysisDialog(): Boolean = getBooleanPref("PREFS_NEED_SHOW_AFTER_ANALYSIS_DIALOG", true)
        fun isNeedShowSettingAppInfo(): Boolean = getBooleanPref("PREFS_NEED_SHOW_SETTING_APP_INFO", true)

        /**
         * A stored size above zero counts as a visit. Removing the size, or a scan that stores 0,
         * makes these return false again.
         */
        fun wasVisitTrash(): Boolean = getMemorySizeClearVisibleCache() > 0L
        fun wasVisitTrash2(): Boolean = getMemorySizeClearHiddenCache() > 0L
        fun wasVisitRubbish(): Boolean = getMemorySizeClearDownloads() > 0L
        fun wasVisitInstalls(): Boolean = getMemorySizeClearApks() > 0L

        // ---------------------------------------------------------------- file manager history

        fun getSavedActions(type: FileType): MutableSet<ActionSaveData> = getActionHistory(type)
        /**
         * Both names save through saveAction, so the 1000-entry cap and the path merge apply to
         * them too.
         */
        fun saveActionData(data: ActionSaveData, type: FileType) = saveAction(data, type)
        fun setActionSaveData(data: ActionSaveData, type: FileType) = saveAction(data, type)
    }
}
