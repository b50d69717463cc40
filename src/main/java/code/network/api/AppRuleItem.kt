package code.network.api

/**
 * One rule of an ads notification: the app [packageName] must (1) or must not (0) be installed.
 */
data class AppRuleItem(
    val packageName: String,
    val condition: Int
) {

    companion object {
        const val MUST_BE_NOT_INSTALLED_CONDITION = 0
        const val MUST_BE_INSTALLED_CONDITION = 1
    }
}
