/*
 * Enumerates three debug sections: analytics, network and ads.
 */
package com.telriro.premiumhelper.ui.settings.secret.dialog

internal enum class DebugSection {
    ANALYTICS,
    NETWORK,
    ADS
}
