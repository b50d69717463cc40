package code.utils.consts

import code.utils.Res

import com.belreren.R

/**
 * Each value is read from resources once, when the companion is first used, and kept for the
 * process. Res must be usable by then.
 */
interface Category {
    companion object {
        private val screenCategory: String = Res.getStringById(R.string.analytics_category_screen)
        fun getScreenCategory(): String {
            return screenCategory
        }

        private val dialogCategory: String =
            Res.getStringById(R.string.analytics_category_dialog)
        fun getDialogCategory(): String {
            return dialogCategory
        }

        /**
         * Reads the same resource as dialogCategory, so both hold the same text.
         */
        private val dialogAltCategory: String =
            Res.getStringById(R.string.analytics_category_dialog)
        private val openAppCategory: String =
            Res.getStringById(R.string.analytics_category_open_app)

        private val pushCameOnDeviceCategory: String =
            Res.getStringById(R.string.analytics_category_push_came_on_device)

        /**
         * These two are action labels, not categories, though they are kept alongside them.
         */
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
    }
}
