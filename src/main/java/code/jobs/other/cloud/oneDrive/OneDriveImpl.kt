/*
 * Connects the app's Cloud operations to OneDrive through the OneDrive SDK: listing folders,
 * creating and renaming items, making share links, copying, moving, downloading, uploading and
 * deleting. Each request reaches OneDrive through runWithClient, which reuses the cached client or
 * logs in through the current CloudView's activity, then hands the action a client and a re-login
 * callback. Error handlers call that callback on a ClientException. Blocking SDK calls run on the
 * RxJava io scheduler, and results come back on the Android main thread to the CloudView or
 * CloudActionHelper. A cloud item's cloudData is its OneDrive id prefixed with
 * oneDriveRootDirectory/; getCloudPath strips that prefix before each request, and copy and move
 * use it to pick a direction.
 */
package code.jobs.other.cloud.oneDrive

import android.app.Activity
import android.content.Context
import androidx.documentfile.provider.DocumentFile
import code.SuperCleanerApp
import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.other.cloud.Cloud
import code.jobs.other.cloud.CloudActionHelper
import code.jobs.other.cloud.CloudCallBack
import code.jobs.other.cloud.CloudView
import code.utils.WorkWithInternalStorageAndSdCard.FileDirItem
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getMimeType
import code.utils.WorkWithInternalStorageAndSdCard.extensions.needsDocumentFile
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.google.gson.JsonObject
import com.onedrive.sdk.authentication.ADALAuthenticator
import com.onedrive.sdk.authentication.MSAAuthenticator
import com.onedrive.sdk.concurrency.ICallback
import com.onedrive.sdk.core.ClientException
import com.onedrive.sdk.core.DefaultClientConfig
import com.onedrive.sdk.core.IClientConfig
import com.onedrive.sdk.extensions.Folder
import com.onedrive.sdk.extensions.IItemCollectionPage
import com.onedrive.sdk.extensions.IOneDriveClient
import com.onedrive.sdk.extensions.IThumbnailSetCollectionPage
import com.onedrive.sdk.extensions.Item
import com.onedrive.sdk.extensions.ItemReference
import com.onedrive.sdk.extensions.OneDriveClient
import com.onedrive.sdk.extensions.Permission
import eu.davidea.flexibleadapter.items.IFlexible
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.toObservable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

class OneDriveImpl(private val context: Context) : Cloud {

    private val tag: String = OneDriveImpl::class.java.simpleName
    /**
     * Set by authenticateAndRun after the first successful login and reused by every later
     * runWithClient call, so the user logs in once per instance.
     */
    private var client: IOneDriveClient? = null

    // Cloud path of the drive root, taken from the first root listing
    private var rootPath: String = ""
    /**
     * Holds both an MSA and an ADAL authenticator, so OneDriveClient.Builder can log in with
     * either kind of account; the MSA scopes ask for app-folder and read/write access.
     */
    private val clientConfig: IClientConfig = DefaultClientConfig.createWithAuthenticators(object : MSAAuthenticator() {
        override fun getClientId(): String = "YOUR_ONEDRIVE_CLIENT_ID"

        override fun getScopes(): Array<String> =
                arrayOf("onedrive.appfolder", "onedrive.readwrite")
    }, object : ADALAuthenticator() {
        override fun getClientId(): String = "YOUR_ONEDRIVE_CLIENT_ID"

        override fun getRedirectUrl(): String = "msauth://com.example.cleaner/YOUR_SIGNATURE_HASH"
    })
    /**
     * Supplies the activity for login, and receives auth errors and thumbnail updates. It is
     * replaced only through setCloudView.
     */
    private var cloudView: CloudView? = null

    override fun loadRoot(cloudView: CloudView?) {}

    private fun setCloudView(cloudView: CloudView?) {
        // A null argument never clears the stored view, so later callbacks keep reporting to the
        // last non-null view.
        if (cloudView != null && this.cloudView != cloudView)
            this.cloudView = cloudView
    }

    override fun filesList(folderItem: FileItem, cloudView: CloudView?) {
        setCloudView(cloudView)
        // The view passed here, not the stored one, receives the listing, so a null argument means
        // no list is shown.
        runWithClient { client, reLoginCallBack ->
            loadView(folderItem, client, cloudView, reLoginCallBack)
        }
    }

    /**
     * Makes a blocking SDK call, so it must run off the main thread. An empty folder path means
     * the drive root; otherwise the folder's id is taken from its cloudData.
     */
    private fun listChildren(client: IOneDriveClient, folderItem: FileItem): Observable<FileItem> {
        val request =
                if (folderItem.path.isEmpty()) client.drive.root.children.buildRequest()
                else client.drive.getItems(getCloudPath(folderItem.cloudData)).children.buildRequest()
        return parseChildren(folderItem, request.get()).toObservable()
    }

