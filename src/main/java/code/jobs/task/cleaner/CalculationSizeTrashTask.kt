/*
 * Fills in missing cache sizes for list items by walking the first persisted document tree the app
 * holds. Only TrashInteriorItemInfo items of type CACHE whose size is still -1 are measured. Each
 * measured item is posted with its position so its row can refresh, and its size is added to the
 * stored total. Returns true once a tree is available and all items have been visited, and false
 * when there is no persisted permission or no tree.
 */
package code.jobs.task.cleaner

import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData

import code.data.TrashType
import code.data.items.TrashInteriorItemInfo
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Preferences
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentSize
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools

import eu.davidea.flexibleadapter.items.IFlexible

import java.util.concurrent.Executor

/**
 * Задача на расчёт размера файла для мусора кеша
 *
 * @see [BaseTask]
 */
class CalculationSizeTrashTask(mainThread: MainThread,
                               executor: Executor)
    : BaseTask<List<IFlexible<*>>, Boolean>(mainThread, executor) {

    companion object Static : ITagImpl

    val statusLiveData = MutableLiveData<Triple<Int, Int, IFlexible<*>>>()

    override fun process(params: List<IFlexible<*>>): Boolean {
        Tools.logDebug(TAG, "start()")
        val result = params
        Res.getContext().let {
            it.contentResolver.persistedUriPermissions.firstOrNull()?.uri?.let { uri ->
                DocumentFile.fromTreeUri(it, uri)?.run {
                    result.forEachIndexed { position, flexible ->
                        runCatching {
                            (flexible as? TrashInteriorItemInfo)?.model.let { model ->
                                Tools.logDebug(TAG, "CalculationSizeTrashTask.process($position, $model)")
                                if (model != null &&
                                        model.trashType == TrashType.Type.CACHE && model.process.size == -1L) {
                                    // Starts at 4000 rather than 0, so even an item whose paths
                                    // are all missing ends with a positive size and is not treated
                                    // as unmeasured again.
                                    var size = 4000L
                                    model.process.pathList.forEach { path ->
                                        val pathList = path.split("/").toMutableList()
                                        // Paths are relative to the package folder in the tree:
                                        // for "cache/img" it finds the package, then "cache", then
                                        // "img". A missing segment leaves null, and that path adds
                                        // nothing.
                                        var documentFile: DocumentFile? = findFile(model.process.appPackage)
                                        while (pathList.isNotEmpty() && documentFile != null) {
                                            documentFile = documentFile.findFile(pathList.removeAt(0))
                                        }
                                        size += (documentFile?.getDocumentSize(true) ?: 0L)
                                    }

                                    model.process.size = size

                                    // Both position values are the same index.
                                    statusLiveData.postValue(Triple(position, position, flexible))
                                    Preferences.writeTotalCleanedSize(Preferences.readTotalCleanedSize() + size)
                                }
                            }
                        }.run {
                            // A failure on one item is only logged, so the remaining items are
                            // still processed.
                            if (isFailure) Tools.logDebug(TAG, "!!!ERROR CalculationSizeTrashTask: $position")
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

}
