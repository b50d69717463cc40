/*
 * Three night-mode states, each paired with a lowercase string.
 */
package com.telriro.premiumhelper.util.theme

enum class UiMode(val value: String) {
    LIGHT("light"),
    DARK("dark"),
    UNKNOWN("unknown")
}
