/*
 * Ad formats; PaidImpressionData reports them lower-cased, for example "rewarded".
 */
package com.telriro.ads

enum class AdType {
    INTERSTITIAL,
    REWARDED,
    BANNER,
    NATIVE,
}
