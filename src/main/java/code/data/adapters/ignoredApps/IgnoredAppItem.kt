/*
 * Holds an ignored app's database id and package name.
 */
package code.data.adapters.ignoredApps

data class IgnoredAppItem(
        var ignoredAppIdInDB: Long = 0L,
        var packageName: String?= null)
