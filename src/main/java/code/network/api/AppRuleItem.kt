/*
 * The three condition values are the constants in the companion.
 */
package code.network.api

/**
 * One rule of an ads notification: the app [packageName] must (1) or must not (0) be installed, or
 * at least one app of the rules with condition 2 must be; [isInstalled] holds the device's answer.
 */
data class AppRuleItem(
    val packageName: String,
    val condition: Int
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; it starts as
     * false.
     */
    var isInstalled: Boolean = false

    companion object {
        const val MUST_BE_NOT_INSTALLED_CONDITION = 0
        const val MUST_BE_INSTALLED_CONDITION = 1
        const val MUST_BE_LEAST_ONE_INSTALLED_CONDITION = 2
    }
}