    private fun createItemWithClient(
        name: String,
        parentId: String,
        cloudActionHelper: CloudActionHelper?,
        client: IOneDriveClient,
        reLoginCallBack: () -> Unit
    ) {
        // The folder is created on an io thread. Success is reported to the helper from onComplete
        // with the requested name, and a ClientException triggers re-login instead of a result.
        Observable.just(name).subscribeOn(Schedulers.io())
            .map { newName -> createFolder(client, newName, parentId) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { notifyRenameDoneItem(it) },
                Consumer { handleRenameError(reLoginCallBack, cloudActionHelper, name, it) },
                Action { cloudActionHelper?.onResult(true, name) }
            )
    }

    private fun notifyRenameDoneItem(it: Item) {}

    private fun renameWithClient(
        fileItem: FileItem,
        newName: String,
        cloudActionHelper: CloudActionHelper,
        client: IOneDriveClient,
        back: () -> Unit
    ) {
        // The re-login callback is not passed on, so a failure here reaches the helper only as
        // onFinished(false) from the SDK callback.
        renameRemote(client, getCloudPath(fileItem.cloudData), newName, cloudActionHelper)
    }

    private fun handleRenameError(
        reLoginCallBack: () -> Unit,
        cloudActionHelper: CloudActionHelper?,
        newName: String,
        it: Throwable
    ) {
        Tools.Static.logErrorWithThrowable(tag, "Error: ", it)
        // A ClientException is treated as an expired session and hands over to re-login, which
        // repeats the whole action with a fresh client; any other error is reported as a failed
        // result for newName.
        when (it) {
            is ClientException -> reLoginCallBack()
            else -> cloudActionHelper?.onResult(false, newName)
        }
    }

