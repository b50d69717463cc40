/*
 * Lists ad placements, each with the name logged by canShowInterstitial and whether it bypasses
 * the ads-off and limit checks; only VPN sets that flag.
 */
package code.utils.managers

enum class PlacementAds(
    val value: String?,
    val isUnstoppableAds: Boolean = false
) {
    UNDEFINED(null),
    ACCELERATION("InterstitialAcceleration"),
    CLEAN("InterstitialClean"),
    COOLER("InterstitialCooler"),
    ACCELERATION_DETAIL("InterstitialAccelerationDetail"),
    CLEAN_DETAIL("InterstitialCleanDetail"),
    COOLER_DETAIL("InterstitialCoolerDetail"),
    BATTERY_OPTIMIZATION_DETAIL("InterstitialCoolerDetail"),
    BATTERY_OPTIMIZATION("InterstitialCoolerDetail"),
    VPN("VPN", true);

    companion object
}
