/*
 * Deletes cache and trash for each given app and accumulates progress in the shared cleaning
 * status from ClearTools. Each app is first recorded in the cleared-apps table, then handled in
 * one of three ways: relative paths under the first persisted document tree, absolute paths
 * through StorageTools, or, when there are no paths, by counting its known size as freed.
 * cleanedSize grows by every item's size, while realCleanedSize grows only by what was confirmed
 * deleted. The result is true only if at least one absolute path was deleted.
 */
package code.jobs.task.cleaner

import androidx.documentfile.provider.DocumentFile

import code.data.ProcessInfo
import code.data.database.app.ClearedTrashAppDB
import code.data.database.app.ClearedTrashAppDBRepository
import code.data.database.file.FileDBRepository
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentSize
import code.utils.tools.ClearTools
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import java.io.File
import java.util.concurrent.Executor

/**
 * Задача для очистки кеша приложений
 *
 * @see [BaseTask]
 */
class ClearCacheAppsTask(mainThread: MainThread,
                         executor: Executor,
                         private val fileRepository: FileDBRepository,
                         private val clearedTrashAppRepository: ClearedTrashAppDBRepository)
    : BaseTask<List<ProcessInfo>, Boolean>(mainThread, executor) {

    private fun addCleanedSize(size: Long) {
        // All three helpers mutate the current status object and repost it; when the LiveData has
        // no value yet, they do nothing.
        ClearTools.getCleaningStatusLiveData().value?.run {
            cleanedSize += size
            ClearTools.getCleaningStatusLiveData().postValue(this)
        }
    }

    private fun addRealCleanedSize(size: Long) {
        ClearTools.getCleaningStatusLiveData().value?.run {
            realCleanedSize += size
            ClearTools.getCleaningStatusLiveData().postValue(this)
        }
    }

    private fun setStatusText(text: String) {
        ClearTools.getCleaningStatusLiveData().value?.run {
            this.text = text
            ClearTools.getCleaningStatusLiveData().postValue(this)
        }
    }

    override fun process(params: List<ProcessInfo>): Boolean {
        Tools.logDebug(TAG, "process()")

        var resultValue = false
        try {
            // Null when no tree permission has been persisted; the document branch then skips the
            // app without deleting anything.
            val root = Res.getContext().let {
                it.contentResolver.persistedUriPermissions.firstOrNull()?.uri?.let { uri ->
                    DocumentFile.fromTreeUri(it, uri)
                }
            }

            params.forEach {
                clearedTrashAppRepository.insert(ClearedTrashAppDB(packageName = it.appPackage))
                setStatusText(if (it.name.isNotEmpty()) it.name else it.appName)
                var targetPath: String
                var size = it.size
                when {
                    // paths relative to the granted Android/data tree; absolute ones are files
                    Tools.isDocumentTreeSupported() && it.pathList.none { path -> File(path).isAbsolute } -> {
                        if (root != null) {
                            // A size of -1 marks an item that was never measured, so its size is
                            // added up from the documents before they are deleted.
                            var isCalculationNeed = it.size == -1L
                            var isComplete = true
                            it.pathList.iterator().run {
                                forEach { path ->
                                    targetPath = path
                                    var documentFile: DocumentFile? = root.findFile(it.appPackage)
                                    val pathList = targetPath.split("/").toMutableList()
                                    while (pathList.isNotEmpty() && documentFile != null) {
                                        documentFile = documentFile.findFile(pathList.removeAt(0))
                                    }
                                    if (isCalculationNeed) size += (documentFile?.getDocumentSize(true) ?: 0L)
                                    // delete is evaluated before the && so every path is still
                                    // attempted; one missing or failed path makes isComplete
                                    // false, and the size is then not counted as really freed.
                                    isComplete = (documentFile?.delete() == true) && isComplete
                                }
                            }
                            if (isComplete) addRealCleanedSize(size)
                            // Stores the measured size so that addCleanedSize below uses it
                            // instead of -1.
                            if (isCalculationNeed) it.size = size
                        }
                    }
                    it.pathList.isNotEmpty() -> {
                        // The do-while needs a first element, which the isNotEmpty check
                        // guarantees.
                        val listIterator = it.pathList.iterator()
                        do {
                            targetPath = listIterator.next()
                            Tools.logInfo(TAG, "clear: $targetPath")

                            try {
                                // Stops early when the task is finished, returning the result
                                // built up so far.
                                if (isFinished()) return resultValue

                                // Measured before deletion, since the file is gone afterwards.
                                val freeSpace = FileTools.calculateFileSize(File(targetPath))
                                val isComplete = StorageTools.deleteFile(targetPath).also { result ->
                                    fileRepository.deleteByFullName(targetPath)
                                    if (result) addRealCleanedSize(freeSpace)
                                }

                                resultValue = resultValue || isComplete
                            } catch (e: Throwable) {
                                Tools.logError(TAG, "ERROR!!! process() 2", e)
                            }

                        } while (listIterator.hasNext())
                    }
                    else -> addRealCleanedSize(size)
                }
                // Adds the item's size even when deletion failed; after the document branch, this
                // is the freshly measured size.
                addCleanedSize(it.size)
            }
        } catch (e: Throwable) {
            Tools.logError(TAG, "ERROR!!! process()", e)
        }
        return resultValue
    }
}
