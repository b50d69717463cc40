/*
 * Analytics categories, actions and parameter names kept in an interface companion, so callers
 * reach them as Category.getDialogCategory() and the like. Resource-backed values are read through
 * Res once, when the companion is initialized. Res must therefore be able to resolve strings
 * before the first access, and a later locale change does not reach the stored values. The rest
 * are fixed literals, and several members return the same text.
 */
package code.utils.consts

import code.utils.Res

import com.belreren.R

interface Category {
    companion object {
        /**
         * On the JVM the property getter would be named getScreenCategory and clash with the
         * function below, so JvmName renames it; both return the same value.
         */
        @get:JvmName("screenCategoryValue")
        val screenCategory: String = Res.getStringById(R.string.analytics_category_screen)
        fun getScreenCategory(): String {
            return screenCategory
        }

        private val dialogCategory: String =
            Res.getStringById(R.string.analytics_category_dialog)
        fun getDialogCategory(): String {
            return dialogCategory
        }

        /**
         * This reads the same resource as dialogCategory, so getRatingCategory returns the same
         * text as getDialogCategory.
         */
        private val dialogAltCategory: String =
            Res.getStringById(R.string.analytics_category_dialog)
        private val openAppCategory: String =
            Res.getStringById(R.string.analytics_category_open_app)

        private val pushCameOnDeviceCategory: String =
            Res.getStringById(R.string.analytics_category_push_came_on_device)

        private val pushTryShowAction: String =
            Res.getStringById(R.string.analytics_action_push_try_show)
        fun getPushTryShowAction(): String {
            return pushTryShowAction
        }

        private val pushShowAction: String =
            Res.getStringById(R.string.analytics_action_push_show)
        fun getPushShowAction(): String {
            return pushShowAction
        }


        private val backgroundStartCategory: String =
            Res.getStringById(R.string.analytics_category_background_start_activity)

        private val overlayViewCategory: String =
            Res.getStringById(R.string.analytics_category_overlay_view)
        private val statisticsCategory: String =
            Res.getStringById(R.string.analytics_category_statistics)

        private val accessibilityCategory =
            Res.getStringById(R.string.analytics_category_accessibility)

        private val workServiceCategory =
            Res.getStringById(R.string.analytics_category_work_service)
        private val errorCategory =
            Res.getStringById(R.string.analytics_category_error)

        private val pipCategory = Res.getStringById(R.string.analytics_category_pip)

        private val memoryAccessCategory =
            Res.getStringById(R.string.analytics_category_memory_access)
    
        /**
         * These accessors return the resource-backed strings cached at initialization.
         */
        fun getStartActivityFromBackground(): String = backgroundStartCategory
        fun getOverlay(): String = overlayViewCategory
        fun getStatistics(): String = statisticsCategory
        fun getAccessibilityService(): String = accessibilityCategory
        fun getPiP(): String = pipCategory
        fun getMemoryAccess(): String = memoryAccessCategory
        fun getPushNotification(): String = pushCameOnDeviceCategory
        fun getRatingCategory(): String = dialogAltCategory
        /**
         * Several members below share literals. getCategory, getName and category all return
         * "category", and categoryName and getCategoryName return "category_name". screen()
         * matches SCREEN, dialog() matches DIALOG and cleaner() matches CLEANER. Changing one
         * leaves its twins unchanged.
         */
        fun screen(): String = "screen"
        fun getCategory(): String = "category"
        fun categoryName(): String = "category_name"
        fun wallpaper(): String = "wallpaper"
        fun getWallpaperCategory(): String = "wallpaper_category"
        fun getName(): String = "category"
        fun getCategoryName(): String = "category_name"
        fun file(): String = "file"
        fun dialog(): String = "dialog"
        fun currentName(): String = "current_name"
        fun wallpapers(): String = "wallpapers"
        fun vpn(): String = "vpn"
        fun settingsCategory(): String = "settings_category"
        fun notifications(): String = "notifications"
        fun getNotificationShow(): String = "notification_show"
        fun getNotificationInitiate(): String = "notification_initiate"
        fun getCtBatteryOptimizer(): String = "ct_battery_optimizer"
        fun getCooler(): String = "cooler"
        fun getAcceleration(): String = "acceleration"
        /**
         * MEMORY and the other val constants are properties, so Java reads them through getters on
         * Companion, not as static fields.
         */
        val MEMORY: String = "memory"
        fun getClean(): String = "clean"
        fun clearMemory(): String = "clear_memory"
        fun fileManager(): String = "file_manager"
        fun drawerButtons(): String = "drawer_buttons"
        fun current(): String = "current"
        fun cleaner(): String = "cleaner"
        fun category(): String = "category"
        val CLEANER: String = "cleaner"
        val DIALOG: String = "dialog"
        val OPEN_SCREEN: String = "open_screen"
        val CATEGORY_SCREEN_OPEN: String = "category_screen_open"
        val appsUsage: String = "apps_usage"
        /**
         * Renamed for the same reason as screenCategory: its getter would clash with
         * getAcceleration(), which returns the same text.
         */
        @get:JvmName("accelerationValue")
        val acceleration: String = "acceleration"
        val views: String = "views"
        val imageViewer: String = "image_viewer"
        val companion: String = "companion"
        val activity: String = "activity"
        val SERVICES: String = "services"
        val SECTION: String = "section"
        val SCREEN: String = "screen"
    }
}
