/*
 * Holds analytics action names as string constants. They come both as @JvmStatic functions, which
 * Java calls as Action.name(), and as companion properties, which Java reaches through
 * Action.Companion. Several names give the same text: openScreen(), getOpenScreen(), OPEN_SCREEN
 * and the openScreen property all yield "open_screen", so changing one text leaves its twins as
 * they were.
 */
package code.utils.consts

/** Analytics action names: what the user or the app did. */
interface Action {
    companion object {
        @JvmStatic fun openScreen(): String = "open_screen"
        @JvmStatic fun getOpenScreen(): String = "open_screen"
        @JvmStatic fun getActionName(): String = "action_name"
        val OPEN_SCREEN: String = "open_screen"
        /**
         * The getter is renamed because its default JVM name, getOpenScreen, would clash with the
         * function getOpenScreen() above; actionName below is renamed for the same reason against
         * getActionName().
         */
        @get:JvmName("openScreenValue") val openScreen: String = "open_screen"
        @JvmStatic fun getAction(): String = "action"
        val OPEN: String = "open"
        @JvmStatic fun screenViewAction(): String = "screen_view_action"
        val openNewScreen: String = "open_new_screen"
        @JvmStatic fun openDialog(): String = "open_dialog"
        @JvmStatic fun getName(): String = "action"
        @get:JvmName("actionNameValue") val actionName: String = "action_name"
        val OPEN_NEW_SCREEN: String = "open_new_screen"
        @JvmStatic fun HIT(): String = "hit"
        val CLEAR: String = "clear"
        val screenView: String = "screen_view"
        @JvmStatic fun screenOpenName(): String = "screen_open_name"
        @JvmStatic fun screen(): String = "screen"
        @JvmStatic fun openPage(): String = "open_page"
        @JvmStatic fun open(): String = "open"
        @JvmStatic fun getRequestPermission(): String = "request_permission"
        @JvmStatic fun getPushNotificationAction(): String = "push_notification_action"
        @JvmStatic fun getActionOpen(): String = "action_open"
        @JvmStatic fun get(): String = "get"
        @JvmStatic fun defaultAction(): String = "default_action"
        @JvmStatic fun actionName(): String = "action_name"
        val MEMORY: String = "memory"
    }
}
