/*
 * Holds a single dialing type, VPN, whose toString gives the lowercase label vpn.
 */
package com.lorrovia.sdk.android

enum class DialingType {
    VPN {
        override fun toString(): String {
            return "vpn"
        }
    }
}
