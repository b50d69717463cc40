/*
 * Extracts an archive into a destination folder and creates folders for the extract dialog.
 * isNameAvailable extracts straight into a free path. replaceFile first deletes the existing
 * destination through the hosting activity, then extracts into the name returned by
 * StorageTools.getFinalDestinationName. renameAndExtract uses that same name without deleting
 * anything. Each extraction turns on the view's loading state before the asynchronous unzip,
 * clears it in the callback, and hands the result to the activity's onFinishExtract.
 */
package code.ui.main_section_manager.workWithFile.extract

import androidx.documentfile.provider.DocumentFile
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getParentPath
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isPathOnSdCard
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import java.io.File

class ExtractDialogPresenter : BasePresenter<ExtractDialogContract.View>(), ExtractDialogContract.Presenter {

    override val TAG: String = ExtractDialogPresenter::class.java.simpleName

    /**
     * Loading is cleared only inside the unZipAsync callback. If the view has detached by then,
     * the null-safe calls skip the UI update and withActivity skips onFinishExtract.
     */
    private fun unzip(zipFile: String, destinationPath: String) {
        view?.showLoading(true)
        StorageTools.unZipAsync(zipFile, destinationPath) { result ->
            view?.showLoading(false)
            withActivity {
                it.onFinishExtract(result)
            }
        }
    }

    /**
     * Loading stays on through the delete and into the unzip started by renameAndExtract. It is
     * cleared here only when the delete reports failure or when starting the delete throws.
     */
    override fun replaceFile(zipFile: String, destinationPath: String) {
        try {
            view?.showLoading(true)
            withActivity {
                it.deleteFiles(arrayListOf(destinationPath)) { res ->
                    if (res) {
                        renameAndExtract(zipFile, destinationPath)
                    } else {
                        view?.showLoading(false)
                        Tools.Static.showMessage(Res.getString(R.string.text_failure_delete), true)
                    }
                }
            }
        } catch (t: Throwable) {
            // A thrown error only clears loading and logs; unlike the failed-delete branch, no
            // message is shown.
            Tools.Static.logErrorWithThrowable(TAG, "replace", t)
            view?.showLoading(false)
        }
    }

    override fun renameAndExtract(zipFile: String, destinationPath: String) {
        unzip(zipFile, StorageTools.getFinalDestinationName(destinationPath))
    }

    /**
     * cloudData is not used, and results are always reported to the view.
     */
    override fun createFolder(path: String, name: String, cloudData: String) {
        createDirectory("$path/$name", true)
    }

    /**
     * This check has a side effect: when the path is free, extraction starts immediately and true
     * is returned. When the path exists, nothing is extracted and the caller must choose replace
     * or rename.
     */
    override fun isNameAvailable(zipFile: String, destinationPath: String): Boolean {
        if (File(destinationPath).exists()) {
            return false
        } else {
            unzip(zipFile, destinationPath)
            return true
        }
    }

    /**
     * The callback runs only while a view is attached; otherwise it is silently dropped.
     */
    private fun withActivity(callBack: ((FileWorkActivity) -> Unit)) {
        view?.getContext()?.let {
            callBack.invoke(it)
        }
    }

    /**
     * The SD card branch finishes asynchronously inside handleSAFDialog. Paths on neither internal
     * storage nor the SD card fall through with no folder and no message.
     */
    private fun createDirectory(path: String, showResults: Boolean) {
        if (view?.getContext()?.isPathOnSdCard(path) == true) {
            // The folder is created through the parent's DocumentFile once access was requested
            view?.getContext()?.handleSAFDialog(path) { _ ->
                var file: DocumentFile? = view?.getContext()?.getDocumentFile(path.getParentPath())
                // A missing parent DocumentFile means the folder cannot be created there, so only
                // the failure toast is possible.
                if (file == null) {
                    if (showResults) {
                        Tools.Static.showToast(
                                Res.getStringFormatted(
                                        R.string.text_could_not_create_folder,
                                        path
                                )
                        )
                    }
                } else {
                    // DocumentFile.createDirectory returns null on failure, so onFolderCreated may
                    // receive a null name.
                    file = file.createDirectory(path.getFileName())
                    if (showResults) {
                        view?.onFolderCreated(file?.name)
                    }
                }
            }
        } else if (StorageTools.isOnInternalStorage(path) || StorageTools.isOnSdCard(path)) {
            val file = File(path)
            // mkdirs also returns false when the folder already exists, so reusing an existing
            // name shows the failure toast.
            if (file.mkdirs()) {
                if (showResults) {
                    view?.onFolderCreated(file.name)
                }
            } else {
                if (showResults) {
                    Tools.Static.showToast(
                            Res.getStringFormatted(
                                    R.string.text_could_not_create_folder,
                                    path
                            )
                    )
                }
            }
        }
    }
}
