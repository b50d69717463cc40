/*
 * Proposes a default archive name, checks for a name clash and starts the asynchronous zip,
 * placing the archive in the first listed item's parent folder. When zipping ends, progress is
 * hidden and the view's FileWorkActivity learns whether it succeeded.
 */
package code.ui.main_section_manager.workWithFile.compress

import code.data.FileItem
import code.ui.base.BasePresenter
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.tools.StorageTools
import com.belreren.R
import java.io.File

class CompressDialogPresenter : BasePresenter<CompressDialogContract.View>()
        , CompressDialogContract.Presenter {
    /**
     * Skipped silently when there is no view or its context is not a FileWorkActivity.
     */
    private fun withWorkActivity(callBack: (FileWorkActivity) -> Unit) {
        (view?.getContext() as? FileWorkActivity)?.let { callBack.invoke(it) }
    }

    private fun getParentPath(fileItem: FileItem): String {
        // For "/sdcard/Docs/a.txt" this yields "/sdcard/Docs" without the trailing slash, so
        // callers add File.separator.
        val lastIndexDelimiter = fileItem.path.lastIndexOf('/')
        return fileItem.path.substring(startIndex = 0, endIndex = lastIndexDelimiter)
    }

    override fun compressIfNotExists(compressFileItems: ArrayList<FileItem>?, zipFileName: String
    ): Boolean {
        // A null list compresses nothing yet still returns true.
        compressFileItems?.let {
            val file = File(getParentPath(it[0]) + File.separator + zipFileName)
            if (file.exists()) return false
            compressFiles(compressFileItems, zipFileName)
        }
        return true
    }

    override fun getDefaultZipName(fileItem: FileItem): String {
        val fileName = fileItem.name
        val separateIndex = fileName.lastIndexOf('.')
        // Cuts at the last dot, so "report.tar.gz" gives "report.tar" and a name without a dot
        // stays whole.
        val justFileName = if (separateIndex >= 0) {
            fileName.substring(startIndex = 0, endIndex = separateIndex)
        } else {
            fileName
        }

        val compressedFileName = Res.getString(R.string.name_for_zip_file, justFileName)
        // Parent path including the trailing separator
        val parentPath = fileItem.path
                .substring(startIndex = 0, endIndex = fileItem.path.length - fileName.length)
        // Relies on path ending with name: "/sdcard/Docs/report.pdf" minus "report.pdf" leaves
        // "/sdcard/Docs/".
        val newPath = parentPath + compressedFileName

        // Removing the parent prefix turns the free full path back into a bare file name.
        return StorageTools.getFinalDestinationName(path = newPath)
                .replace(parentPath, "")
    }

    override fun compressFiles(compressFileItems: ArrayList<FileItem>?, zipFileName: String) {
        view?.showProgress(true)
        compressFileItems?.let {
            val paths = ArrayList<String>(it.size)
            it.forEach { fileItem ->
                paths.add(fileItem.path)
            }
            val parentPath = getParentPath(it[0])

            // The target path goes through getFinalDestinationName again, which is what gives Stay
            // both its free name.
            StorageTools.zipAsync(
                    dirPath = paths,
                    zipPath = StorageTools.getFinalDestinationName(parentPath + File.separator + zipFileName)
            ) { isSuccessful ->

                view?.showProgress(false)

                withWorkActivity {
                    //update view
                    it.onFinishCompress(isSuccessful)
                }
            }
        }
    }

    private val tag = this::class.java.simpleName
}
