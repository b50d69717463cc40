/*
 * Drives a section-manager screen: it requests permissions, shares links or files, creates folders
 * and opens paths. On start it builds a permission list from the view's selected count and hands
 * it to permissionManager, and the granted or denied callbacks switch the view between ready and
 * empty states. Sending files and creating folders try cloudHelper first and fall back to the
 * system share chooser or local storage. Cloud folder results come back through onResult.
 * currentPath is the one piece of shared state: openPath writes it and the hidden-folder grant
 * callback reads it.
 */
package code.ui.main_section_manager._self

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import code.data.FileItem
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudHelper
import code.ui.base.BasePresenter
import code.utils.PhUtils
import code.utils.Res
import code.utils.consts.ActivityRequestCode.MAIN_ACTIVITY
import code.utils.permissions.PermissionManager
import code.utils.permissions.PermissionRequestLogic.MULTIMEDIA_HIDDEN_FOLDER_PERMISSION_REQUEST_LOGIC_CODE
import code.utils.permissions.PermissionRequestLogic.MULTIMEDIA_STARTING_PERMISSION_REQUEST_LOGIC_CODE
import code.utils.permissions.PermissionType.ANDROID_DATA_STORAGE
import code.utils.permissions.PermissionType.SD_CARD
import code.utils.permissions.PermissionType.START_ACTIVITY_FROM_BACKGROUND
import code.utils.permissions.PermissionType.STATISTICS
import code.utils.permissions.PermissionType.STORAGE
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SectionManagerPresenter(
    private val cloudHelper: CloudHelper
) : BasePresenter<SectionManagerContract.View>(),
    SectionManagerContract.Presenter,
    CloudActionHelper {

    /**
     * Empty until the first openPath call, and read only in onHiddenFolderGranted.
     */
    private var currentPath = ""

    override fun onCreate2() {
        super.onCreate2()
        // Permissions are requested at creation only in selection mode; in any other mode
        // checkAndRequestPermissions runs only when something else calls it.
        if (view?.isSelectionMode() == true) checkAndRequestPermissions()
    }

    override fun shareLinks(linksToShare: List<Pair<String, String>>) {
        try {
            // For example, [("a","x"), ("b","y")] becomes "a: x\nb: y\n". Failures are logged and
            // never reach the caller.
            shareText(makeMessage(linksToShare))
        } catch (e: Throwable) {
            Tools.logCrash(TAG, "!ERROR shareLinkList()", e)
        }
    }

    private fun shareText(message: String) {
        try {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, message)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // With no view or context, nothing is shown and nothing is logged.
            view?.getContext()?.let {
                PhUtils.startChooser(it, shareIntent, R.string.text_share_title_dialog)
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error shareText", e)
        }
    }

    private fun makeMessage(linksToShare: List<Pair<String, String>>): String {
        var message = ""
        try {
            // An empty list leaves the message empty, and that empty text is still passed to the
            // share chooser.
            for ((first, second) in linksToShare) {
                message += "$first: $second\n"
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(TAG, "error makeMessage", e)
        }
        return message
    }

    override fun sendFiles(filesToSend: ArrayList<FileItem>) {
        // An empty list does nothing. When upload returns true, the cloud side takes over and no
        // chooser opens; only a false result leads to a local share.
        if (filesToSend.isNotEmpty() && !cloudHelper.upload(filesToSend, this)) shareFiles(filesToSend)
    }

    private fun shareFiles(filesToSend: List<FileItem>) {
        try {
            val uris: ArrayList<Uri> = ArrayList()
            for (file in filesToSend) {
                // With no context, the !! throws; the catch below logs it and shows the retry
                // message.
                uris.add(FileTools.getFileUri(view?.getContext()!!, File(file.path)))
            }

            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "*/*"
                putExtra(Intent.EXTRA_STREAM, uris)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            view?.getContext()?.let {
                PhUtils.startChooser(it, shareIntent, R.string.text_share_file)
            }
        } catch (e: Throwable) {
            Tools.logCrash(TAG, "!ERROR shareFiles(${filesToSend.joinToString()})", e)
            Tools.showMessage(Res.getStringById(R.string.message_error_and_retry), false)
        }
    }

    override fun checkAndRequestPermissions() {
        // A null count, which includes having no view, ends here after trying to show the empty
        // state.
        val multimediaCode = view?.getSelectedCount() ?: run {
            view?.showEmptyState()
            return
        }
        val list = listOf(
            START_ACTIVITY_FROM_BACKGROUND.makePermission(Res.getStringById(R.string.start_activity_from_background_permission_reason)),
            STORAGE.makePermission(Res.getStringById(R.string.storage_for_file_manager_permission_reason))
        ).toMutableList()

        // The two base permissions always go in; code 4 adds statistics, and 5, 6 or 14 add the SD
        // card. For example, code 5 yields three permissions: background start, storage and SD
        // card.
        if (multimediaCode == 4) list += STATISTICS.makePermission(Res.getStringById(R.string.cache_statistics_permission_reason))
        else if (14 == multimediaCode || 5 == multimediaCode || 6 == multimediaCode)
            list.add(SD_CARD.makePermission(Res.getStringById(R.string.sd_card_permission_reason)))

        // The code travels in the bundle under "TYPE_MULTIMEDIA", and only permissions not yet
        // granted are requested. This method is passed as the callback so the manager can run it
        // again.
        permissionManager
            ?.startRequest(
                MAIN_ACTIVITY,
                MULTIMEDIA_STARTING_PERMISSION_REQUEST_LOGIC_CODE,
                Bundle().apply { putInt("TYPE_MULTIMEDIA", multimediaCode) },
                this::checkAndRequestPermissions
            )?.withPermissions(*PermissionManager.filterNotGranted(Res.getContext(), *list.toTypedArray()))
            ?.requestPermissions(
                onGranted = this::onStartPermissionsGranted,
                onDenied = this::onStartPermissionsDenied
            )
    }

    private fun onStartPermissionsGranted(){
        view?.stateReady()
    }

    private fun onStartPermissionsDenied(){
        view?.showEmptyState()
    }

    private fun onHiddenFolderDenied(){
        view?.showError()
    }

    private fun onHiddenFolderGranted(){
        view?.showFileOpened(currentPath)
    }

    override fun createDirectory(path: String, name: String, cloudData: String?) {
        view?.getContext()?.lifecycleScope?.launch(Dispatchers.IO) {
            // A null cloudData gives false, so the folder is made locally.
            val result = cloudData?.let { cloudHelper.createDirectory(name, it, this@SectionManagerPresenter) } ?: false
            // Without cloud data, or when the cloud did not take the request, the folder is created locally
            if (!result) {
                val (success, _) = StorageTools.createNewFolder("$path/$name")
                // Only the success path switches to Main before touching the view; the failure
                // message is sent from the IO coroutine.
                if (success) withContext(Dispatchers.Main) {
                    view?.showDirectoryName(name)
                }
                else Tools.showMessage(Res.getStringFormatted(R.string.text_could_not_create_folder, name), false)
            }
        }
    }

    /**
     * Receives the cloud outcome of createDirectory and handles it the same way as the local path.
     */
    override fun onResult(result: Boolean, name: String) {
        if (result) view?.showDirectoryName(name)
        else Tools.showMessage(Res.getStringFormatted(R.string.text_could_not_create_folder, name), false)
    }

    override fun openPath(path: String) {
        // Must be set before the request, because the grant callback opens whatever path this
        // holds.
        currentPath = path
        hiddenFolderPermissions()
    }

    private fun hiddenFolderPermissions(){
        Tools.logDebug(TAG, "hiddenFolderPermissions()")

        // Only the Android data permission is requested, and only if not yet granted. The method
        // passes itself as the callback so the manager can retry it.
        permissionManager?.startRequest(
            requestCode = MAIN_ACTIVITY,
            logicCode = MULTIMEDIA_HIDDEN_FOLDER_PERMISSION_REQUEST_LOGIC_CODE,
            callback = this::hiddenFolderPermissions
        )
            ?.withPermissions(
                *PermissionManager.filterNotGranted(
                    Res.getContext(),
                    ANDROID_DATA_STORAGE.makePermission(reasonText = Res.getStringById(R.string.android_data_permission_reason))
                )
            )
            ?.requestPermissions(
                onGranted = ::onHiddenFolderGranted,
                onDenied = ::onHiddenFolderDenied
            )
    }
}
