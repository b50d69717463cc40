/*
 * Each constant carries a lowercase string value alongside its enum name.
 */
package com.telriro.premiumhelper.util

/** Where a paywall's layout comes from: the app's XML screens or the server-driven JSON. */
enum class PaywallType(val value: String) {
    DEFAULT("default"),
    APP_DEFINED("app_defined"),
    SDUI("sdui"),
}
