/*
 * Decides whether an app opening starts a new session, judged by a 10-minute gap since the last
 * recorded session activity in Preferences. When a new session starts, it stores the opening type
 * in an in-memory companion field, persists the session time, increments the session count and
 * reports to StatisticManager. Every opening wrapper delegates to needNewSession, and
 * needNewSession calls startNewSession only when the gap has lapsed.
 */
package code.utils.managers

import code.utils.Preferences
import code.utils.interfaces.ISupportApi
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class SessionManager {

    /**
     * Grouped entries carry a colon-separated value that differs from their name:
     * OPEN_FROM_NOTIF_COOLER has the value "OPEN_FROM_NOTIF:COOLER".
     */
    enum class OpeningAppType(val value: String) {

        OPEN_FROM_SPLASH("OPEN_FROM_SPLASH"),
        OPEN_FROM_RECENT("OPEN_FROM_RECENT"),

        OPEN_FROM_NOTIF_REMINDER("OPEN_FROM_NOTIF:REMINDER"),
        OPEN_FROM_NOTIF_BATTERY_OPTIMIZER("OPEN_FROM_NOTIF:BATTERY_OPTIMIZER"),
        OPEN_FROM_NOTIF_POWER_CONNECTION("OPEN_FROM_NOTIF:POWER_CONNECTION"),
        OPEN_FROM_NOTIF_COOLER("OPEN_FROM_NOTIF:COOLER"),
        OPEN_FROM_NOTIF_GENERAL("OPEN_FROM_NOTIF:GENERAL"),
        OPEN_FROM_NOTIF_OPEN_PATH("OPEN_FROM_NOTIF:OPEN_PATH"),
        OPEN_FROM_NOTIF_WEB_SERVER("OPEN_FROM_NOTIF:WEB_SERVER"),
        OPEN_FROM_NOTIF_VPN_SERVER("OPEN_FROM_NOTIF:VPN_SERVER"),
        OPEN_FROM_NOTIF_CLEAR_RAM("OPEN_FROM_NOTIF:CLEAR_RAM"),
        OPEN_FROM_NOTIF_CLEAR_STORAGE("OPEN_FROM_NOTIF:CLEAR_STORAGE"),
        OPEN_FROM_NOTIF_CLEAR_AFTER_UNINSTALL("OPEN_FROM_NOTIF:CLEAR_AFTER_UNINSTALL"),
        OPEN_FROM_NOTIF_REMOVE_APK_AFTER_INSTALL("OPEN_FROM_NOTIF:REMOVE_APK_AFTER_INSTALL"),
        OPEN_FROM_NOTIF_SETTING("OPEN_FROM_NOTIF:SETTING"),

        OPEN_FROM_SMART("OPEN_FROM_SMART"),
        OPEN_FROM_SMART_VPN("OPEN_FROM_SMART:VPN"),
        OPEN_FROM_SMART_NOTIFICATION_BLOCKER("OPEN_FROM_SMART:NOTIFICATION_BLOCKER"),
        OPEN_FROM_SMART_FILES_MANAGER("OPEN_FROM_SMART:FILES_MANAGER")

    }

    companion object Static : ITagImpl {
        /**
         * Held only for the process lifetime and not persisted, so it stays null until a setter or
         * a new session assigns it.
         */
        private var openingAppType: OpeningAppType? = null

        /**
         * Returns true only when a session was started. Example: last activity 1_000_000 ms, now
         * 1_600_001, which is greater than 1_600_000, so a session starts; at exactly 1_600_000
         * none does. Any Throwable, including one thrown partway through startNewSession, is
         * logged and yields false.
         */
        fun needNewSession(parent: ISupportApi, openingType: OpeningAppType): Boolean {
            Tools.logI(TAG, "checkNeedNewSession()")
            try {
                val time: Long = Preferences.getLastSessionActivityTime()
                //10 minutes (10min * 60sec * 1000ms = 600_000)
                if (System.currentTimeMillis() > time + 600_000) {
                    startNewSession(parent, openingType)
                    return true
                }
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! checkNeedNewSession()", e)
            }
            return false
        }

        fun getOpeningAppType(): OpeningAppType? {
            return openingAppType
        }

        fun getLastSessionTime(): Long {
            return Preferences.getLastSessionTime()
        }

        /**
         * Does not check the 10-minute gap, so a direct call always starts a session. The type,
         * time and count are updated before StatisticManager.onNewSession is called.
         */
        fun startNewSession(parent: ISupportApi, openingType: OpeningAppType) {
            Tools.logI(TAG, "setNewSession(${openingType.name})")
            setOpeningAppType(openingType)
            Preferences.saveNewSessionTime()
            Preferences.incrementSessionNumber()
            StatisticManager.onNewSession(parent, openingType)
        }

        /** Sessions started since install. */
        fun getSessionNumber(): Long = Preferences.sessionNumber

        /**
         * Alias returning the same counter as getSessionNumber.
         */
        fun getSessionCount(): Long = getSessionNumber()

        /** The screen was opened this way: starts a new session when the last one has lapsed. */
        fun trackOpening(parent: ISupportApi, openingType: OpeningAppType): Boolean = needNewSession(parent, openingType)
        fun invokeSession(parent: ISupportApi, openingType: OpeningAppType): Boolean = needNewSession(parent, openingType)
        fun registerOpening(parent: ISupportApi, openingType: OpeningAppType): Boolean = needNewSession(parent, openingType)
        fun register(parent: ISupportApi, openingType: OpeningAppType): Boolean = needNewSession(parent, openingType)
        fun bindOpeningAppType(parent: ISupportApi, openingType: OpeningAppType): Boolean = needNewSession(parent, openingType)
        fun onOpenApp(parent: ISupportApi, openingType: OpeningAppType): Boolean = needNewSession(parent, openingType)
        fun logOpeningApp(parent: ISupportApi, openingType: OpeningAppType): Boolean = needNewSession(parent, openingType)

        /**
         * Only updates the in-memory field; starts no session and touches no Preferences.
         */
        fun setOpeningAppType(type: OpeningAppType) {
            openingAppType = type
        }

        /** The screen was opened this way: records it and starts a new session when the last one lapsed. */
        fun setOpeningAppType(parent: ISupportApi, type: OpeningAppType) {
            setOpeningAppType(type)
            needNewSession(parent, type)
        }
    }
}
