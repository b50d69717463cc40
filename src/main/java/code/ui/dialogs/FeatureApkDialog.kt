/*
 * Shows one FileItem in an AlertDialog and routes its buttons to the Callback the screen supplies.
 * The install check runs once per dialog creation, and that flag decides what settings opens,
 * where uninstall goes and whether confirm receives a ProcessInfo. The neutral and negative
 * buttons close the dialog as usual, and only the positive one waits on the screen.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import code.data.FileItem
import code.data.ProcessInfo
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.belreren.R
import java.io.File

/**
 * Actions on one app or apk file of a list: the main action (clear its cache or stop it, as the
 * screen decides in Callback.confirm), its system settings page, and uninstall (an apk file that
 * is not installed is deleted instead).
 */
class FeatureApkDialog : DialogFragment() {

    interface Callback {

        /**
         * delValue is null when the package is not installed; mCallback(true) closes the dialog.
         */
        fun confirm(apkPackage: String, isAppInstalled: Boolean, delValue: ProcessInfo?, mCallback: (Boolean) -> Unit)

        /**
         * Intent.ACTION_DELETE with a package: URI makes the system ask the user before
         * uninstalling, while the file branch reports nothing back to the dialog.
         */
        fun uninstall(context: FragmentActivity, apkPackage: String, apkPath: String, isAppInstalled: Boolean) {
            if (isAppInstalled) {
                context.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$apkPackage")))
            } else {
                File(apkPath).delete()
            }
        }

        fun openSettings(context: FragmentActivity, callBack: Any, apkPackage: String, isAppInstalled: Boolean) {
            if (isAppInstalled) {
                // For a package that is not installed, the tap only closes the dialog.
                context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$apkPackage")))
            }
        }
    }

    companion object Static : ITagImpl {

        /**
         * Null when there is no transaction or no item to show.
         */
        fun show(owner: Any, transaction: FragmentTransaction?, apkInfo: FileItem?, callback: Callback): FeatureApkDialog? {
            Tools.logDebug(TAG, "show($owner, ${apkInfo?.appPackage})")
            if (transaction == null || apkInfo == null) return null
            val dialog = FeatureApkDialog()
            dialog.apkInfo = apkInfo
            dialog.callback = callback
            // The add has no container, so the fragment appears only as a dialog, and
            // commitAllowingStateLoss avoids a throw when show() runs after state was saved.
            transaction.add(dialog, TAG)
            transaction.commitAllowingStateLoss()
            return dialog
        }
    }

    private var apkInfo: FileItem? = null
    private var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val info = apkInfo
        val activity = requireActivity()
        // After a process restart the item and callback are gone: the dialog closes itself.
        if (info == null || callback == null) {
            dismissAllowingStateLoss()
            // onCreateDialog must return a Dialog, so an empty one that is already being dismissed
            // is returned.
            return AlertDialog.Builder(activity).create()
        }
        val installed = isInstalled(activity, info.appPackage)
        // Cache size wins when it is above zero: cacheSize 0 with fileSize 4096 shows and passes
        // on 4096, and cacheSize 512 shows 512 whatever fileSize is.
        val size = if (info.cacheSize > 0) info.cacheSize else info.fileSize
        return AlertDialog.Builder(activity)
            .setTitle(info.name)
            .setMessage(Res.getStringFormatted(R.string.name_with_size, info.appPackage, Res.formatFileSize(size)))
            .setPositiveButton(R.string.cleaner_clean_button, null)
            .setNeutralButton(R.string.text_settings) { _, _ ->
                callback?.openSettings(activity, this, info.appPackage, installed)
            }
            .setNegativeButton(R.string.desc_uninstall_features_file_dialog) { _, _ ->
                callback?.uninstall(activity, info.appPackage, info.path, installed)
            }
            .create()
            .apply {
                // The main action keeps the dialog open until the screen answers through mCallback.
                setOnShowListener {
                    // getButton returns the button only after the dialog is shown, which is why
                    // the handler is attached in the show listener.
                    getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirmClick(info, installed, size) }
                }
            }
    }

    private fun onConfirmClick(info: FileItem, installed: Boolean, size: Long) {
        // Only an installed package gets a ProcessInfo, with the package name as its process name
        // and the item's path as its only path.
        val process = if (installed) {
            ProcessInfo(appName = info.name, appPackage = info.appPackage, processName = info.appPackage,
                size = size, pathList = arrayListOf(info.path))
        } else null
        // The answer may arrive later, and dismissAllowingStateLoss then avoids a throw if state
        // was saved meanwhile; false keeps the dialog open.
        callback?.confirm(info.appPackage, installed, process) { isDismiss ->
            if (isDismiss) dismissAllowingStateLoss()
        }
    }

    private fun isInstalled(activity: FragmentActivity, appPackage: String): Boolean {
        if (appPackage.isEmpty()) return false
        return try {
            // getPackageInfo throws for a package that is not installed, so any exception means
            // false, and an empty name skips the lookup.
            activity.packageManager.getPackageInfo(appPackage, 0)
            true
        } catch (e: Exception) {
            false
        }
    }
}
