/*
 * Copies or moves a list of files into a destination folder for FileWorkActivity. startFileAction
 * first walks the files one at a time through resolveConflicts. For each name that already exists
 * at the destination, it shows a dialog and stores the answer in a map keyed by target path. It
 * then hands the files, the destination and the answers to CopyMoveTask and sends the result to
 * the activity. Separately, checkSdCardPermission stores a callback and runs a permission request
 * on the UI thread when a path needs SD card access.
 */
package code.ui.main_section_manager.workWithFile._self

import code.data.FileActionType
import code.jobs.task.manager.CopyMoveTask
import code.ui.base.BasePresenter
import code.ui.dialogs.ConflictFileDialog
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.FileDirItem
import code.utils.consts.ActivityRequestCode
import code.utils.permissions.PermissionManager
import code.utils.permissions.PermissionRequestLogic
import code.utils.permissions.PermissionType
import code.utils.permissions.SdCardTools
import code.utils.tools.FileTools
import code.utils.tools.Tools
import com.belreren.R
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class FileWorkPresenter(private val copyMoveTask: CopyMoveTask) : BasePresenter<FileWorkContract.View>(),
    FileWorkContract.Presenter {

    override val TAG: String = this::class.java.simpleName
    /**
     * Holds the callback from the latest checkSdCardPermission call while it waits for a result. A
     * denial clears it, but a grant keeps it.
     */
    private var sdCardPermissionCallback: ((Boolean) -> Unit)? = null

    private var disposables = CompositeDisposable()

    override fun onCreate2() {
        super.onCreate2()
    }

    /**
     * Requests only the SD card permissions that are not yet granted and reports the outcome to
     * the stored callback. It passes itself as the request callback, so the permission logic can
     * run it again. If permissionManager is null, nothing is requested and the stored callback
     * never fires.
     */
    private fun sdCardPermissions() {
        Tools.log(TAG, "sdCardPermissions()")

        permissionManager?.startRequest(
            ActivityRequestCode.FILE_WORK_ACTIVITY,
            PermissionRequestLogic.FILE_WORK_SD_CARD_PERMISSION_REQUEST_LOGIC_CODE,
            callback = ::sdCardPermissions
        )
            ?.withPermissions(
                *PermissionManager.filterNotGranted(
                    Res.getContext(),
                    PermissionType.SD_CARD.makePermission(Res.getStringById(R.string.sd_card_permission_reason))
                )
            )
            ?.requestPermissions(
                onGranted = {
                    sdCardPermissionCallback?.invoke(true)
                },
                onDenied = {
                    sdCardPermissionCallback?.invoke(false)
                    sdCardPermissionCallback = null
                }
            )
    }

    override fun checkSdCardPermission(path: String, callback: (Boolean) -> Unit): Boolean {
        // When no permission is needed, the callback runs at once and false is returned. Otherwise
        // true tells the caller to wait for the callback.
        val needRequestPermisson = SdCardTools.helper.needPermission(path)

        if (!needRequestPermisson) {
            callback(true)
            return needRequestPermisson
        }

        when (needRequestPermisson) {
            false -> {
            }
            true -> {
                sdCardPermissionCallback = callback
                // Without a view or context the request never starts, so the stored callback is
                // left waiting.
                this.view?.context?.runOnUiThread {
                    sdCardPermissions()
                }
            }
        }
        return needRequestPermisson
    }

    override fun resolveConflicts(
        files: ArrayList<FileDirItem>,
        destinationPath: String,
        index: Int,
        conflictResolutions: LinkedHashMap<String, Int>,
        callback: (resolutions: LinkedHashMap<String, Int>) -> Unit
    ) {
        // The walk ends here and hands the collected answers to callback; an apply-for-all answer
        // jumps straight to this point.
        if (index == files.size) {
            callback(conflictResolutions)
            return
        }

        val file = files[index]
        // For example, destination "/sdcard/Music" and file "a.mp3" give "/sdcard/Music/a.mp3".
        val newFilePath = "$destinationPath/${file.name}"
        val newFile = FileDirItem(newFilePath, file.name, file.isDirectory)
        if (File(newFile.path).exists()) {
            val dialog = ConflictFileDialog.newInstance(newFile.name, newFile.isDirectory) { resolution, applyForAll ->
                if (applyForAll) {
                    // Earlier per-file answers are dropped and one entry under the empty key
                    // stands for every file, so the remaining files are not checked.
                    conflictResolutions.clear()
                    conflictResolutions[""] = resolution
                    resolveConflicts(files, destinationPath, files.size, conflictResolutions, callback)
                } else {
                    conflictResolutions[newFile.path] = resolution
                    resolveConflicts(files, destinationPath, index + 1, conflictResolutions, callback)
                }
            }
            // The walk continues only when the user answers. With no view the dialog is not shown
            // and callback never runs.
            view?.let { dialog.show(it.context.supportFragmentManager, "") }
        } else {
            //no file similar, no need to ask what to do
            resolveConflicts(files, destinationPath, index + 1, conflictResolutions, callback)
        }
    }

    override fun getAlternativeFile(file: File): File {
        return FileTools.getAlternativeFile(file)
    }

    override fun startFileAction(
        files: ArrayList<FileDirItem>,
        destinationPath: String,
        actionType: FileActionType
    ) {
        // Each action starts with a fresh answer map, and the copy begins only after every
        // conflict has an answer.
        resolveConflicts(files, destinationPath, 0, LinkedHashMap()) {
            startCopyMove(Pair(files, destinationPath), actionType, it)
        }
    }

    private fun startCopyMove(
        data: Pair<ArrayList<FileDirItem>, String>,
        type: FileActionType,
        conflictResolution: LinkedHashMap<String, Int>
    ) {
        // v is captured by the task callback, so the result goes to this activity even if the
        // presenter's view changes later.
        val v = view
        if (v != null) {
            v.showLoadingDialog(true)

            // The task is one instance held by this presenter, so these settings must be applied
            // before every execution.
            copyMoveTask.apply {
                this.setConflictResolutions(conflictResolution)
                this.setActionType(type)
                this.setActivity(v.context)
            }
            copyMoveTask.executeWithCallback(data) {
                // A null result counts as failure; a failed task reports the partial message, not "Copied".
                v.context.actionCallback(it ?: false, type, it == true)
            }
        }
    }

    override fun onStop() {
        // Clears the subscriptions before the base class stops.
        disposables.clear()
        super.onStop()
    }


}
