/*
 * Copies a batch of files and folders into a destination path as a background task and, for any
 * action other than COPY, removes the sources afterwards, reporting success as a Boolean. The
 * caller must set the activity and the conflict resolutions before process runs. process sizes the
 * batch, settles each name clash by skipping, overwriting or picking an alternative name, and
 * hands each item to copyItem. Folders are walked recursively through either java.io.File or
 * DocumentFile listings, and each file is streamed by one of two copy paths, chosen by whether
 * both ends need DocumentFile access. Verified items collect in completedItems, which drives the
 * deletion of sources and the final result.
 */
package code.jobs.task.manager

import android.content.ContentValues
import android.provider.MediaStore
import android.provider.MediaStore.Images
import androidx.documentfile.provider.DocumentFile
import code.data.FileActionType
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.FileDirItem
import code.utils.WorkWithInternalStorageAndSdCard.extensions.findDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getMediaUri
import code.utils.WorkWithInternalStorageAndSdCard.extensions.needsDocumentAccess
import code.utils.WorkWithInternalStorageAndSdCard.extensions.shouldCopyMediaDates
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getIntByKey
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getLongByKey
import code.utils.WorkWithInternalStorageAndSdCard.extensions.notifyFileChanged
import code.utils.WorkWithInternalStorageAndSdCard.extensions.toFileDirItem
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getFileName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getMimeType
import code.utils.WorkWithInternalStorageAndSdCard.extensions.isMediaFile
import code.utils.WorkWithInternalStorageAndSdCard.resolveConflict
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.belreren.R
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.Executor

/**
 * The input is the item list paired with the destination path, and the output says whether the
 * batch counts as done. process resets only some fields, so completedItems, processedBytes and
 * documentFiles keep their contents if one instance runs twice.
 */
