/*
 * Settings item for premium users that opens subscription management. Its visibility is recomputed
 * on every premium change from both premium status and a configuration flag, and a tap hands off
 * to PremiumHelper's manageSubscriptions.
 */
package com.telriro.premiumhelper.ui.preferences.common

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.ui.preferences.PremiumPreference

/**
 * Preference is to be shown only for premium users and to manage their subscription
 */
class ManageSubscriptionsPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : PremiumPreference(context, attrs) {

    init {
        premiumState().setVisibleOnPremium(false)

        onPreferenceClickListener = Preference.OnPreferenceClickListener {
            PremiumHelper.getInstance().manageSubscriptions.openManageSubscriptions(context)

            true
        }
    }

    override fun onPremiumChanged(isPremium: Boolean) {
        val showManageSubscriptionsSettingsItem = PremiumHelper.getInstance().configuration.get(BuildConfig.PH_SHOW_MANAGE_SUBSCRIPTIONS_SETTINGS_ITEM)

        // Both must hold, so a premium user with the flag off sees nothing, and neither does a
        // free user.
        isVisible = isPremium && showManageSubscriptionsSettingsItem
    }
}
