/*
 * Asks for write access to an SD card tree through the storage access framework and keeps the
 * chosen tree URI with a persistable grant. The permission callback shows dialogs, starts
 * activities and receives the outcome. requestPermission stores the caller's request code. It then
 * starts either a volume access intent or an info dialog that leads to a document tree picker. The
 * host must forward activity results to onActivityResult, which checks the picked tree, saves it
 * and reports back with the stored code. isPermissionMissing later checks the saved path and the
 * alternate tree grant.
 */
package code.utils.managers

import com.belreren.R
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context.STORAGE_SERVICE
import android.content.Intent
import android.content.Intent.ACTION_OPEN_DOCUMENT_TREE
import android.os.storage.StorageManager
import code.SuperCleanerApp
import code.ui.dialogs.InfoGrantSdCardPermissionDialog
import code.utils.ISingleton
import code.utils.Preferences
import code.utils.Res
import code.utils.SingletonHolder
import code.utils.WorkWithInternalStorageAndSdCard.getTreeUri
import code.utils.WorkWithInternalStorageAndSdCard.getTreeUriAlt
import code.utils.WorkWithInternalStorageAndSdCard.setTreeUri
import code.utils.WorkWithInternalStorageAndSdCard.setTreeUriAlt
import code.utils.consts.Label
import code.utils.tools.StorageTools
import code.utils.tools.Tools

/**
 * The constructor is private, so instances come only through the companion SingletonHolder, which
 * is given the constructor reference and an ISdCardPermission.
 */