class CopyMoveTask(mainThread: MainThread, executor: Executor):
    BaseTask<Pair<ArrayList<FileDirItem>,String>,Boolean>(mainThread, executor) {

    private var pendingItems=ArrayList<FileDirItem>()
    private var destinationDir=""
    /**
     * Defaults to COPY. Any other value deletes each source after its copy is verified, and RENAME
     * also makes the destination path the exact target rather than a folder.
     */
    private var actionType:FileActionType=FileActionType.COPY
    /**
     * Passed to calculateSize when an item arrives with size 0.
     */
    private var includeHidden=false
    // when set, files that are not media files are skipped
    private var copyOnlyMediaFiles=false
    /**
     * Starts as the batch size and drops by one for each skipped conflict, so 0 after the loop
     * means every item was skipped.
     */
    private var totalItems=0
    /**
     * Sum of item sizes in units of 1000 bytes, counting only items that will not be skipped. For
     * example, a 2,500,000-byte file adds 2500, and a 999-byte file adds 0 through integer
     * division.
     */
    private var totalSizeKb=0
    private var startTimeSeconds=0
    /**
     * Grows as bytes are streamed. It also grows by the full size of files skipped as non-media or
     * whose parent folder could not be created, so it counts work passed over as well as bytes
     * written.
     */
    private var processedBytes=0L
    /**
     * Set only by copyRegularFile; the DocumentFile path leaves it unchanged.
     */
    private var currentName=""
    /**
     * Holds sources whose copy was verified, plus folders whose children all completed. The
     * directory walks check it by reference identity.
     */
    private var completedItems= arrayListOf<FileDirItem>()
    /**
     * Must be set through setActivity before process, since every file operation goes through it.
     */
    private lateinit var bActivity:FileWorkActivity
    /**
     * Null until setConflictResolutions is called, and process returns false at once while it is
     * null.
     */
    private var conflictResolutions:LinkedHashMap<String, Int>?=null
    /**
     * Cache of DocumentFile per destination parent folder, filled once per folder by
     * copyRegularFile. A null result is cached too and passed on as is.
     */
    private var documentFiles = LinkedHashMap<String, DocumentFile?>()
    /**
     * Paths that need DocumentFile access are read through a read-only file descriptor from the
     * content resolver, and other paths through the activity. When no DocumentFile is found this
     * returns null, which transferStream treats as zero bytes copied.
     */
    private fun openSourceStream(source: FileDirItem): InputStream? {
        val isSourceOnSD = StorageTools.isNeedToUseDocumentFile(source.path)
        return if(isSourceOnSD) {
            val fileDocument = getDocumentFile(bActivity, source.path) ?: return null
            val fileDescriptor = bActivity.contentResolver?.openFileDescriptor(fileDocument.uri, "r")?.fileDescriptor
            FileInputStream(fileDescriptor)
        } else {
            bActivity.openFileInputStream(source.path)
        }
    }

    /**
     * Resolution code that sends the item to an alternative name beside the existing one instead
     * of skipping or overwriting it.
     */
    private val renameResolution=4

    /**
     * Copies a folder recursively or a single file to the given destination.
     */
    private fun copyItem(source: FileDirItem, destinationFolder: FileDirItem) {
        // For a file, the second argument is the target file itself rather than its folder, and
        // the copy paths create its parent folder.
        if (source.isDirectory) {
            copyFolder(source, destinationFolder.path)
        } else {
            copyFileJob(source, destinationFolder)
        }
    }

    /**
     * The source path decides the listing: folders needing DocumentFile access are walked through
     * DocumentFile children, others through java.io.File.
     */
    private fun copyItemTo(file: FileDirItem, destinationPath: String) {
        val path = file.path
        if(StorageTools.isNeedToUseDocumentFile(path)) {
            copyDocumentDirectory(file, destinationPath)
        } else {
            copyFileDirectory(file, destinationPath)
        }
    }

    private fun copyDocumentDirectory(file: FileDirItem, destinationPath: String) {
        val sourceDocument = getDocumentFile(bActivity, file.path)
        val files = sourceDocument?.listFiles()
        var allDone = true
        if (files != null) {
            for (srcDocument in files) {
                val path= "$destinationPath/${srcDocument.name}"
                // A child whose destination already exists is left alone, and this keeps the
                // parent folder out of completedItems.
                if (!File(path).exists()) {
                    // The child's source path is built from the parent path plus the document
                    // name, and its size comes from the document length so the size check in the
                    // copy paths can pass.
                    val child = FileDirItem(path=file.path+"/${srcDocument.name}", name =srcDocument.name ?: "", isDirectory = srcDocument.isDirectory).apply { size = srcDocument.length() }
                    copyItem(
                        child,
                        FileDirItem(path=path, name =srcDocument.name ?: "", isDirectory = srcDocument.isDirectory)
                    )
                    // copyItem leaves a child as the last recorded item only when it succeeded, so
                    // the reference comparison tells whether this child completed. For example, a
                    // file that failed its size check leaves an earlier item last and marks the
                    // folder incomplete.
                    if (completedItems.lastOrNull() !== child) allDone = false
                } else {
                    allDone = false
                }
            }
        }
        // The folder is recorded only when all its children have been copied.
        if (allDone) completedItems.add(file)
    }

    private fun copyFileDirectory(file: FileDirItem, destinationPath: String) {
        var itemChild:FileDirItem
        var pathTmp: String
        // The listing gives bare names, which are joined to both the source and the destination
        // folder paths.
        val list = File(file.path).list()
        var allDone = true
        for (fName in list) {
            val fileChildPath = destinationPath+"/"+fName
            pathTmp= fileChildPath
            val fileChild = File(pathTmp)
            if (!fileChild.exists()) {
                val file2 = File(file.path, fName)
                itemChild=file2.toFileDirItem(bActivity.applicationContext)
                val itemDestination=FileDirItem(pathTmp, pathTmp.getFileName(), file2.isDirectory)
                copyItem(
                    itemChild,
                    itemDestination
                )
                if (completedItems.lastOrNull() !== itemChild) allDone = false
            } else {
                allDone = false
            }
        }
        if (allDone) completedItems.add(file)
    }

    private fun copyFolder(source: FileDirItem, destinationPath: String) {
        // If the destination folder cannot be created, a message is shown and none of the folder's
        // contents are copied or counted.
        val wasMkDirSuccess=bActivity.createDirectorySync(destinationPath)
        if(!wasMkDirSuccess) {
            Tools.Static.showMessage(Res.getString(R.string.text_could_not_create_folder,destinationPath))
            return
        }

        copyItemTo(source, destinationPath)
    }

    private fun copyFileJob(source: FileDirItem, destination: FileDirItem) {
        // The skipped file's size still counts as processed, so progress can reach the total.
        if (copyOnlyMediaFiles && !source.path.isMediaFile()) {
            processedBytes += source.size
            return
        }
        val isSourceOnSD = StorageTools.isNeedToUseDocumentFile(source.path)
        val isDestinationOnSD = StorageTools.isNeedToUseDocumentFile(destination.path)
        // The DocumentFile path is used only when both ends need it. A mixed pair goes through
        // copyRegularFile, which handles each end separately.
        if (isSourceOnSD && isDestinationOnSD) {
            copyDocumentFile(source, destination)
        } else {
            copyRegularFile(source, destination)
        }
    }

    private fun copyDocumentFile(source: FileDirItem, destination: FileDirItem) {
        val path = destination.parentPath
        val wasMkDirSuccess=bActivity.createDirectorySync(path)
        if(!wasMkDirSuccess) {
            Tools.Static.showMessage(Res.getString(R.string.text_could_not_create_folder,path))
            processedBytes += source.size
            return
        }

        val parent = getDocumentFile(bActivity, destination.parentPath)
        val sourceDocument = getDocumentFile(bActivity, source.path)

        var inputStream: InputStream?=null
        var out: OutputStream?=null
        try {
            // The new document takes its MIME type from the source path. A null parent or a failed
            // create means nothing is copied or recorded.
            val newDocument = parent?.createFile(source.path.getMimeType(), destination.name)
            if (newDocument != null) {
                out = bActivity.contentResolver.openOutputStream(newDocument.uri)
                if (sourceDocument != null) {
                    val fileDescriptor = bActivity.contentResolver?.openFileDescriptor(sourceDocument.uri, "r")?.fileDescriptor
                    inputStream = FileInputStream(fileDescriptor)
                    val copiedSize = transferStream(inputStream, out)
                    val fileDocument = getDocumentFile(bActivity, destination.path)
                    // The copy counts only if the streamed byte count equals the recorded source
                    // size and the target exists, so a source with a mismatched size is never
                    // recorded or deleted.
                    if (source.size == copiedSize && fileDocument != null && fileDocument.exists()) {
                        completedItems.add(source)
                        if (bActivity.shouldCopyMediaDates==true) {
                            copyMediaDates(source.path, destination.path)
                        }
                        bActivity.notifyFileChanged(destination.path)
                        // The source's MediaStore row is deleted right after the verified copy,
                        // and process later deletes all recorded items again in the background.
                        if (FileActionType.COPY != actionType) {
                            val fio = File(source.path)
                            if(fio.exists()) {
                                deleteFile(source.path)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            Tools.Static.logErrorWithThrowable(TAG,"copyFile:", e)
            // Rethrowing lets process stop the whole batch and return false.
            throw e
        } finally {
            inputStream?.close()
            out?.close()
        }
    }

    /**
     * Copies chunks of the standard buffer size until read returns -1, adding each chunk to both
     * the local count and processedBytes. For example, a 20,000-byte source read in full
     * 8,192-byte chunks gives 8192, 8192 and 3616, returning 20000. A null input returns 0, which
     * fails the size check unless the source size is 0.
     */
    private fun transferStream(inputStream: InputStream?, out: OutputStream?): Long {
        var copiedSize = 0L
        if (inputStream != null) {
            val buf = ByteArray(DEFAULT_BUFFER_SIZE)
            var endOfStream = false
            while (!endOfStream) {
                val lineSize = inputStream.read(buf)
                if (lineSize == -1) {
                    endOfStream = true
                } else {
                    // A non-null input requires a non-null output here.
                    out!!.write(buf, 0, lineSize)
                    copiedSize += lineSize
                    processedBytes += lineSize
                }
            }
        }
        return copiedSize
    }

    /**
     * Looks up the source's row in the external MediaStore files table by its DATA path and writes
     * its date taken and date modified onto the row whose DATA is the destination. Nothing changes
     * if the source has no row.
     */
    private fun copyMediaDates(source: String, destination: String) {
        val projection = arrayOf(Images.ImageColumns.DATE_TAKEN, Images.ImageColumns.DATE_MODIFIED)
        val uri = MediaStore.Files.getContentUri("external")
        val selection = "${MediaStore.MediaColumns.DATA} = ?"
        val selectionArgs = arrayOf(source)

        val cursor = bActivity.applicationContext.contentResolver.query(uri, projection, selection, selectionArgs, null)
        cursor?.use {
            if (cursor.moveToFirst()) {
                val dateTaken = cursor.getLongByKey(Images.ImageColumns.DATE_TAKEN)
                val dateModified = cursor.getIntByKey(Images.ImageColumns.DATE_MODIFIED)

                ContentValues().apply {
                    put(Images.ImageColumns.DATE_TAKEN, dateTaken)
                    put(Images.ImageColumns.DATE_MODIFIED, dateModified)

                    val where = "${MediaStore.MediaColumns.DATA} = ?"
                    val args = arrayOf(destination)
                    bActivity.applicationContext?.contentResolver?.update(uri, this, where, args)
                }
            }
        }
    }

    /**
     * Removes the file through the media content provider by matching its DATA path, not through
     * java.io.File. Folders are refused, the result is true only when exactly one row was deleted,
     * and any exception gives false.
     */
    fun deleteFile(path: String): Boolean {
        var result=false
        if(File(path).isDirectory) {
            return result
        }
        try {
            val where = "${MediaStore.MediaColumns.DATA} = ?"
            val args = arrayOf(path)
            val contentResolver=bActivity.contentResolver
            val builtUri=getMediaUri(bActivity, path)
            val deletedRowsCount = contentResolver.delete(builtUri, where, args)
            result=deletedRowsCount==1
        }
        catch (e:Exception){
        }
        return result
    }

    private fun copyRegularFile(source: FileDirItem, destination: FileDirItem) {
        val path = destination.parentPath
        val wasMkDirSuccess=bActivity.createDirectorySync(path)
        if(!wasMkDirSuccess) {
            Tools.Static.showMessage(Res.getString(R.string.text_could_not_create_folder,path))
            processedBytes += source.size
            return
        }

        currentName = source.name

        var inputStream: InputStream?=null
        var out: OutputStream?=null
        try {
            // The DocumentFile is resolved once per destination folder, and later files in the
            // same folder reuse the cached entry.
            if (!documentFiles.containsKey(path)) {
                if (needsDocumentAccess(bActivity, destination.path)
                    || StorageTools.isNeedToUseDocumentFile(destination.path)
                    ) {
                    documentFiles[path] = getDocumentFile(bActivity, path)
                }
            }

            // When no DocumentFile applies, documentFiles has no entry for the folder and null is
            // passed.
            out = bActivity.openFileOutputStream(
                path = destination.path,
                mimeType = source.path.getMimeType(),
                documentFile = documentFiles[path]
            )
            inputStream = openSourceStream(source)

            val copiedSize = transferStream(inputStream, out)
            // Unlike the DocumentFile path, success here is checked with java.io.File on the
            // destination.
            if (source.size == copiedSize && File(destination.path).exists()) {
                completedItems.add(source)
                if (bActivity.shouldCopyMediaDates==true) {
                    copyMediaDates(source.path, destination.path)
                }
                bActivity.notifyFileChanged(destination.path)
                if (FileActionType.COPY != actionType){
                    val fio = File(source.path)
                    if(fio.exists()) {
                        deleteFile(source.path)
                    }
                }
            }
        } catch (e: Exception) {
            Tools.Static.logErrorWithThrowable(TAG,"copyFile:", e)
            throw e
        } finally {
            inputStream?.close()
            out?.close()
        }
    }

    /**
     * Returns false if conflict resolutions were never set, or as soon as any item throws, in
     * which case later items are not attempted.
     */
    override fun process(params: Pair<ArrayList<FileDirItem>, String>): Boolean {
        try {
            val resolutionsTmp=conflictResolutions?:return false

            pendingItems = params.first
            destinationDir = params.second
            totalItems = pendingItems.size
            startTimeSeconds = (System.currentTimeMillis() / 1000).toInt()
            totalSizeKb = 0

            pendingItems.forEach {
                // Items with a size of 0 are measured now, so the size checks in the copy paths
                // compare against a measured value.
                if (it.size == 0L) {
                    it.size = it.calculateSize(Res.getContext(), includeHidden)
                }

                val newDestination = "$destinationDir/${it.name}"
                val fileExists = File(newDestination).exists()
                // resolution 1 means the existing file is skipped
                val shouldProceed = resolveConflict(resolutionsTmp, newDestination) != 1 || !fileExists

                if (shouldProceed) {
                    totalSizeKb += (it.size / 1000).toInt()
                }
            }

            pendingItems.forEach {
                try {
                    // For RENAME the destination path is the full target. For example,
                    // params.second of /a/new.txt targets exactly that path, whereas a COPY of
                    // b.txt into /a targets /a/b.txt.
                    val newDestination = when (actionType) {
                        FileActionType.RENAME -> destinationDir
                        else -> "$destinationDir/${it.name}"
                    }
                    var newFileDirItem=FileDirItem(newDestination,newDestination.getFileName(),it.isDirectory)
                    val fileExists = File(newDestination).exists()
                    if (fileExists) {
                        val resolution = resolveConflict(resolutionsTmp, newDestination)
                        // 1 - skip, 2 - overwrite
                        if (resolution == 1) {
                            // Removing skipped items from the count lets an all-skipped batch
                            // return true.
                            totalItems--
                            return@forEach
                        } else if (resolution == 2) {
                            // The directory flag is taken from the existing target rather than the
                            // source, so the delete treats it as the folder or file it actually
                            // is.
                            val fileDirItem=if(File(newDestination).exists()) {
                                File(newDestination).isDirectory
                            }
                            else {
                                findDocumentFile(bActivity,newDestination)!!.isDirectory
                            }
                            newFileDirItem.isDirectory=fileDirItem
                            bActivity.deleteFileBgDefault(newFileDirItem, true)
                        }
                        else if(resolution==renameResolution) {
                            // The alternative File from FileTools replaces the target, and its
                            // isDirectory reflects that new path on disk.
                            val fileTmp=FileTools.getAlternativeFile(File(newFileDirItem.path))
                            newFileDirItem=FileDirItem(fileTmp.path,fileTmp.name,fileTmp.isDirectory)
                        }
                    }
                    copyItem(it,newFileDirItem,)
                } catch (e: Exception) {
                    Tools.Static.logErrorWithThrowable(TAG,"CopyMoveTask process:", e)
                    return false
                }
            }
            // Recorded files and fully copied folders alike are deleted at the end, while items
            // that failed stay at the source.
            if (FileActionType.COPY != actionType) {
                bActivity.deleteFilesInBackground(completedItems, true) { }
            }
        }
        catch (e:Throwable){
            Tools.Static.logCrash2(TAG, "ERROR!!! process()", e)
            return false
        }
        // A batch that wrote nothing (no item done, not every item skipped) failed.
        return completedItems.isNotEmpty() || totalItems == 0
    }

    fun setActionType(actionType: FileActionType) {
        this.actionType = actionType
    }

    fun setActivity(activity: FileWorkActivity) {
        this.bActivity = activity
    }

    /**
     * resolveConflict reads the map with each destination path. The map is stored by reference.
     */
    fun setConflictResolutions(conflictResolutions: LinkedHashMap<String, Int>) {
        this.conflictResolutions = conflictResolutions
    }
}