    private fun loadView(
        item: FileItem,
        client: IOneDriveClient,
        view: CloudView?,
        reLoginCallBack: () -> Unit
    ) {
        // The listing is fetched on an io thread, each child is wrapped for the adapter, and
        // toList delivers the whole folder to the view in a single call on the main thread.
        Observable.just(item)
            .subscribeOn(Schedulers.io())
            .flatMap { listChildren(client, it) }
            .map { fileItemToViewableItem(it) }
            .toList().observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { list -> updateView(view, list) }) {
                handleViewError(reLoginCallBack, view, it)
            }
    }

    private fun updateView(view: CloudView?, fileList: List<IFlexible<*>>) {
        view?.showFiles(fileList.toMutableList())
    }

    private fun handleViewError(
        refreshAction: () -> Unit,
        view: CloudView?,
        t: Throwable
    ) {
        Tools.Static.logErrorWithThrowable(tag, "Error: ", t)
        // Same split as the other error handlers: a ClientException re-runs the action after
        // login, and any other error shows its message in the view.
        when (t) {
            is ClientException -> refreshAction()
            else -> view?.showError(t.message)
        }
    }

    /**
     * The "image" facet is checked before "video", so an entry carrying both takes its size from
     * the image.
     */
    private fun getMediaObject(asJsonObject: JsonObject): JsonObject? {
        return when {
            asJsonObject.has("image") -> asJsonObject.getAsJsonObject("image")
            asJsonObject.has("video") -> asJsonObject.getAsJsonObject("video")
            else -> null
        }
    }

    /**
     * Turns the raw JSON of one page of children into FileItems. Local paths are rebuilt from the
     * parent FileItem, and cloudData carries the id for later requests.
     */
    private fun parseChildren(parentFileItem: FileItem, list: IItemCollectionPage): List<FileItem> {
        val children = list.rawObject.getAsJsonArray("value")
        val files = ArrayList<FileItem>(children.count())
        children.forEach { item ->
            val asJsonObject = item.asJsonObject
            val name = asJsonObject.get("name").asString
            val id = asJsonObject.get("id").asString
            val parentReference = asJsonObject.getAsJsonObject("parentReference")

            // Only a root listing (empty parent path) stores the cloud root path; listings of
            // other folders use the value stored by an earlier root listing.
            if (parentFileItem.path.isEmpty()) rootPath = parentReference.get("path").asString

            // Example: a parentReference path of /drive/root:/Photos, with rootPath /drive/root:,
            // becomes oneDriveRootDirectory/Photos before the check in resolveParentPath.
            val parentPath = parentReference.get("path").asString
            val path =
                resolveParentPath(parentPath.replace(rootPath, "oneDriveRootDirectory"), parentFileItem) + "/" + name
            // Folders inside a type 19 parent keep type 19, all others get type 3
            val type = getFileType(asJsonObject, if (parentFileItem.type != 19) 3 else 19)
            // A missing size or date is stored as 0.
            val size = if (asJsonObject.has("size")) asJsonObject.get("size").asLong else 0L
            val lastChange = if (asJsonObject.has("lastModifiedDateTime")) {
                val onTime = asJsonObject.get("lastModifiedDateTime").asString
                // A new formatter for each entry, because SimpleDateFormat is not thread-safe and
                // this runs on a worker thread. The text may include milliseconds and must end in a
                // literal Z; the value is read as UTC.
                val formatter = SimpleDateFormat(
                    if (onTime.contains('.')) "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" else "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    Locale.US
                )
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                formatter.parse(onTime).time
            } else 0L

            // Only entries typed 1 (image facet) or 0 (video facet) get dimensions; all others get
            // 0 by 0.
            val (imgW, imgH) = if (1 == type || type == 0) {
                Pair(getImageWidth(asJsonObject), getImageHeight(asJsonObject))
            } else 0 to 0

            files.add(FileItem(path, type, "", name, cloudData = "oneDriveRootDirectory/" + id, fileSize = size, dateLastChange = lastChange, width = imgW, height = imgH))
        }
        return files
    }

    /**
     * Checks that the cloud parent path matches the local parent and, if so, returns the parent's
     * local path as the base for the child. The parent's own name is removed to get its directory,
     * and "+" becomes a space. Example: parent path oneDriveRootDirectory/Photos with name Photos
     * gives oneDriveRootDirectory, which oneDriveRootDirectory/Photos contains, so the child
     * becomes oneDriveRootDirectory/Photos/a.jpg. For the root, the parent path is empty, so the
     * check passes and the child path is "/" plus its name. On a mismatch it returns an empty
     * base.
     */
    private fun resolveParentPath(parentPathFromCloud: String, parent: FileItem): String {
        val decodedPath = URLDecoder.decode(parentPathFromCloud)
        val parentDir = parent.path.replace("/" + parent.name, "").replace("+", " ")
        if (decodedPath.contains(parentDir)) {
            return parent.path
        }
        Tools.Static.logError(tag, "getParentPath: wrong parent path")
        return ""
    }

    private fun getImageHeight(asJsonObject: JsonObject): Int {
        val media = getMediaObject(asJsonObject)
        return if (media != null) media.get("height").asInt else 0
    }

    private fun getImageWidth(asJsonObject: JsonObject): Int {
        val media = getMediaObject(asJsonObject)
        return if (media != null) media.get("width").asInt else 0
    }

    /**
     * Facets are tested in order, folder first, so a folder is never typed by a media facet. A
     * "file" entry is typed by its name's extension only when its mimeType is
     * application/octet-stream. Every other case, and any JSON error, ends in 6.
     */
    private fun getFileType(
        asJsonObject: JsonObject,
        defaultFolder: Int
    ): Int {
        try {
            when {
                asJsonObject.has("folder") -> return defaultFolder
                asJsonObject.has("image") -> return 1
                asJsonObject.has("video") -> return 0
                asJsonObject.has("audio") -> return 5
                asJsonObject.has("file") -> {
                    val file = asJsonObject.getAsJsonObject("file")
                    if (file.has("mimeType") && file.get("mimeType").asString == "application/octet-stream") {
                        return if (asJsonObject.has("name")) {
                            val nameElement = asJsonObject.getAsJsonPrimitive("name")
                            FileTools.getTypeByExtension(FileTools.getFileExtension(nameElement.asString))
                        } else {
                            6
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error getFileType", t)
        }
        return 6
    }

    /**
     * Returns at once with the plain item. The thumbnail arrives later and replaces the model in
     * place, followed by cloudView.onUpdateList.
     */
    private fun fileItemToViewableItem(item: FileItem): IFlexible<*> {
        Tools.Static.logDebug(tag, "fileItemToViewableItem(${item.name})")
        val viewableItem = FileItemInfo(
            FileItemWrapper(item)
        )
        // This runs a separate asynchronous thumbnail request for every item, folders included.
        // Only image and video items with a "small" URL get their model replaced.
        getThumbnailUrls(getCloudPath(item.cloudData)) { thumbnail ->
            Tools.Static.logDebug(tag, "fileItemToViewableItem ok $thumbnail")
            val temBUrl = thumbnail["small"]
            val type = item.type
            if (temBUrl != null && (type == 1 || type == 0)) {
                // A new FileItem is built with the thumbnail URL, because the third argument is
                // otherwise the empty string set in parseChildren.
                viewableItem.model?.file = FileItem(
                    item.path,
                    type,
                    temBUrl,
                    item.name,
                    cloudData = item.cloudData,
                    fileSize = item.fileSize,
                    dateLastChange = item.dateLastChange,
                    width = item.width,
                    height = item.height
                )
                cloudView?.onUpdateList(viewableItem)
            }
        }

        return viewableItem
    }

    /**
     * Example: oneDriveRootDirectory/ABC123 becomes ABC123. A value without the prefix and slash
     * is returned unchanged.
     */
    private fun getCloudPath(cloudData: String) = cloudData.replace("oneDriveRootDirectory/", "")

    /**
     * The callback receives either an empty map (no thumbnails, or a failed request) or exactly
     * the keys small, medium and large taken from the first thumbnail set.
     */
    private fun getThumbnailUrls(id: String, action: (Map<String, String>) -> Unit) {
        runWithClient { client, _ ->
            client.drive
                .getItems(id)
                .thumbnails
                .buildRequest()
                .get(object : ICallback<IThumbnailSetCollectionPage> {
                    override fun success(result: IThumbnailSetCollectionPage) {
                        val urls = HashMap<String, String>()
                        val thumbs = result.rawObject.getAsJsonArray("value")
                        if (thumbs.size() > 0) {
                            val smbThumbnails = thumbs[0].asJsonObject
                            val smb = smbThumbnails.get("small").asJsonObject.get("url").asString
                            val med = smbThumbnails.get("medium").asJsonObject.get("url").asString
                            val lar = smbThumbnails.get("large").asJsonObject.get("url").asString
                            urls["small"] = smb
                            urls["medium"] = med
                            urls["large"] = lar
                        }
                        action(urls)
                    }

                    override fun failure(error: ClientException) {
                        action(emptyMap())
                    }

                })
        }
    }

    override fun createDirectory(
        name: String,
        cloudData: String,
        cloudActionHelper: CloudActionHelper?
    ) {
        runWithClient { client, reLoginCallBack ->
            createItemWithClient(name, cloudData, cloudActionHelper, client, reLoginCallBack)
        }
    }

    /**
     * Blocking call. parentId may carry the oneDriveRootDirectory/ prefix or be a bare id; once
     * the prefix is stripped, an empty id creates the folder under the drive root.
     */
    private fun createFolder(client: IOneDriveClient, name: String, parentId: String): Item {
        val cloudId = getCloudPath(parentId)
        val folder = buildItem(null, name = name, newPlaceId = null, isFolder = true)
        return if (cloudId.isEmpty()) client.drive.root.children.buildRequest().create(folder)
        else client.drive.getItems(cloudId).children.buildRequest().create(folder)
    }

    override fun rename(
        fileItem: FileItem,
        newName: String,
        cloudActionHelper: CloudActionHelper
    ) {
        runWithClient { client, reLoginCallBack ->
            renameWithClient(fileItem, newName, cloudActionHelper, client, reLoginCallBack)
        }
    }

    private fun renameRemote(
        oneDriveClient: IOneDriveClient,
        id: String,
        newName: String,
        cloudActionHelper: CloudActionHelper
    ) {
        try {
            // The patch body carries only the new name and the id, so only the name is changed on
            // the server.
            val item = Item().also {
                it.name = newName
                it.id = id
            }
            oneDriveClient.drive
                .getItems(id)
                .buildRequest()
                .patch(item, object : ICallback<Item> {
                    override fun failure(error: ClientException) {
                        cloudActionHelper.onFinished(false)
                    }

                    override fun success(result: Item) {
                        cloudActionHelper.onFinished(true)
                    }
                })
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error rename($id)", t)
        }
    }

    override fun upload(filesToSend: List<FileItem>, cloudActionHelper: CloudActionHelper) {
        runWithClient { client, reLoginCallBack ->
            loadLinks(filesToSend, cloudActionHelper, client, reLoginCallBack)
        }
    }

    private fun loadLinks(
        files: List<FileItem>,
        cloudActionHelper: CloudActionHelper,
        client: IOneDriveClient,
        loadReLoginCallBack: () -> Unit
    ) {
        // Links are created one item at a time on an io thread. The helper receives every name
        // with its view URL in a single list, or no list at all if any request fails.
        files.toObservable().subscribeOn(Schedulers.io())
            .map { item ->
                val id = getCloudPath(item.cloudData)
                val fperm = client.drive.getItems(id).getCreateLink("view").buildRequest().post()
                val webUrl = parseWebUrl(fperm)
                Pair(item.name, webUrl)
            }
            .toList().observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { cloudActionHelper.shareLinks(it) }) {
                handleLinkError(loadReLoginCallBack, cloudActionHelper, it)
            }
    }

    private fun handleLinkError(
        loadReLoginCallBack: () -> Unit,
        cloudActionHelper: CloudActionHelper?,
        t: Throwable
    ) {
        Tools.Static.logErrorWithThrowable(tag, "error getLinksForShare: ", t)
        when (t) {
            is ClientException -> loadReLoginCallBack()
            else -> cloudActionHelper?.onFinished(false)
        }
    }

    /**
     * A response without link.webUrl yields an empty URL instead of an error, so that pair is
     * still shared.
     */
    private fun parseWebUrl(result: Permission): String {
        var link = ""
        try {
            link = result.rawObject.getAsJsonObject("link").get("webUrl").asString
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error getWebUrlForShare", t)
        }
        return link
    }

    override fun copy(
        copyList: List<FileItem>,
        newPlace: String,
        cloudActionHelper: CloudActionHelper
    ) {
        // Only the first item's cloudData decides the source side for the whole list. When neither
        // side carries the prefix, no branch matches and the helper is never called.
        if (copyList.isNotEmpty()) {
            val toCloud = newPlace.startsWith("oneDriveRootDirectory")
            val fromCloud = copyList[0].cloudData.startsWith("oneDriveRootDirectory")
            when {
                toCloud && fromCloud -> copyWithinCloud(copyList, newPlace, cloudActionHelper)
                !toCloud && fromCloud -> copyToCloud(copyList, newPlace, cloudActionHelper)
                toCloud && !fromCloud -> copyFromDevice(copyList, newPlace, cloudActionHelper)
            }
        } else {
            cloudActionHelper.onFinished(false)
        }
    }

    private fun copyToCloud(
        copyList: List<FileItem>,
        newPlace: String,
        cloudActionHelper: CloudActionHelper
    ) {
        // The device path in newPlace is the download target; the helper gets only the overall
        // success flag.
        downloadItems(copyList, newPlace, cloudActionHelper) { isSuccess, _ ->
            cloudActionHelper.onFinished(isSuccess)
        }
    }

    private fun copyFromDevice(
        copyList: List<FileItem>,
        copyToFolderPath: String,
        cloudActionHelper: CloudActionHelper
    ) {
        try {
            uploadFiles(copyList, copyToFolderPath) { isSuccess, _ ->
                cloudActionHelper.onFinished(isSuccess)
            }
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error copyFromDeviceToCloud", t)
            cloudActionHelper.onFinished(false)
        }
    }

    private fun copyWithinCloud(
        copyList: List<FileItem>,
        newPlace: String,
        cloudActionHelper: CloudActionHelper
    ) {
        runWithClient { client, reLoginCallBack ->
            copyRemote(copyList, newPlace, cloudActionHelper, client, reLoginCallBack)
        }
    }

    private fun copyRemote(
        copyList: List<FileItem>,
        newPlace: String,
        cloudActionHelper: CloudActionHelper,
        client: IOneDriveClient,
        loadReLoginCallBack: () -> Unit
    ) {
        val toCloudPath = getCloudPath(newPlace)
        // Copies run one after another on an io thread. The first error stops the remaining items,
        // and onFinished(true) comes only after every copy request has been posted.
        copyList.toObservable().subscribeOn(Schedulers.io())
            .map { it ->
                val id = getCloudPath(it.cloudData)
                CopyItem(id, it.name)
            }
            .doOnNext { cItem ->
                val folder = buildItem(cItem.id, null, toCloudPath, false)
                client.drive
                    .getItems(cItem.id)
                    .getCopy(cItem.realName, folder.parentReference).buildRequest().post()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { Tools.Static.logDebug(tag, "copyFormCloudToCloud item: " + it.realName) },
                Consumer {
                    Tools.Static.logErrorWithThrowable(tag, "error copyFormCloudToCloud", it)
                    when (it) {
                        is ClientException -> loadReLoginCallBack()
                        else -> cloudActionHelper.onFinished(false)
                    }
                },
                Action { cloudActionHelper.onFinished(true) })
    }

    /**
     * Uses the same prefix dispatch as copy: only the first item's cloudData is checked, and a
     * list with neither side in the cloud gets no callback.
     */
    override fun move(
        moveList: List<FileItem>,
        newPlace: String,
        cloudActionHelper: CloudActionHelper
    ) {
        if (moveList.isNotEmpty()) {
            val toCloud = newPlace.startsWith("oneDriveRootDirectory")
            val fromCloud = moveList[0].cloudData.startsWith("oneDriveRootDirectory")
            when {
                toCloud && fromCloud -> moveWithinCloud(moveList, newPlace, cloudActionHelper)
                !toCloud && fromCloud -> moveToCloud(moveList, newPlace, cloudActionHelper)
                toCloud && !fromCloud -> moveFromDevice(moveList, newPlace, cloudActionHelper)
            }
        } else {
            cloudActionHelper.onFinished(false)
        }
    }

    private fun moveToCloud(
        moveList: List<FileItem>,
        newPlace: String,
        cloudActionHelper: CloudActionHelper
    ) {
        // Cloud items are deleted only after every download succeeded, so a failed download leaves
        // the originals in place.
        downloadItems(moveList, newPlace, cloudActionHelper) { z, _ ->
            if (z) {
                deleteItems(moveList) { delete, _ ->
                    cloudActionHelper.onFinished(delete)
                }
            } else {
                cloudActionHelper.onFinished(false)
            }
        }
    }

    private fun moveFromDevice(
        moveList: List<FileItem>,
        moveToFolderPath: String,
        cloudActionHelper: CloudActionHelper
    ) {
        try {
            // Device files are removed only after the upload succeeded, and the move counts as
            // done only if every file was deleted on the device.
            uploadFiles(moveList, moveToFolderPath) { isSuccess, _ ->
                if (isSuccess) {
                    cloudActionHelper.deleteOnDevice(ArrayList(moveList), object : CloudCallBack {
                        override fun onSuccess(successList: List<FileItem>) {
                            cloudActionHelper.onFinished(successList.size == moveList.size)
                        }

                        override fun onError(eMessage: String?) {
                            cloudActionHelper.onFinished(false)
                        }
                    })
                } else {
                    cloudActionHelper.onFinished(false)
                }
            }
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error moveFromDeviceToCloud", t)
        }
    }

    private fun moveWithinCloud(
        moveList: List<FileItem>,
        newPlace: String,
        cloudActionHelper: CloudActionHelper
    ) {
        runWithClient { client, refreshReLoginCallBack ->
            moveRemote(
                newPlace,
                moveList,
                cloudActionHelper,
                client,
                refreshReLoginCallBack
            )
        }
    }

    private fun moveRemote(
        newPlace: String,
        moveList: List<FileItem>,
        cloudActionHelper: CloudActionHelper,
        client: IOneDriveClient,
        loadReLoginCallBack: () -> Unit
    ) {
        val toCloudPath = getCloudPath(newPlace)
        // Each item is moved by a blocking update on an io thread, in list order; the first error
        // stops the rest.
        Observable.fromIterable(moveList)
            .subscribeOn(Schedulers.io())
            .map { getCloudPath(it.cloudData) }
            .map { renameItem(client, toCloudPath, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { Tools.Static.logDebug(tag, "moveFormCloudToCloud item: ${it.name}") },
                Consumer {
                    Tools.Static.logErrorWithThrowable(tag, "error moveFormCloudToCloud", it)
                    when (it) {
                        is ClientException -> loadReLoginCallBack()
                        else -> cloudActionHelper.onFinished(false)
                    }
                },
                Action { cloudActionHelper.onFinished(true) })
    }

    /**
     * Moves the item rather than renaming it: the update body has only the id and a parent
     * reference to newPlace, so the item keeps its name under the new parent.
     */
    private fun renameItem(client: IOneDriveClient, newPlace: String, id: String): Item {
        val folder = buildItem(id, null, newPlace, false)
        return client.drive
            .getItems(id)
            .buildRequest()
            .update(folder)
    }

    override fun download(
        loadList: List<FileItem>,
        loadTo: String,
        callBack: CloudCallBack,
        cloudActionHelper: CloudActionHelper?
    ) {
        try {
            // Names are picked before any file is written, so each name is unique against what
            // loadTo holds at that moment.
            val newNames = loadList.map { Tools.Static.getUniqueFileName(it.name, loadTo) }
            downloadItems(loadList, loadTo, cloudActionHelper) { isSuccess, error ->
                if (isSuccess) callBack.onSuccess(loadList.mapIndexed { i, it ->
                    // The reported paths are built from loadTo and the name picked before the download.
                    Tools.Static.copyFileItem(it, newNames[i], loadTo + File.separator + newNames[i])
                })
                else callBack.onError(error)
            }
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error download", t)
            callBack.onError(null)
        }
    }

    private fun downloadItems(
        loadList: List<FileItem>,
        loadTo: String,
        cloudActionHelper: CloudActionHelper?,
        action: (Boolean, String?) -> Unit
    ) {
        runWithClient { client, loadReLoginCallBack ->
            if (cloudActionHelper != null || 1 == loadList.size && loadList[0].type != 3) {
                // Folders are expanded by prepareDownload, then each file's content stream is
                // fetched and written in turn on an io thread. A ClientException hands over to
                // re-login instead of calling action.
                loadList.toObservable().subscribeOn(Schedulers.io())
                    .flatMap { source -> prepareDownload(client, source, loadTo, cloudActionHelper) }
                    .doOnNext { downloadItem: DownloadItem ->
                        val inputStream = client.drive
                            .getItems(getCloudPath(downloadItem.fileItem.cloudData))
                            .content
                            .buildRequest()
                            .get()

                        streamToFile(inputStream, downloadItem.fileItem.name, downloadItem.newPlace)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        Tools.Static.logDebug(tag, "loadFromCloud(fileItem path = ${it.fileItem.path})")
                    },
                        Consumer {
                            Tools.Static.logErrorWithThrowable(tag, "error loadFromCloud: ", it)
                            when (it) {
                                is ClientException -> loadReLoginCallBack()
                                else -> action(false, it.message)
                            }
                        }, {
                        action(true, null)
                    })
            } else action(false, null)
        }
    }

    /**
     * Gives each item a unique name inside newPlace, so existing local files are not overwritten.
     * The returned DownloadItem carries the renamed item and its local parent directory.
     */
    private fun prepareDownload(
        client: IOneDriveClient,
        baseFileItem: FileItem,
        newPlace: String,
        cloudActionHelper: CloudActionHelper?
    ): Observable<DownloadItem> {
        val newName = Tools.Static.getUniqueFileName(baseFileItem.name, newPlace)
        val item = Tools.Static.copyFileItem(baseFileItem, newName, newPlace + File.separator + newName)
        // Folders typed 3 or 19 are expanded recursively. Their local directory is created only
        // when a helper is present.
        if (item.type == 3 || item.type == 19) {
            // Folders are expanded into their children, which are downloaded into the new local folder
            cloudActionHelper?.createDirectoryOnDevice(item.path, false)
            return Observable.just(item)
                .flatMap { listChildren(client, it) }
                .flatMap { prepareDownload(client, it, item.path, cloudActionHelper) }
        }
        return Observable.just(DownloadItem(item, newPlace))
    }

    /**
     * Writes the whole stream to newPlace/fileName. Both streams are closed in finally even when a
     * read or write fails, and the exception still reaches the Rx error handler.
     */
    private fun streamToFile(iStream: InputStream, fileName: String, newPlace: String) {
        var stream: OutputStream? = null
        try {
            // SD card targets may need the Storage Access Framework, so the output stream comes
            // from StorageTools with a DocumentFile for the parent. Other targets use a plain
            // FileOutputStream.
            if (StorageTools.isOnSdCard(newPlace)) {
                val fileDirItem = FileDirItem(newPlace, fileName)
                val parentPath = fileDirItem.getParentPath()
                val documentFiles = LinkedHashMap<String, DocumentFile?>()
                // The map is created fresh for each call, so a DocumentFile is looked up only when
                // the parent path needs one; otherwise null is passed to getFileOutputStreamSync.
                if (!documentFiles.containsKey(parentPath)) {
                    if (SuperCleanerApp.appContext.needsDocumentFile(fileDirItem.getParentPath())) {
                        documentFiles[parentPath] = SuperCleanerApp.appContext.getDocumentFile(parentPath)
                    }
                }
                stream = StorageTools.getFileOutputStreamSync(
                    newPlace + File.separator + fileName,
                    fileName.getMimeType(),
                    documentFiles[parentPath]
                )
                val buffer = ByteArray(8192)
                var read = iStream.read(buffer)
                while (read >= 0) {
                    stream!!.write(buffer, 0, read)
                    read = iStream.read(buffer)
                }
            } else {
                val buffer = ByteArray(1024)
                val fileStream = FileOutputStream(File(newPlace + File.separator + fileName))
                stream = fileStream
                var read: Int
                do {
                    read = iStream.read(buffer)
                    if (-1 != read) {
                        fileStream.write(buffer, 0, read)
                    }
                } while (read != -1)
            }
        } finally {
            iStream.close()
            stream?.close()
        }
    }

    override fun delete(deleteList: List<FileItem>, callBack: CloudCallBack) {
        deleteItems(deleteList) { isSuccess, error ->
            if (isSuccess) callBack.onSuccess(deleteList)
            else callBack.onError(error)
        }
    }

    /**
     * Items are deleted one by one by blocking calls on an io thread. action(true, null) comes
     * only when every delete has finished, and the first failure stops the rest.
     */
    private fun deleteItems(deleteList: List<FileItem>, action: (Boolean, String?) -> Unit) {
        try {
            runWithClient { client, loadReLoginCallBack ->
                deleteList.toObservable().subscribeOn(Schedulers.io())
                    .map { getCloudPath(it.cloudData) }
                    .doOnNext { deleteRemote(client, it) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { Tools.Static.logDebug(tag, "delete file with id = $it") },
                        Consumer {
                            Tools.Static.logErrorWithThrowable(tag, "error getLinksForShare: ", it)
                            when (it) {
                                is ClientException -> loadReLoginCallBack()
                                else -> action(false, it.message)
                            }
                        },
                        Action { action(true, null) })
            }
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error delete()", t)
            action(false, t.message)
        }
    }

    private fun deleteRemote(client: IOneDriveClient, id: String) {
        client.drive
            .getItems(id)
            .buildRequest()
            .delete()
    }

    override fun downloadFiles(loadList: List<FileItem>, loadTo: String, callBack: CloudCallBack) {
        // Sends loadList to the cloud folder loadTo through the upload path, and reports the
        // unchanged input list on success.
        uploadFiles(loadList, loadTo) { isSuccess, error ->
            if (isSuccess) callBack.onSuccess(loadList)
            else callBack.onError(error)
        }
    }

    private fun uploadFiles(files: List<FileItem>, newPlace: String, action: (Boolean, String?) -> Unit) {
        runWithClient { client, loadReLoginCallBack ->
            uploadToCloud(newPlace, files, action, client, loadReLoginCallBack)
        }
    }

    private fun uploadToCloud(
        newPlace: String,
        list: List<FileItem>,
        action: (Boolean, String?) -> Unit,
        client: IOneDriveClient,
        loadReLoginCallBack: () -> Unit
    ) {
        val cloudRoot = getCloudPath(newPlace)
        // Directories are expanded into uploads first, then each file is sent with a blocking
        // request. action(true, null) comes only after all files are uploaded.
        list.toObservable().subscribeOn(Schedulers.io())
            .flatMap { prepareUpload(client, it, cloudRoot) }
            .map { uploadFile(client, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { Tools.Static.logDebug(tag, "uploadToCloud(item name = ${it.name})") },
                Consumer {
                    Tools.Static.logErrorWithThrowable(tag, "error uploadToCloud: ", it)
                    when (it) {
                        is ClientException -> loadReLoginCallBack()
                        else -> action(false, it.message)
                    }
                },
                Action {
                    action(true, null)
                })
    }

    /**
     * Reads the whole file into memory and sends it as the content of a child addressed by the
     * file's name under pathId; an empty pathId means the drive root.
     */
    private fun uploadFile(client: IOneDriveClient, uploadItem: UploadItem): Item {
        val (fileItem, file, pathId) = uploadItem
        return if (pathId.isEmpty())
            client.drive
                .root
                .children
                .byId(fileItem.name)
                .content
                .buildRequest()
                .put(file.readBytes())
        else client.drive
            .getItems(pathId)
            .children
            .byId(fileItem.name)
            .content
            .buildRequest()
            .put(file.readBytes())
    }

    /**
     * A local directory is recreated in the cloud with a blocking createFolder call. Each entry
     * from FileTools.getAllFilesFromDirPath is then prepared against the new folder's id, so
     * nested content goes under that folder. A plain file becomes one UploadItem.
     */
    private fun prepareUpload(
        client: IOneDriveClient,
        baseFileItem: FileItem,
        pathId: String
    ): Observable<UploadItem> {
        val file = File(baseFileItem.path)
        if (file.isDirectory) {
            val fileName = file.name
            val folder = createFolder(client, fileName, pathId)
            val allFilesFromDirPath = FileTools.getAllFilesFromDirPath(baseFileItem.path)
            return allFilesFromDirPath
                .toObservable()
                .flatMap { prepareUpload(client, it, folder.id) }
        }
        return Observable.just(UploadItem(baseFileItem, file, pathId))
    }

    /**
     * Each null argument leaves its field unset, so one builder serves create (name and folder
     * facet), copy and move (id and parent). A non-null empty newPlaceId refers to the root by
     * path; any other value refers to the parent by id.
     */
    private fun buildItem(id: String?, name: String?, newPlaceId: String?, isFolder: Boolean): Item {
        return Item().also { folder ->
            id?.let { folder.id = it }
            name?.let { folder.name = it }
            newPlaceId?.let {
                val itemReference = ItemReference()
                if (it.isEmpty()) itemReference.path = "/drive/root:"
                else itemReference.id = it
                folder.parentReference = itemReference
            }
            if (isFolder) {
                folder.folder = Folder()
            }
        }
    }

    private fun buildClientAndAuth(callBack: ICallback<IOneDriveClient>) {
        try {
            // The SDK shows its login screen on the view's activity. Without a view or activity
            // the cast throws, the error is only logged, and neither callback runs.
            OneDriveClient.Builder()
                .fromConfig(clientConfig)
                .loginAndBuildClient(
                    cloudView?.getActivity() as Activity,
                    callBack
                )
        } catch (t: Throwable) {
            Tools.Static.logErrorWithThrowable(tag, "error: ", t)
        }
    }

    /**
     * With a cached client, the action runs at once and its re-login callback is a full new login
     * followed by the same action. Without one, the action runs only after a successful login.
     */
    private fun runWithClient(action: (IOneDriveClient, () -> Unit) -> Unit) {
        try {
            client?.let {
                action(it) { authenticateAndRun(action) }
                return
            }
            authenticateAndRun(action)

        } catch (t: Throwable) {
            Tools.Static.logError(tag, "")
        }
    }

    private fun authenticateAndRun(action: (IOneDriveClient, () -> Unit) -> Unit) {
        buildClientAndAuth(object : ICallback<IOneDriveClient> {
            override fun failure(error: ClientException) {
                cloudView?.showError(error.message)
                cloudView?.showEmptyState()
            }

            override fun success(result: IOneDriveClient) {
                Tools.Static.logDebug(tag, "-makeAction work-")
                client = result
                // After a fresh login the re-login callback does nothing, so a ClientException
                // raised right after logging in does not start another login.
                action(result) {}
            }
        })
    }

    /**
     * id is the bare cloud id of the source; realName is the name the copy is given in the target
     * folder.
     */
    data class CopyItem(
        val id: String,
        val realName: String
    )

    /**
     * pathId is the cloud folder id to upload into; an empty value means the drive root.
     */
    data class UploadItem(
        val fileItem: FileItem,
        val file: File,
        val pathId: String
    )

    /**
     * newPlace is the local directory that receives the file, and fileItem.name is the unique name
     * it is saved under.
     */
    data class DownloadItem(val fileItem: FileItem, val newPlace: String)
}
