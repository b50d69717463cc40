/*
 * Defines the broadcast action and extra keys shared by sendFinishWorkWithApp and the manager's
 * receiver, plus string key lists grouped by action.
 */
package com.belreren.clear_cache_accessibility_service

internal const val STR_BROADCAST_SUCCESS_OPERATION_ACTION = "ACTION_SEND_FINISH_WORK_WITH_APP"
internal const val STR_EXTRA_SUCCESS = "EXTRA_SUCCESS"
/**
 * The receiver treats 0 as cache clearing, adding that app's cache size to real progress, and 1 as
 * force stop, adding one; a missing value counts nothing.
 */
internal const val STR_EXTRA_TYPE_WORK = "EXTRA_TYPE_WORK"
internal const val STR_EXTRA_PACKAGE_NAME = "EXTRA_PACKAGE_NAME"

class Consts {
    companion object {
        var settingsPackage: String = "com.android.settings"
        val closeTexts: List<String> = listOf(
            "privacy_apps_close",
            "close",
            "menu_item_force_stop",
            "force_stop"
        )
        val okTexts: List<String> = listOf(
            "ok",
            "okay",
            "btn_ok"
        )
        val clearCacheTexts: List<String> = listOf(
            "app_manager_clear_cache",
            "clear_cache_btn_text"
        )
        val clearDataTexts: List<String> = listOf(
            "app_manager_menu_clear_data"
        )
        val storageTexts: List<String> = listOf(
            "storage_settings",
            "storage_settings_for_app",
            "storage_internal",
            "permgrouplab_storage",
            "storage_use"
        )
    }
}