class SdCardPermissionManager private constructor(permissionInterface: ISdCardPermission) :
    ISingleton<ISdCardPermission> {

    companion object : SingletonHolder<SdCardPermissionManager, ISdCardPermission>(::SdCardPermissionManager)

    /**
     * Every dialog, activity start and outcome goes through this callback, and setValue can swap
     * it for a new host.
     */
    var permission: ISdCardPermission = permissionInterface
        private set
    /**
     * Caller's code saved by requestPermission and handed back in onPermissionDenied and
     * onPermissionRequested; it stays 0 until the first request.
     */
    private var requestCode = 0

    private val tag: String = SdCardPermissionManager::class.java.simpleName
    /**
     * Code for the volume access intent; onActivityResult accepts it together with 1000 from the
     * tree picker.
     */
    private val newWayRequestCode = 1212
    private val savedPath
        get() = Preferences.getSavedPath()

    /**
     * An empty saved path never counts as a match, so "" gives false for any path.
     */
    private fun startsWithSavedPath(path: String): Boolean {
        return savedPath.isNotEmpty() && path.startsWith(savedPath)
    }

    /**
     * Compares the stored tree URI string with the resolver's persisted grants; when none matches,
     * the stored URI is reset to "" as a side effect, so later checks see it as unset.
     */
    private fun hasPersistedPermission(external: Boolean): Boolean {
        val urlString = if (external) getTreeUri() else getTreeUriAlt()
        val resolver = SuperCleanerApp.appContext.contentResolver
        val hasPersisted =
            resolver.persistedUriPermissions.any { it.uri.toString() == urlString }
        if (!hasPersisted) {
            if (external)
                setTreeUri("")
            else
                setTreeUriAlt("")
        }
        return hasPersisted
    }

    private fun persistTreeUri(intent: Intent) {
        // A result without a URI stores nothing. The URI is kept as the card's tree, and read
        // and write access is taken as persistable so it survives restarts.
        intent.data?.let { treeUri ->
            setTreeUri(treeUri.toString())
            val resolver = SuperCleanerApp.appContext.contentResolver
            val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            resolver.takePersistableUriPermission(treeUri, takeFlags)
        }
    }

    /**
     * Confirm runs the given action; the secondary button reports a denial using the stored
     * requestCode.
     */
    private fun showInfoDialog(action: () -> Unit) {
        val header = Res.getString(R.string.information_about_sdcard_header)
        val alert = Res.getString(R.string.alert)
        val grand = Res.getString(R.string.grant)
        val later = Res.getString(R.string.kotlin_ok)
        val from = Label.getGaText()
        InfoGrantSdCardPermissionDialog.show2(
            permission.getFragmentTransaction(),
            header,
            alert,
            grand,
            later,
            object : InfoGrantSdCardPermissionDialog.Callback() {
                override fun onConfirm() {
                    action.invoke()
                }

                override fun onSecondary() {
                    permission.onPermissionDenied(requestCode)
                }

            },
            gaText = from,
        )
    }

    /**
     * Any throwable while looking up the volume or starting the intent is logged and falls back to
     * the dialog and tree picker. If createAccessIntent returns null, nothing is started and no
     * callback fires.
     */
    @SuppressLint("NewApi")
    private fun requestPermissionByNewWay() {
        try {
            val storageManager: StorageManager =
                SuperCleanerApp.appContext.getSystemService(STORAGE_SERVICE) as StorageManager
            // The second storage volume is taken as the SD card
            val volumeIntent: Intent? = storageManager.storageVolumes[1].createAccessIntent(null)
            volumeIntent?.let {
                permission.startForResult(it, newWayRequestCode)
            }
        } catch (e: Throwable) {
            Tools.logCrash(tag, "ERROR!! requestPermissionByNewWay()", e)
            showInfoDialog { requestPermissionsActionForOldVersion() }
        }
    }

    private fun requestPermissionsActionForOldVersion() {
        try {
            val intent = Intent(ACTION_OPEN_DOCUMENT_TREE)
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true)

            val packageManager = permission.getPackageManager()
            if (packageManager != null) {
                if (intent.resolveActivity(packageManager) == null)
                    intent.type = "*/*"
                if (intent.resolveActivity(packageManager) != null) {
                    permission.startForResult(intent, 1000)
                } else {
                    Tools.showMessage(Res.getString(R.string.unknown_error))
                }
            } else {
                Tools.showMessage(Res.getString(R.string.unknown_error))
            }
        } catch (e: Throwable) {
            Tools.logCrash(tag, "ERROR!! requestPermissionsActionForOldVersion()", e)
        }
    }

    /**
     * The request code must be stored before either branch, because results and dialog buttons
     * read it later.
     */
    fun requestPermission(requestCode: Int) {
        this.requestCode = requestCode
        if (Tools.isLegacyStorage() && !Tools.isScopedStorage()) {
            requestPermissionByNewWay()
        } else showInfoDialog { requestPermissionsActionForOldVersion() }
    }

    /**
     * Returns true for both handled codes even when cancelled or rejected, and false lets the host
     * route other codes. Picking the tree that is already stored only shows a message. A non-root
     * pick shows a message and opens the picker again with the same code, so the loop goes on
     * until a valid pick or a cancel.
     */
    fun onActivityResult(resultRequestCode: Int, resultCode: Int, data: Intent?) =
        if (resultRequestCode == newWayRequestCode || resultRequestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (
                    StorageTools.isCorrectSdCardPath(data.data)
                ) {
                    if (
                        getTreeUri() == data.dataString
                    ) {
                        Tools.showMessage(Res.getString(R.string.please_select_another_card))
                    } else {
                        persistTreeUri(data)
                        permission.onPermissionRequested(this.requestCode)
                    }
                } else {
                    Tools.showMessage(Res.getString(R.string.please_select_root_sdcard))
                    permission.startForResult(Intent(ACTION_OPEN_DOCUMENT_TREE), resultRequestCode)
                }
            }
            true
        } else false

    /**
     * A path always starts with itself, so the first term is true only for an empty saved path.
     * Example: savedPath "" gives true; a non-empty savedPath with an empty alternate URI gives
     * false; a non-empty alternate URI without a persisted grant gives true and clears that URI.
     */
    fun isPermissionMissing(): Boolean =
        !startsWithSavedPath(savedPath) ||
                (
                        getTreeUriAlt().isNotEmpty()
                                && !hasPersistedPermission(external = false)
                        )

    /**
     * The ISingleton accessors read and replace the same callback used by every request.
     */
    override fun getValue(): ISdCardPermission = permission

    override fun setValue(arg: ISdCardPermission) {
        permission = arg
    }
}
