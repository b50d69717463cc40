/*
 * A second analytics holder whose companion exposes only the button category. That value is the
 * literal "BUTTON". Every other value is read through Res when the companion is initialized, so
 * even a call to getButtonCategory needs Res able to resolve strings first.
 */
package code.utils.consts

import code.utils.Res

import com.belreren.R

interface Category1 {
    companion object {
        /**
         * Reads the same resource as the screen category in Category, but as a separate value
         * here.
         */
        private val screenCategory: String = Res.getStringById(R.string.analytics_category_screen)

        /**
         * Fixed text that is not localized, unlike the resource values around it.
         */
        private val buttonCategory: String = "BUTTON"
        fun getButtonCategory(): String {
            return buttonCategory
        }

        private val dialogCategory: String = Res.getStringById(R.string.analytics_category_dialog)

        /**
         * dialogCategory and dialogAltCategory both read the same resource, as they do in
         * Category.
         */
        private val dialogAltCategory: String =
            Res.getStringById(R.string.analytics_category_dialog)
        private val openAppCategory: String =
            Res.getStringById(R.string.analytics_category_open_app)

        private val pushCameOnDeviceCategory: String =
            Res.getStringById(R.string.analytics_category_push_came_on_device)

        private val pushTryShowAction: String =
            Res.getStringById(R.string.analytics_action_push_try_show)

        private val pushShowAction: String =
            Res.getStringById(R.string.analytics_action_push_show)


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
    }
}
