/*
 * Appodeal variant of BaseAdsManager: its companion init only logs the activity, and its network
 * id is fixed at -1.
 */
package code.utils.managers

import android.app.Activity

import code.utils.tools.Tools

@Suppress("MemberVisibilityCanBePrivate")
class AdsManagerAppodeal : BaseAdsManager() {

    companion object Static : BaseAdsManagerStatic() {

        override fun init(activity: Activity) {
            Tools.log(TAG, "init($activity)")
        }

        override fun getNetworkId(): Int = -1

    }

}
