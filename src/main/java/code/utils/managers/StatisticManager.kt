/*
 * Sends usage statistics to the backend. Ad-action events and app-open events each go out as a
 * single fire-and-forget API call whose response is ignored and whose failures are only logged.
 * trackAdAction and increaseCountBadAds lead to sendAdActionStatistic, and onNewSession leads to
 * sendOpenStatistic. Both senders read the app type from Preferences at call time, using
 * "undefined" when none is stored, and use the API supplied by the caller's ISupportApi.
 */
package code.utils.managers

import android.annotation.SuppressLint
import code.network.api.ActionLogBody
import code.network.api.ApiResponse
import code.network.api.OpenLogBody
import code.network.api.base.async
import code.utils.Preferences
import code.utils.interfaces.ISupportApi
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

class StatisticManager {
    /**
     * The value is sent as the action name in ActionLogBody, and each constant's value equals its
     * own name.
     */
    enum class AdActionType(val value: String) {
        OPEN_ACCELERATION("OPEN_ACCELERATION"),
        OPEN_MEMORY("OPEN_MEMORY"),
        OPEN_COOLER("OPEN_COOLER"),
        ACCELERATION("ACCELERATION"),
        CLEAR_MEMORY("CLEAR_MEMORY"),
        OPEN_BATTERY_OPTIMIZATION("OPEN_BATTERY_OPTIMIZATION"),
        BATTERY_OPTIMIZATION("BATTERY_OPTIMIZATION"),
        AFTER_BATTERY_OPTIMIZATION("AFTER_BATTERY_OPTIMIZATION"),
        COOLING("COOLING"),
        AFTER_COOLING("AFTER_COOLING"),
        COOLER("COOLER"),
        AFTER_ACCELERATION("AFTER_ACCELERATION"),
        AFTER_MEMORY("AFTER_MEMORY"),
        ;
    }

    companion object Static : ITagImpl {

        @SuppressLint("CheckResult")
        fun sendAdActionStatistic(parent: ISupportApi, actionType: AdActionType) {
            // The try only catches exceptions thrown synchronously while building or subscribing
            // to the request; a failure of the request itself reaches onError instead.
            try {
                val typeApp = Preferences.getTypeApp() ?: "undefined"

                fun onResponse(response: ApiResponse<Any>) {
                }
                fun onError(error: Throwable) {
                    Tools.logErrorWithThrowable(TAG, "ERROR!!! sendAdActionStatistic api.openAppLog($typeApp)", error)
                }
                // The body carries the action name, a count of 1, an empty string, and the current
                // session's opening type, or an empty string when none is set. The returned
                // subscription is discarded, so callers cannot dispose it.
                parent.api.adActionLog(typeApp, ActionLogBody(actionType.value, 1, "", SessionManager.getOpeningAppType()?.value ?: ""))
                        .async()
                        .subscribe(::onResponse, ::onError)
            } catch (th: Throwable) {
                Tools.logCrash2(TAG, "ERROR!!! sendAdActionStatistic()", th)
            }
        }

        @SuppressLint("CheckResult")
        fun sendOpenStatistic(parent: ISupportApi, openingType: SessionManager.OpeningAppType) {
            Tools.logDebug(TAG, "sendOpenStatistic()")
            try {
                val typeApp = Preferences.getTypeApp() ?: "undefined"

                fun onResponse(response: ApiResponse<Any>) {
                }
                fun onError(error: Throwable) {
                    Tools.logErrorWithThrowable(TAG, "ERROR!!! sendOpenStatistic api.openAppLog($typeApp)", error)
                }
                parent.api.openAppLog(typeApp, OpenLogBody(openingType.value))
                        .async()
                        .subscribe(::onResponse, ::onError)
            } catch (th: Throwable) {
                Tools.logCrash2(TAG, "ERROR!!! sendOpenStatistic()", th)
            }
        }
    
        /** Reports an ad-related action (extra details are only logged). */
        fun trackAdAction(parent: ISupportApi, actionType: AdActionType, vararg extra: Any?) {
            // The extra values appear only in this debug line and are never sent with the request.
            Tools.logDebug(TAG, "trackAdAction($actionType, ${extra.joinToString()})")
            sendAdActionStatistic(parent, actionType)
        }

        /**
         * Sends exactly the same event as trackAdAction; no counter is kept here.
         */
        fun increaseCountBadAds(parent: ISupportApi, actionType: AdActionType, vararg extra: Any?) =
            trackAdAction(parent, actionType, *extra)

        fun onNewSession(parent: ISupportApi, openingType: SessionManager.OpeningAppType) =
            sendOpenStatistic(parent, openingType)
    }
}
