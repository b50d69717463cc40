/*
 * Names the two premium screen variants, with RELAUNCH as the default that PremiumArgs uses.
 */
package com.telriro.premium.delegate

enum class PremiumScreenType {
    START_LIKE_PRO,
    RELAUNCH
}
