/*
 * Checks and requests the Android permissions and special accesses the app relies on:
 * notifications, picture-in-picture or overlay, storage and SD card trees, usage stats, the
 * notification listener, accessibility and a MIUI background-start permission. Each check reads
 * system state or app-op modes, and on some paths the result depends on Tools API-level gates.
 * Each request method builds a settings or document-picker intent and starts it through
 * IActivityOrFragment with a PermissionType request code, so the caller's result handler can tell
 * the answers apart. A private SharedPreferences file keeps the granted Android/data tree URI, and
 * hasAllFilesAccess clears it when the system no longer holds that grant.
 */
package code.utils.permissions

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.UriPermission
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import code.SuperCleanerApp
import code.jobs.services.NotificationListener
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.interfaces.IActivityOrFragment
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import code.utils.tools.XiaomiTools

import com.belreren.R

/**
 * Holds only a companion object; all members are reached statically through it.
 */
class PermissionTools {
    companion object Static : ITagImpl {

        /**
         * Opens the system document-tree picker so the user can grant an SD card tree, and reports
         * the result under the SD_CARD request code.
         */
        private fun requestPermissionsActionForOldVersion(iActivityOrFragment: IActivityOrFragment) {
            Tools.logDebug(TAG, "requestPermissionByOldWay()")
            try {
                val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
                // Without a package manager the intent cannot be resolved, so an error toast is
                // shown and nothing is started.
                val packageManager = iActivityOrFragment.getPackageManager() ?: run {
                    Tools.showToast(
                        Res.getString(R.string.text_unknown_error_occurred)
                    )
                    return
                }

                // If no activity handles the plain action, a wildcard type is set and resolution
                // is tried once more; only if that also fails is the error toast shown.
                if (intent.resolveActivity(packageManager) == null) {
                    intent.setType("*/*")
                }

                if (intent.resolveActivity(packageManager) != null) {
                    iActivityOrFragment.startActivityForResult(intent, PermissionType.SD_CARD.requestCode)
                } else {
                    Tools.showToast(
                        Res.getString(R.string.text_unknown_error_occurred)
                    )
                }
            } catch (e2: Throwable) {
                Tools.logCrash2(TAG, "ERROR!! requestPermissionsActionForOldVersion()", e2)
            }
        }

        @SuppressLint("NewApi")
        private fun requestPermissionsActionForNewVersion(iActivityOrFragment: IActivityOrFragment) {
            Tools.logDebug(TAG, "requestPermissionByNewWay()")
            try {
                val storageManager = SuperCleanerApp.appContext.getSystemService("storage") as StorageManager
                // Index 1 assumes a second volume exists; with only one volume this throws, and
                // the catch below falls back to requestPermissionsActionForOldVersion.
                storageManager.storageVolumes[1].createAccessIntent(null)
                    ?.let {
                        iActivityOrFragment.startActivityForResult(it, PermissionType.SD_CARD.requestCode)
                    }
            } catch (e: Throwable) {
                Tools.logCrash2(TAG, "ERROR!! requestPermissionByNewWay()", e)
                requestPermissionsActionForOldVersion(iActivityOrFragment)
            }
        }

        fun isNotificationEnabled(context: Context): Boolean =
            NotificationManagerCompat.from(context).areNotificationsEnabled()

        /** The app may post notifications (what the smart panel and reminders need). */
        fun isGranted(context: Context): Boolean = isNotificationEnabled(context)
        /**
         * isNotificationsGranted, isNotificationPermissionGranted, isPermissionGranted and
         * checkStoryPermission all return the same value as isNotificationEnabled.
         */
        fun isNotificationsGranted(context: Context): Boolean = isNotificationEnabled(context)
        fun isNotificationPermissionGranted(context: Context): Boolean = isNotificationEnabled(context)
        fun isPermissionGranted(context: Context): Boolean = isNotificationEnabled(context)
        fun checkStoryPermission(context: Context): Boolean = isNotificationEnabled(context)

        fun isPipAvailable(): Boolean = isPipSupported()

        /**
         * Picture-in-picture is preferred whenever it is available; otherwise callers are steered
         * to the overlay permission.
         */
        fun getPipOrOverlayType(): PermissionType {
            if (isPipAvailable()) {
                return PermissionType.PICTURE_IN_PICTURE
            }
            return PermissionType.OVERLAY
        }

        /**
         * Reports true when the feature gate is off or the device lacks the PiP system feature, so
         * only devices that can do PiP are treated as needing a grant.
         */
        fun isPipPermissionGranted(context: Context): Boolean {
            if (Tools.isFeatureEnabled()
                && context.packageManager.hasSystemFeature("android.software.picture_in_picture")
            ) {
                return try {
                    // Only MODE_ALLOWED counts as granted; any other mode, a missing AppOpsManager
                    // or an exception all give false.
                    checkAppOp(
                        context,
                        "android:picture_in_picture"
                    ) == AppOpsManager.MODE_ALLOWED
                } catch (e: Throwable) {
                    Tools.logCrash2(TAG, "ERROR!!! isGrantedPipPermission()", e)
                    false
                }
            }
            return true
        }

        /**
         * Before the Tools.isImmutableFlagSupported() gate passes there is no overlay check, so
         * true is returned.
         */
        fun canDrawOverlays(ctx: Context) =
            if (Tools.isImmutableFlagSupported()) Settings.canDrawOverlays(ctx) else true

        /**
         * Reports true when the path from getSdCardPath is not on an SD card; otherwise on API 30+
         * it defers to the STORAGE permission, and below that it needs a stored tree URI that
         * hasProperStoredTreeUri accepts.
         */
        fun hasSdCardAccess(ctx: Context): Boolean =
            with(SdCardTools) {
                if (!isPathOnSdCard(getSdCardPath())) {
                    true
                } else {
                    if (Tools.isApi30OrNewer()) {
                        PermissionType.STORAGE.isGranted(ctx)
                    } else {
                        // Below API 30 an empty stored tree URI means access was never granted,
                        // without asking hasProperStoredTreeUri.
                        if (SdCardTools.getTreeUri().isEmpty())
                            false
                        else hasProperStoredTreeUri(false)
                    }
                }
            }

        /**
         * On API 33+ this always returns true; on API 30 to 32 it checks that the saved tree URI
         * is among the app's persisted URI grants; below API 30 it falls back to the runtime
         * storage permissions.
         */
        fun hasAllFilesAccess(ctx: Context): Boolean =
            if (Tools.isApi33OrNewer()) {
                true
            } else if (Tools.isApi30OrNewer()) {
                val allFilesAccessPermissionList: MutableList<UriPermission> = Res.getAppContext().contentResolver.persistedUriPermissions
                val ret: Boolean = allFilesAccessPermissionList
                    .map {
                        it.uri.toString()

                    }
                    .any {
                        it == getSavedTreeUri()
                    }

                // A saved URI whose grant is gone is cleared, so later calls compare against an
                // empty string and keep returning false until a new tree is saved.
                if (!ret) {
                    saveTreeUri("")
                }
                ret
            } else {
                hasLegacyStoragePermission(ctx)
            }

        /**
         * Both read and write must be granted (checkSelfPermission returning 0); before the
         * Tools.isImmutableFlagSupported() gate passes, install-time permissions apply and true is
         * returned.
         */
        fun hasLegacyStoragePermission(ctx: Context) =
            if (Tools.isImmutableFlagSupported()) {
                ContextCompat.checkSelfPermission(
                    ctx,
                    "android.permission.READ_EXTERNAL_STORAGE"
                ) == 0 && ContextCompat.checkSelfPermission(
                    ctx,
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                ) == 0
            } else {
                true
            }

        /**
         * On API 30+ this needs the all-files manager state, not the runtime permissions, which
         * are checked only below API 30.
         */
        fun hasStorageAccess(ctx: Context): Boolean =
            if (Tools.isApi30OrNewer()) {
                Environment.isExternalStorageManager()
            } else {
                hasLegacyStoragePermission(ctx)
            }

        /**
         * Non-MIUI devices never need this grant, so true is returned for them without checking.
         */
        fun isXiaomiPermissionGranted(ctx: Context) =
            !XiaomiTools.isMiuiDevice() || XiaomiTools.hasBackgroundStartPermission(ctx)

        fun isNotificationListenerEnabled(ctx: Context): Boolean =
            Tools.isNotificationListenerEnabled(ctx.packageName)

        /**
         * Uses the same app-op check as picture-in-picture: only MODE_ALLOWED counts, and an
         * exception gives false.
         */
        fun isGrantedUsageStatsPermission(ctx: Context): Boolean =
            if (!Tools.isRuntimeSupported()) {
                true
            } else {
                try {
                    checkAppOp(
                        ctx,
                        "android:get_usage_stats"
                    ) == AppOpsManager.MODE_ALLOWED
                } catch (e: Throwable) {
                    Tools.logCrash2(TAG, "ERROR!!! isGrantedStatisticsPermission()", e)
                    false
                }
            }

        /**
         * Tries two MIUI permission editor screens in order and launches the first one that
         * resolves; if neither resolves, nothing is started.
         */
        fun requestXiaomPermission(iActivityOrFragment: IActivityOrFragment) {
            val code = PermissionType.START_ACTIVITY_FROM_BACKGROUND.requestCode
            // Called before any launch, so it also applies when the catch branch opens the
            // standard app details screen.
            PhUtils.ignoreNextAppStart()
            try {
                val editorIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                editorIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity")
                editorIntent.putExtra("extra_pkgname", Res.getAppContext().packageName)

                if (Tools.isIntentAvailable(intent = editorIntent)) {
                    launchWithFlags(iActivityOrFragment, editorIntent, code)
                    return
                }
                val appPermIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                appPermIntent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                appPermIntent.putExtra("extra_pkgname", Res.getAppContext().packageName)

                if (Tools.isIntentAvailable(intent = appPermIntent)) {
                    launchWithFlags(iActivityOrFragment, appPermIntent, code)
                }
            } catch (t: Throwable) {
                // Only an exception leads here, and then the generic app details page for this
                // package is opened instead.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .setData(Uri.fromParts("package", Res.getAppContext().packageName, null))

                launchWithFlags(iActivityOrFragment, intent, code)
            }
        }

        /**
         * The default request code is STORAGE; requestAndroidDataAccess passes its own so the
         * result is routed differently.
         */
        fun requestStoragePermission(
            iActivityOrFragment: IActivityOrFragment,
            requestCode: Int = PermissionType.STORAGE.requestCode
        ) {
            // When shouldShowStorageRationale says the dialog would no longer appear, the user is
            // sent to app settings instead of the runtime dialog.
            if (!shouldShowStorageRationale(iActivityOrFragment)) {
                iActivityOrFragment.requestPermissions(
                    arrayOf(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ),
                    requestCode
                )
            } else {
                Tools.openAppSettings(iActivityOrFragment, requestCode)
            }
        }

        /**
         * The StorageManager volume-access route is used only when Tools.isRuntimeSupported() is
         * true and the API is below 29; all other cases use the document-tree picker.
         */
        fun requestStorageAccess(iActivityOrFragment: IActivityOrFragment) {
            if (Tools.isRuntimeSupported() && !Tools.isApi29OrNewer()) {
                requestPermissionsActionForNewVersion(iActivityOrFragment)
            } else {
                requestPermissionsActionForOldVersion(iActivityOrFragment)
            }
        }

        fun requestNotificationAccess(iActivityOrFragment: IActivityOrFragment) {
            // A null context yields the text "null" as the package part of the value below.
            val packageNames: String? = iActivityOrFragment.getContext()?.packageName
            val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                val bundle: Bundle = Bundle()
                val key = ":settings:fragment_args_key"
                // Builds "package/ListenerClassName", the form settings uses to find and highlight
                // this listener's entry.
                val value = "$packageNames/${NotificationListener::class.java.name}"
                bundle.putString(key, value)

                intent.putExtra(key, value)
                // The same key is sent both as a direct extra and inside the fragment-args bundle,
                // so the settings screen can read it either way.
                intent.putExtra(":settings:show_fragment_args", bundle)
                intent.addFlags(1 shl 30)
                intent.addFlags(1 shl 23)
            iActivityOrFragment.startActivityForResult(intent, PermissionType.NOTIFICATION_MANAGER.requestCode)
        }

        /**
         * Does nothing before the Tools.isImmutableFlagSupported() gate passes, matching
         * canDrawOverlays and hasLegacyStoragePermission.
         */
        fun requestUsageAccess(iActivityOrFragment: IActivityOrFragment) {
            if (Tools.isImmutableFlagSupported()) {
                iActivityOrFragment.startActivityForResult(
                    getUsageAccessIntent(),
                    PermissionType.STATISTICS.requestCode
                )
            }
        }

        fun requestOverlayPermission(iActivityOrFragment: IActivityOrFragment) {
            if (Tools.isImmutableFlagSupported()) {
                val intent = buildPackageIntent(
                    "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Res.getAppContext().packageName
                )
                intent.addFlags(1 shl 30)
                intent.addFlags(1 shl 23)
                iActivityOrFragment.startActivityForResult(
                    intent,
                    PermissionType.OVERLAY.requestCode
                )
                // Unlike the MIUI and Android/data requests, this call comes after the activity is
                // started.
                PhUtils.ignoreNextAppStart()
            }
        }

        /**
         * On API 30+ this opens the all-files-access screen; below that it asks for the runtime
         * storage permissions under the default STORAGE code.
         */
        fun requestAllFilesAccess(iActivityOrFragment: IActivityOrFragment) {
            if (Tools.isImmutableFlagSupported()) {
                if (Tools.isApi30OrNewer()) {
                    iActivityOrFragment.startActivityForResult(
                        getAllFilesAccessIntent(),
                        PermissionType.STORAGE.requestCode
                    )
                    PhUtils.ignoreNextAppStart()
                } else {
                    requestStoragePermission(iActivityOrFragment)
                }
            }
        }

        /**
         * Below API 30 the runtime storage permissions are requested, but under the
         * ANDROID_DATA_STORAGE code so the caller can tell this result from a plain storage
         * request.
         */
        fun requestAndroidDataAccess(iActivityOrFragment: IActivityOrFragment) {
            val requestCode: Int = PermissionType.ANDROID_DATA_STORAGE.requestCode
            if (!Tools.isApi30OrNewer()) {
                requestStoragePermission(iActivityOrFragment, requestCode)
                return
            }
            PhUtils.ignoreNextAppStart()
            val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
            val androidDataUri = getAndroidDataUri()
            // The initial URI only suggests where the picker opens; the user may still choose
            // another tree.
            intent.putExtra("android.provider.extra.INITIAL_URI", androidDataUri)
            iActivityOrFragment.startActivityForResult(intent, requestCode)
        }

        fun requestAccessibilityService(iActivityOrFragment: IActivityOrFragment) {
            launchWithFlags(
                iActivityOrFragment,
                Intent("android.settings.ACCESSIBILITY_SETTINGS"),
                PermissionType.ACCESSIBILITY_SERVICE.requestCode
            )
        }

        /**
         * Unlike isPipPermissionGranted, this launches the settings screen without checking for
         * the PiP system feature.
         */
        fun requestPictureInPicture(i: IActivityOrFragment) {
            val intent = buildPackageIntent(
                "android.settings.PICTURE_IN_PICTURE_SETTINGS",
                Res.getAppContext().packageName
            )
            intent.addFlags(1 shl 30)
            intent.addFlags(1 shl 23)
            i.startActivityForResult(intent, PermissionType.PICTURE_IN_PICTURE.requestCode)
            PhUtils.ignoreNextAppStart()
        }

        /**
         * Returns true only on API levels below 30 that pass the Tools.isImmutableFlagSupported()
         * gate, when the system would not show a rationale and a request was already recorded in
         * Preferences; that mix means the runtime dialog would not appear again.
         */
        fun shouldShowStorageRationale(iActivityOrFragment: IActivityOrFragment): Boolean {
            return Tools.isImmutableFlagSupported()
                    && !Tools.isApi30OrNewer()
                    && !iActivityOrFragment.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")
                    && Preferences.isStoragePermissionRequested()
        }

        fun getStringPref(key: String, defValue: String?): String? =
            getPrefs().getString(key, defValue)

        fun getBooleanPref(key: String, defValue: Boolean): Boolean =
            getPrefs()
                .getBoolean(
                    key,
                    defValue
                )

        /**
         * For "CAMERA" this returns "PREFS_PERMISSION_PERMANENTLY_DENIED_CAMERA".
         */
        fun permanentlyDeniedKey(permissionName: String): String =
            "PREFS_PERMISSION_PERMANENTLY_DENIED_$permissionName"

        /**
         * commit() writes synchronously on the calling thread and returns whether the write
         * succeeded.
         */
        fun putBooleanPref(key: String, value: Boolean): Boolean =
            getPrefsEditor().putBoolean(key, value).commit()

        fun putStringPref(key: String, value: String?): Boolean =
            getPrefsEditor().putString(key, value).commit()

        /**
         * Saving "" clears the stored grant; hasAllFilesAccess relies on this.
         */
        fun saveTreeUri(uri: String) {
            putStringPref("PREFS_TREE_ANDROID_DATA_URI", uri)
        }

        /**
         * Never returns null: a missing or null value becomes an empty string.
         */
        fun getSavedTreeUri(): String =
            getStringPref("PREFS_TREE_ANDROID_DATA_URI", "") ?: ""

        /**
         * For package "com.belreren" this is "com.belreren.PREFS_NAME".
         */
        private val prefsName: String get() = Res.getAppContext().packageName + ".PREFS_NAME"
        private fun isPipSupported(): Boolean =
            Tools.isFeatureEnabled() &&
                    Res.getPackageManager()
                        .hasSystemFeature("android.software.picture_in_picture")
        /**
         * Checks the op for this process's uid and package; a missing AppOpsManager gives
         * MODE_ERRORED, so callers comparing with MODE_ALLOWED get false.
         */
        private fun checkAppOp(
            ctx: Context,
            op: String
        ): Int =
            getAppOpsManager(ctx)
                ?.checkOpNoThrow(
                    op,
                    Process.myUid(),
                    Res.getAppContext().packageName
                ) ?: AppOpsManager.MODE_ERRORED

        private fun getPrefs(): SharedPreferences =
            Res.getAppContext()
                .getSharedPreferences(
                    prefsName,
                    0
                )

        /**
         * Adds the same two flag bits used by the other settings intents in this object, then
         * starts the intent with the given request code.
         */
        private fun launchWithFlags(
            iActivityOrFragment: IActivityOrFragment,
            intent: Intent,
            code: Int
        ) {
            intent.addFlags(1 shl 30)
            intent.addFlags(1 shl 23)
            iActivityOrFragment.startActivityForResult(intent, code)
        }

        /**
         * Tries the per-package all-files screen first and falls back to the general list, which
         * carries no package data, when that screen does not resolve.
         */
        private fun getAllFilesAccessIntent(): Intent {
            var intent = buildPackageIntent(
                "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                Res.getAppContext().packageName
            )
            if (!Tools.isIntentAvailable(intent = intent)) {
                intent = Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION")
            }
            intent.addFlags(1 shl 30)
            intent.addFlags(1 shl 23)
            return intent
        }

        /**
         * The same fallback as getAllFilesAccessIntent: the per-package usage screen first, then
         * the general one with no package data.
         */
        private fun getUsageAccessIntent(): Intent {
            var intent = buildPackageIntent(
                "android.settings.USAGE_ACCESS_SETTINGS",
                Res.getAppContext().packageName
            )
            if (!Tools.isIntentAvailable(intent = intent)) {
                intent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
            }
            intent.addFlags(1 shl 30)
            intent.addFlags(1 shl 23)
            return intent
        }

        /**
         * Points the external-storage documents provider at the Android/data folder of the primary
         * volume.
         */
        private fun getAndroidDataUri(): Uri =
            DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents",
                "primary:Android/data/"
            )

        /**
         * A safe cast, so an unexpected service type yields null rather than an exception.
         */
        private fun getAppOpsManager(ctx: Context): AppOpsManager? =
            ctx
                .getSystemService(
                    "appops"
                ) as? AppOpsManager

        private fun getPrefsEditor(): SharedPreferences.Editor =
            getPrefs()
                .edit()

        /**
         * For pkg "com.belreren" the data URI is "package:com.belreren". A null pkg
         * yields "package:null".
         */
        private fun buildPackageIntent(
            action: String?,
            pkg: String?
        ): Intent =
            Intent(
                action,
                Uri.parse("package:$pkg")
            )

    }
}
