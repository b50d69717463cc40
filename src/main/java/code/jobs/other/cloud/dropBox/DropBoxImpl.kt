/*
 * Implements the Cloud contract on Dropbox. An OAuth session obtains an access token, which is
 * saved and used to build a DbxClientV2. Each file operation passes that client, paired with its
 * arguments, to its own task object, whose callback reports the outcome. Listing depends on
 * filesList and loadRoot working together: without a client, filesList records the request and
 * starts authentication, and a later loadRoot call completes it and replays the listing from the
 * root. Listed entries get a cloudData starting with dropBoxRootDirectory, which move and copy
 * test to choose a transfer direction. Entries of media type 1 get thumbnails in a second pass
 * after the list is shown.
 */
package code.jobs.other.cloud.dropBox

import android.content.Context
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudView
import code.jobs.services.workers.launchSafely
import code.jobs.task.manager.dropbox.DropBoxCopyTask
import code.jobs.task.manager.dropbox.DropBoxCreateFolderTask
import code.jobs.task.manager.dropbox.DropBoxDeleteTask
import code.jobs.task.manager.dropbox.DropBoxDownloadFileTask
import code.jobs.task.manager.dropbox.DropBoxGetSharingLink
import code.jobs.task.manager.dropbox.DropBoxGetThumbnailTask
import code.jobs.task.manager.dropbox.DropBoxLoadFilesTask
import code.jobs.task.manager.dropbox.DropBoxMoveTask
import code.jobs.task.manager.dropbox.DropBoxUploadTask
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.tools.Tools
import com.dropbox.client2.DropboxAPI
import com.dropbox.client2.android.AndroidAuthSession
import com.dropbox.client2.session.AppKeyPair
import com.dropbox.core.DbxRequestConfig
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.google.android.gms.common.util.IOUtils
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("DEPRECATION")
class DropBoxImpl(private val context: Context,
        private val loadFilesTask: DropBoxLoadFilesTask,
        private val deleteTask: DropBoxDeleteTask,
        private val moveTask: DropBoxMoveTask,
        private val copyTask: DropBoxCopyTask,
        private val sharingLinkTask: DropBoxGetSharingLink,
        private val downloadTask: DropBoxDownloadFileTask,
        private val uploadTask: DropBoxUploadTask,
        private val createFolderTask: DropBoxCreateFolderTask,
        private val getThumbnailTask: DropBoxGetThumbnailTask) : Cloud {

    /**
     * Tag passed to every log call in this class.
     */
    private val logTag = DropBoxImpl::class.java.simpleName

    /**
     * Stays null until initClient finds a non-empty token, so every operation checks it first and
     * reports failure, or starts authentication, when it is missing.
     */
    private var dbxClient: DbxClientV2? = null
    /**
     * Read from Preferences at construction and replaced with the session's token once
     * authentication succeeds; an empty value means no client can be built.
     */
    private var accessToken: String = ""
    /**
     * Holds the last non-null view passed to filesList or loadRoot, so asynchronous results reach
     * it even when a later call passes null.
     */
    private var cloudView: CloudView? = null
    /**
     * Set when filesList needed authentication first; loadRoot clears it and replays the listing
     * once a token is obtained.
     */
    private var pendingLoad: Boolean = false
    /**
     * Media type saved with a pending load and reused for the replayed root listing.
     */
    private var folderType: Int = 3
    /**
     * Both flags are set together by startAuth, and loadRoot consumes them in order:
     * resumeSuppressed on the first call, authRequested on the next.
     */
    private var authRequested: Boolean = false
    private var resumeSuppressed: Boolean = false
    /**
     * In the shown code, this object is used only to start and finish OAuth; file requests go
     * through dbxClient.
     */
    private val dropboxApi: DropboxAPI<AndroidAuthSession>

    init {
        // A stored token gives a session that is already authorised. Without one, saved auth data
        // is cleared and a fresh session is created, and initClient then leaves dbxClient null.
        accessToken = Preferences.getDropBoxAccessToken()
        val mAppKeys = AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET")
        val session = if (accessToken.isNotEmpty()) {
            AndroidAuthSession(mAppKeys, accessToken)
        } else {
            PhUtils.clearAuthData()
            AndroidAuthSession(mAppKeys)
        }
        dropboxApi = DropboxAPI<AndroidAuthSession>(session)
        initClient()
    }

    private fun startAuth() {
        authRequested = true
        resumeSuppressed = true
        // Leaves the app for the Dropbox sign-in, and the outcome is read later in loadRoot. Both
        // flags are set before this call so the resume that follows is handled in the right order.
        dropboxApi.session?.startOAuth2Authentication(context)
    }

    override fun rename(fileItem: FileItem, newName: String, cloudActionHelper: CloudActionHelper) {
        try {
            val client = dbxClient
            if (client != null) {
                val oldPath = fileItem.path
                // Swaps the trailing name for the new one, which assumes the path ends with the
                // item's name: "/Docs/a.txt" with name "a.txt" and newName "b.txt" gives
                // "/Docs/b.txt".
                val newPath = oldPath.dropLast(fileItem.name.length) + newName
                moveTask.executeWithCallback(Pair(client, Pair(listOf(oldPath), listOf(newPath)))) {
                    // A null task result is reported as failure.
                    cloudActionHelper.onFinished(it ?: false)
                }
            } else cloudActionHelper.onFinished(false)
        } catch (e: Throwable) {
            cloudActionHelper.onFinished(false)
            Tools.logErrorWithThrowable(logTag, "error rename", e)
        }
    }

    override fun createDirectory(name: String, cloudData: String, cloudActionHelper: CloudActionHelper?) {
        val client = dbxClient
        if (client != null) {
            try {
                // The new folder goes under the parent's cloudData after
                // DropBoxHelper.clearCloudData, so a name "New" becomes "<cleared parent>/New".
                val path = DropBoxHelper.clearCloudData(cloudData) + "/" + name
                createFolderTask.executeWithCallback(Pair(client, path)) {
                    cloudActionHelper?.onResult(it!!, name)
                }
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable(logTag, "error createFolder", e)
                cloudActionHelper?.onResult(false, name) ?: Unit
            }
        } else
            cloudActionHelper?.onResult(false, name)
    }

    /**
     * Stores the view even when there is no client, so the listing replayed after authentication
     * reports to it.
     */
    override fun filesList(folderItem: FileItem, cloudView: CloudView?) {
        cloudView?.let { this.cloudView = it }
        val client = dbxClient
        if (client != null) {
            readFolder(client, folderItem.path, folderItem.type)
        } else {
            // The folder's path is not kept; after authentication the listing restarts from the
            // root path "" with the saved type.
            pendingLoad = true
            folderType = folderItem.type
            startAuth()
        }
    }

    override fun download(loadList: List<FileItem>, loadTo: String, callBack: CloudCallBack, cloudActionHelper: CloudActionHelper?) {
        try {
            val client = dbxClient
            if (client != null) {
                // Target paths are chosen before the download starts, with Tools.getUniqueFileName
                // checked against the folder's contents at that moment. The result list stays
                // aligned by index with loadList.
                val list = loadList.map {
                    loadTo + "/" + Tools.getUniqueFileName(it.name, loadTo)
                }
                val list2 = Pair(client, cloudActionHelper)
                val forkList = Pair(loadList, loadTo)
                downloadTask.executeWithCallback(Pair(list2, forkList)) {
                    if (it) {
                        val list2 = ArrayList<FileItem>()
                        loadList.forEachIndexed { index, _ ->
                            val path = list[index]
                            // Strips the folder prefix to get the bare file name:
                            // "/sdcard/Download/a.jpg" with loadTo "/sdcard/Download" gives
                            // "a.jpg".
                            val newFileName = path.replace(loadTo + "/", "", false)
                            // Each result is a copy of the source item carrying the local name and
                            // full path.
                            list2.add(Tools.copyFileItemWithName(loadList[index], newFileName, path))
                        }
                        callBack.onSuccess(list2)
                    } else callBack.onError(null)
                }
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(logTag, "error download", e)
            callBack.onError(null)
        }
    }

    override fun loadRoot(cloudView: CloudView?) {
        cloudView?.let { this.cloudView = it }
        // The first resume after starting the authentication is skipped
        if (resumeSuppressed) {
            resumeSuppressed = false
            return
        }
        // Reached from the second call after startAuth. Calls made when no authentication was
        // requested do nothing apart from storing the view.
        if (!authRequested) return
        authRequested = false
        val session = dropboxApi.session
        if (session != null && session.authenticationSuccessful()) {
            resumeSuppressed = false
            try {
                // Exchanges the sign-in result for an OAuth2 token, which initClient then saves
                // and uses to build the client.
                dropboxApi.session?.finishAuthentication()
                accessToken = dropboxApi.session?.oAuth2AccessToken ?: ""
                initClient()
                if (!accessToken.isNullOrEmpty()) {
                    if (pendingLoad) {
                        pendingLoad = false
                        // Replays the listing that started authentication, at the root and with
                        // the saved media type, and reuses the stored view.
                        filesList(FileItem(path = "", type = folderType))
                    }
                } else cloudView?.showError(null)
            } catch (e: Throwable) {
                Tools.logCrash2(logTag, "!ERROR onResume()", e)
                cloudView?.showError(null)
            }
        } else cloudView?.showEmptyState()
    }

    override fun move(moveList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        if (moveList.isNotEmpty()) {
            // Despite the variable names, source tests the destination and target tests the first
            // item. Only the first item is checked, so the whole list is assumed to come from one
            // place. For example, a destination "dropBoxRootDirectory/Photos" with an item whose
            // cloudData lacks the prefix goes device-to-cloud.
            val source = newPlace.startsWith("dropBoxRootDirectory")
            val target = moveList[0].cloudData.startsWith("dropBoxRootDirectory")
            when {
                source && target -> moveWithinCloud(moveList, newPlace, cloudActionHelper)
                !source && target -> moveFromCloudToDevice(moveList, newPlace, cloudActionHelper)
                source && !target -> moveFromDeviceToCloud(moveList, newPlace, cloudActionHelper)
            }
        } else {
            cloudActionHelper.onFinished(false)
        }
    }

    override fun copy(copyList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        if (copyList.isNotEmpty()) {
            // Same rule as move: the destination prefix and the first item's prefix pick one of
            // the three copy routes.
            val source = newPlace.startsWith("dropBoxRootDirectory")
            val target = copyList[0].cloudData.startsWith("dropBoxRootDirectory")
            when {
                source && target -> copyWithinCloud(copyList, newPlace, cloudActionHelper)
                !source && target -> copyFromCloudToDevice(copyList, newPlace, cloudActionHelper)
                source && !target -> copyFromDeviceToCloud(copyList, newPlace, cloudActionHelper)
            }
        } else {
            cloudActionHelper.onFinished(false)
        }
    }

    override fun downloadFiles(loadList: List<FileItem>, loadTo: String, callBack: CloudCallBack) {
        try {
            uploadFiles(loadList, loadTo, callBack)
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(logTag, "error upload", e)
            callBack.onError(null)
        }
    }

    override fun delete(deleteList: List<FileItem>, callBack: CloudCallBack) {
        try {
            val client = dbxClient
            if (client != null) {
                val data = deleteList.map {
                    // Each item is addressed by its cloudData after clearCloudData, not by its
                    // path.
                    DropBoxHelper.clearCloudData(it.cloudData)
                }
                deleteTask.executeWithCallback(Pair(client, data)) {
                    // Success reports the whole input list, since the task returns one flag for
                    // the batch.
                    if (it) callBack.onSuccess(deleteList) else callBack.onError(null)
                }
            } else callBack.onError(null)
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(logTag, "error delete", e)
            callBack.onError(null)
        }
    }

    /**
     * Requests a sharing link for each item and hands the helper pairs of item name and link. If
     * there is no client, the method returns without calling the helper.
     */
    override fun upload(filesToSend: List<FileItem>, cloudActionHelper: CloudActionHelper) {
        val map = ArrayList<Pair<String, String>>()
        val list = filesToSend.map {
            DropBoxHelper.clearCloudData(it.cloudData)
        }
        val client = dbxClient ?: return
        sharingLinkTask.executeWithCallback(Pair(client, list)) {
            // Links are matched to items by index, so the task must return them in the order of
            // the input list.
            it!!.forEachIndexed { index, s -> map.add(Pair(filesToSend[index].name, s)) }
            cloudActionHelper.shareLinks(map)
        }
    }

    private fun copyFromDeviceToCloud(copyList: List<FileItem>, copyToFolderPath: String, cloudActionHelper: CloudActionHelper) {
        try {
            // Maps the upload callback onto the helper's single finished flag.
            uploadFiles(copyList, copyToFolderPath, object : CloudCallBack {
                override fun onSuccess(successList: List<FileItem>) {
                    cloudActionHelper.onFinished(true)
                }

                override fun onError(eMessage: String?) {
                    cloudActionHelper.onFinished(false)
                }
            })
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(logTag, "error copyFromDeviceToCloud", e)
            cloudActionHelper.onFinished(false)
        }
    }

    private fun copyFromCloudToDevice(copyList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        try {
            // The helper is passed on so the download task can use it during the transfer; the
            // outcome arrives through this callback.
            download(copyList, newPlace, object : CloudCallBack {
                override fun onSuccess(successList: List<FileItem>) {
                    cloudActionHelper.onFinished(true)
                }

                override fun onError(eMessage: String?) {
                    cloudActionHelper.onFinished(false)
                }
            }, cloudActionHelper)
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(logTag, "error moveFromCloudToDevice", e)
            cloudActionHelper.onFinished(false)
        }
    }

    private fun copyWithinCloud(copyList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        try {
            val client = dbxClient
            if (client != null) {
                // Source paths come from each item's path. The destination is the cleared newPlace
                // plus the item name: newPlace "dropBoxRootDirectory/Work" and name "a.txt" give
                // "<cleared Work path>/a.txt".
                val oldPathList = copyList.map {
                    it.path
                }
                val newPathList = copyList.map {
                    DropBoxHelper.clearCloudData(newPlace) + "/" + it.name
                }
                copyTask.executeWithCallback(Pair(client, Pair(oldPathList, newPathList))) {
                    cloudActionHelper.onFinished(it ?: false)
                }
            } else cloudActionHelper.onFinished(false)
        } catch (e: Throwable) {
            cloudActionHelper.onFinished(false)
            Tools.logErrorWithThrowable(logTag, "error copy", e)
        }
    }

    private fun moveFromDeviceToCloud(moveList: List<FileItem>, moveToFolderPath: String, cloudActionHelper: CloudActionHelper) {
        try {
            // Device copies are deleted only after the upload succeeds, so a failed upload leaves
            // the source files in place.
            uploadFiles(moveList, moveToFolderPath, object : CloudCallBack {
                override fun onSuccess(successList: List<FileItem>) {
                    cloudActionHelper.deleteOnDevice(ArrayList(moveList), object : CloudCallBack {
                        override fun onSuccess(successList: List<FileItem>) {
                            // Partial deletion counts as failure: with 3 files moved and 2
                            // deleted, onFinished(false) is reported even though all 3 were
                            // uploaded.
                            if (successList.size == moveList.size) {
                                cloudActionHelper.onFinished(true)
                            } else {
                                cloudActionHelper.onFinished(false)
                            }
                        }

                        override fun onError(eMessage: String?) {
                            cloudActionHelper.onFinished(false)
                        }
                    })
                }

                override fun onError(eMessage: String?) {
                    cloudActionHelper.onFinished(false)
                }
            })
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(logTag, "error moveFromDeviceToCloud", e)
            cloudActionHelper.onFinished(false)
        }
    }

    private fun moveFromCloudToDevice(moveList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        try {
            val client = dbxClient
            if (client != null) {
                // Cloud files are deleted only after every download succeeds, using the same
                // cloudData keys as delete().
                download(moveList, newPlace, object : CloudCallBack {
                    override fun onSuccess(successList: List<FileItem>) {
                        val data = moveList.map {
                            DropBoxHelper.clearCloudData(it.cloudData)
                        }
                        deleteTask.executeWithCallback(Pair(client, data)) {
                            cloudActionHelper.onFinished(it!!)
                        }
                    }

                    override fun onError(eMessage: String?) {
                        cloudActionHelper.onFinished(false)
                    }
                }, cloudActionHelper)
            }
        } catch (e: Throwable) {
            Tools.logErrorWithThrowable(logTag, "error moveFromCloudToDevice", e)
            cloudActionHelper.onFinished(false)
        }
    }

    private fun moveWithinCloud(moveList: List<FileItem>, newPlace: String, cloudActionHelper: CloudActionHelper) {
        try {
            val client = dbxClient
            if (client != null) {
                // Same path building as copyWithinCloud, but the task moves the entries instead of
                // duplicating them.
                val oldPathList = moveList.map {
                    it.path
                }
                val newPathList = moveList.map {
                    DropBoxHelper.clearCloudData(newPlace) + "/" + it.name
                }
                moveTask.executeWithCallback(Pair(client, Pair(oldPathList, newPathList))) {
                    cloudActionHelper.onFinished(it ?: false)
                }
            } else cloudActionHelper.onFinished(false)
        } catch (e: Throwable) {
            cloudActionHelper.onFinished(false)
            Tools.logErrorWithThrowable(logTag, "error rename", e)
        }
    }

    private fun initClient() {
        // Also writes the token back to Preferences, so a token obtained in loadRoot is used by
        // the next instance's init.
        if (accessToken.isNotEmpty()) {
            Preferences.setDropBoxAccessToken(accessToken)
            // The request config uses the HTTP requestor supplied by DropBoxHelper.
            val requestConfig = DbxRequestConfig.newBuilder("dropbox/java-tutorial").withHttpRequestor(DropBoxHelper.httpRequestor()).build()
            dbxClient = DbxClientV2(requestConfig, accessToken)
        }
    }

    @Suppress("AssignedValueIsNeverRead")
    private fun readFolder(client: DbxClientV2, path: String, folderType: Int) {
        try {
            // The first lambda handles the metadata list and the trailing lambda handles the
            // task's error. Both end by giving the view a list, so it never stays waiting.
            loadFilesTask.executeWithCallbacks(Pair(client, path), {
                launchSafely {
                    val listFileWrapper = ArrayList<FileItemWrapper>()
                    val resultList = ArrayList<FileItemInfo>()
                    for (meta in it!!) {
                        // cloudData gets the "dropBoxRootDirectory/" prefix that move and copy
                        // test. Size and modification time exist only on FileMetadata, so folders
                        // get 0 for both.
                        val fileItem = FileItem(
                            path = meta.pathDisplay,
                            type = DropBoxHelper.getMediaType(meta, folderType),
                            name = meta.name,
                            cloudData = "dropBoxRootDirectory/" + meta.pathDisplay,
                            fileSize = if (meta is FileMetadata) meta.size else 0L,
                            dateLastChange = if (meta is FileMetadata) meta.serverModified.time else 0L)
                        val from = FileItemWrapper(fileItem)
                        // Only entries of media type 1 are queued for thumbnails. Their wrappers
                        // are the same objects placed in resultList, so later thumbnail updates
                        // reach the shown items.
                        if (DropBoxHelper.getMediaType(meta, folderType) == 1) {
                            listFileWrapper.add(from)
                        }
                        resultList.add(FileItemInfo(from))
                    }
                    withContext(Dispatchers.Main) {
                        // Thumbnail fetching starts before the list is shown and finishes
                        // asynchronously, then triggers onUpdateList.
                        fetchThumbnailsFor(client, listFileWrapper)
                        cloudView?.showFiles(resultList.toMutableList<IFlexible<*>>())
                    }
                }
            }) {
                Tools.logCrash2(logTag, "!ERROR readFiles($path)", it!!)
                cloudView?.showFiles(ArrayList())
                cloudView?.showError(it.message)
            }
        } catch (e: Throwable) {
            Tools.logCrash2(logTag, "!ERROR readFiles($path)", e)
            cloudView?.showFiles(ArrayList())
            cloudView?.showError(e.message)
        }
    }

    private fun updateFileItemWrapper(iStreamList: List<InputStream?>, fileItemWrapper: FileItemWrapper, index: Int) {
        try {
            // Streams are matched to wrappers by index; a shorter stream list or a null entry
            // leaves that item without a thumbnail.
            if (iStreamList.size > index) {
                iStreamList[index]?.let { iStream ->
                    fileItemWrapper.file.let { file ->
                        val byteArray = IOUtils.toByteArray(iStream)
                        // Builds a new FileItem with the stream's bytes in the third constructor
                        // argument, copies every other field, and replaces the wrapper's item.
                        fileItemWrapper.file = FileItem(file.path,
                                file.type,
                                byteArray,
                                file.name,
                                file.appPackage,
                                file.countChildren,
                                file.cloudData,
                                file.fileSize,
                                file.dateLastChange,
                                file.rights)
                    }
                }
            }
        } catch (e: Throwable) {
            // Errors are only logged, so one bad stream does not stop the loop in
            // fetchThumbnailsFor.
            Tools.logCrash2(logTag, "!ERROR updateFileItemWrapper()", e)
        }
    }

    private fun fetchThumbnailsFor(client: DbxClientV2, fileItemWrapperList: List<FileItemWrapper>) {
        try {
            if (fileItemWrapperList.isNotEmpty()) {
                // Requests thumbnails by path in the wrapper order, which updateFileItemWrapper
                // relies on when matching results by index.
                val list = fileItemWrapperList.map {
                    it.file.path
                }
                getThumbnailTask.executeWithCallback(Pair(client, list)) {
                    launchSafely {
                        fileItemWrapperList.forEachIndexed { index, fileItemWrapper ->
                            updateFileItemWrapper(it!!, fileItemWrapper, index)
                        }
                        // Switches to the main dispatcher to tell the view to refresh once all
                        // wrappers are updated.
                        withContext(Dispatchers.Main) { cloudView?.onUpdateList() }
                    }
                }
            }
        } catch (e: Throwable) {
            Tools.logCrash2(logTag, "!ERROR getThumbnail()", e)
        }
    }

    private fun uploadFiles(moveList: List<FileItem>, moveToFolderPath: String, back: CloudCallBack) {
        // Without a client, the callback fails immediately. With one, a single task flag decides
        // the outcome for the whole list, and success reports every input item.
        dbxClient?.let { client ->
            val to = DropBoxHelper.clearCloudData(moveToFolderPath)
            uploadTask.executeWithCallback(Pair(client, Pair(to, moveList))) { flag ->
                if (flag) back.onSuccess(moveList) else back.onError(null)
            }
        } ?: back.onError(null)
    }
}
