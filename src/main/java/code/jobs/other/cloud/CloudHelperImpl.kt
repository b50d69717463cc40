/*
 * Dispatches file operations to one of two Cloud backends, picked by finding a marker substring in
 * a cloudData string, and returns whether a backend was found and the call handed on. Copy and
 * move compare the cloud of the first source item with the destination's cloud to choose a device,
 * same-cloud or cloud-to-cloud path. Cloud-to-cloud transfers are callback chains: the files are
 * downloaded from the source into a freshly named local folder, passed to the target's
 * downloadFiles, and then the folder is deleted, along with the source items for a move. Final
 * outcomes reach cloudActionHelper.onFinished.
 */
package code.jobs.other.cloud

import code.data.FileItem
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import kotlin.random.Random

/**
 * Only these two instances exist; any cloudData matching neither marker resolves to no backend.
 */
class CloudHelperImpl(private val oneDrive: Cloud,
                      private val dropBox: Cloud) : CloudHelper {
    private val logTag = CloudHelperImpl::class.java.simpleName

    /**
     * Runs three async steps in order: source download into tempPath, downloadFiles on the target,
     * then removal of tempPath. onFinished(true) comes only after that removal succeeds, and a
     * failure at any step gives onFinished(false).
     */
    private fun copyBetweenClouds(fromCloud: Cloud,
                                  toCloud: Cloud,
                                  copyList: List<FileItem>,
                                  destination: String,
                                  cloudActionHelper: CloudActionHelper) {

        val tempPath = getTempPath() // we download files to current DownLoads dir
        // The folder must exist before fromCloud.download writes into it.
        cloudActionHelper.createDirectoryOnDevice(tempPath, false)

        val uploadCallBack = object : CloudCallBack {
            override fun onSuccess(successList: List<FileItem>) {
                val fileItem = FileItem(tempPath, 3)
                cloudActionHelper.deleteOnDevice(arrayListOf(fileItem), object : CloudCallBack {
                    override fun onSuccess(successList: List<FileItem>) {
                        cloudActionHelper.onFinished(true)
                    }

                    override fun onError(eMessage: String?) {
                        cloudActionHelper.onFinished(false)
                    }

                })
            }

            override fun onError(eMessage: String?) {
                cloudActionHelper.onFinished(false)
            }
        }

        fromCloud.download(copyList, tempPath, object : CloudCallBack {
            override fun onSuccess(successList: List<FileItem>) {
                // Only the items that downloaded are forwarded, not the whole copyList.
                toCloud.downloadFiles(successList, destination, uploadCallBack)
            }

            override fun onError(eMessage: String?) {
                // The cleanup after a failed download passes no callback, so its own result is not
                // reported.
                cloudActionHelper.onFinished(false)

                val fileItem = FileItem(tempPath, 3)
                cloudActionHelper.deleteOnDevice(arrayListOf(fileItem))
            }
        }, cloudActionHelper)
    }


    /**
     * Returns "temp" plus 10 characters drawn from the 62 letters and digits, e.g.
     * "tempa8Kz0QwP1x".
     */
    private fun generateTempName(): String {
        val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return "temp" + (1..10)
            .map { Random.nextInt(0, charPool.size) }
            .map(charPool::get)
            .joinToString("")
    }

    /**
     * Uses internal storage when the Downloads path is empty. Each call yields a new random
     * folder, so a transfer keeps the one path it got for both the download and the cleanup.
     */
    private fun getTempPath(): String {
        var tempPath: String = StorageTools.getDownloadsDirPath()
        if (tempPath.isEmpty()) {
            tempPath = StorageTools.getInternalStoragePathM()
        }
        tempPath += "/" + generateTempName()
        return tempPath
    }

    /**
     * Follows the same chain as copyBetweenClouds, but once the target accepts the files they are
     * also deleted from the source, and deleteCallBack decides the result. Temp cleanup runs
     * alongside and only reports a failure.
     */
    private fun moveBetweenClouds(fromCloud: Cloud,
                                  toCloud: Cloud,
                                  moveList: List<FileItem>,
                                  destination: String,
                                  cloudActionHelper: CloudActionHelper) {

        val tempPath = getTempPath() // we download files to current DownLoads dir
        cloudActionHelper.createDirectoryOnDevice(tempPath, false)

        val deleteCallBack = object : CloudCallBack {
            override fun onSuccess(successList: List<FileItem>) {
                // Example: if 1 of 3 files fails to download, only 2 travel on and are deleted,
                // and 2 != 3 gives onFinished(false).
                if (successList.size == moveList.size)
                    cloudActionHelper.onFinished(true)
                else
                    cloudActionHelper.onFinished(false)
            }

            override fun onError(eMessage: String?) {
                cloudActionHelper.onFinished(false)
            }
        }

        val uploadCallBack = object : CloudCallBack {
            override fun onSuccess(successList: List<FileItem>) {
                fromCloud.delete(successList, deleteCallBack)

                val fileItem = FileItem(tempPath, 3)

                cloudActionHelper.deleteOnDevice(arrayListOf(fileItem), object : CloudCallBack {
                    override fun onSuccess(successList: List<FileItem>) {

                    }

                    override fun onError(eMessage: String?) {
                        cloudActionHelper.onFinished(false)
                    }

                })
            }

            override fun onError(eMessage: String?) {
                cloudActionHelper.onFinished(false)
            }
        }
        fromCloud.download(moveList, tempPath, object : CloudCallBack {
            override fun onSuccess(successList: List<FileItem>) {
                toCloud.downloadFiles(successList, destination, uploadCallBack)
            }

            override fun onError(eMessage: String?) {
                cloudActionHelper.onFinished(false)
                val fileItem = FileItem(tempPath, 3)
                cloudActionHelper.deleteOnDevice(arrayListOf(fileItem))
            }
        }, cloudActionHelper)
    }


    /**
     * Returns false only when fileItem.cloudData matches no backend; true means the request was
     * handed on, with the outcome arriving via cloudActionHelper.
     */
    override fun rename(fileItem: FileItem,
                        newName: String,
                        cloudActionHelper: CloudActionHelper
    ): Boolean {
        val cl = getCloud(fileItem.cloudData)
        if (cl != null) {
            cl.rename(fileItem, newName, cloudActionHelper)

            return true
        } else
            return false
    }

    override fun upload(filesToSend: List<FileItem>,
                        cloudActionHelper: CloudActionHelper
    ): Boolean {
        // The backend comes from the first file, so filesToSend must not be empty (index 0 would
        // throw) and all items should belong to that cloud; delete, copy and move pick their
        // backend the same way.
        val cl = getCloud(filesToSend[0].cloudData)
        if (cl != null) {
            cl.upload(filesToSend, cloudActionHelper)
            return true
        } else
            return false
    }


    override fun createDirectory(name: String,
                                 cloudData: String,
                                 cloudActionHelper: CloudActionHelper
    ): Boolean {
        val cl = getCloud(cloudData)
        if (cl != null) {
            cl.createDirectory(name, cloudData, cloudActionHelper)

            return true
        } else
            return false
    }

    override fun filesList(fileItem: FileItem,
                           cloudView: CloudView?
    ): Boolean {
        // Any Throwable, including one from the backend, clears the view with an empty list, shows
        // the message and returns false.
        try {
            val cl = getCloud(fileItem.cloudData)
            if (cl != null) {
                cl.filesList(fileItem, cloudView)

                return true
            } else
                return false
        } catch (e: Throwable) {
            Tools.logError(logTag, "error getFilesList: ", e)
            cloudView?.showFiles(mutableListOf())
            cloudView?.showError(e.message)
            return false
        }
    }

    /**
     * An unknown cloud does nothing and never calls callBack; a thrown error reaches
     * callBack.onError.
     */
    override fun download(fileItem: FileItem, callBack: CloudCallBack) {
        try {
            val cl = getCloud(fileItem.cloudData)
            // Saves into the Downloads path with no internal-storage fallback, unlike getTempPath.
            cl?.download(listOf(fileItem), StorageTools.getDownloadsDirPath(), callBack)

        } catch (e: Throwable) {
            Tools.logError(logTag, "error downloadItemFromCloud: ", e)
            callBack.onError(e.message)
        }
    }


    override fun delete(deleteList: List<FileItem>,
                        cloudActionHelper: CloudActionHelper
    ): Boolean {
        val cl = getCloud(deleteList[0].cloudData)
        if (cl != null) {
            cl.delete(deleteList, object : CloudCallBack {
                override fun onSuccess(successList: List<FileItem>) {
                    // For example, 4 items requested and 3 reported deleted gives
                    // onFinished(false).
                    if (successList.size == deleteList.size)
                        cloudActionHelper.onFinished(true)
                    else
                        cloudActionHelper.onFinished(false)
                }

                override fun onError(eMessage: String?) {
                    cloudActionHelper.onFinished(false)
                }
            })

            return true
        } else
            return false
    }

    /**
     * Routing on (source, destination): both null gives false; source only copies to the device at
     * destinationPath; destination only copies from the device; two different clouds go through
     * copyBetweenClouds; the same cloud copies within it. The cloud-side branches pass
     * destinationCloudData, not destinationPath.
     */
    override fun copy(copyList: List<FileItem>,
                      destinationPath: String,
                      destinationCloudData: String,
                      cloudActionHelper: CloudActionHelper
    ): Boolean {
        val oldCloud = getCloud(copyList[0].cloudData)
        val newCloud = getCloud(destinationCloudData)

        if (oldCloud == null && newCloud == null)
            return false
        else if (oldCloud != null && newCloud == null) {
            // сopy from cloud to device
            oldCloud.copy(copyList, destinationPath, cloudActionHelper)

            return true
        } else if (oldCloud == null && newCloud != null) {
            // сopy from device to cloud
            newCloud.copy(copyList, destinationCloudData, cloudActionHelper)

            return true
        } else if (oldCloud != null && newCloud != null && newCloud != oldCloud) {
            // сopy from one cloud to another cloud
            copyBetweenClouds(oldCloud, newCloud, copyList, destinationCloudData, cloudActionHelper)

            return true
        } else if (oldCloud != null && newCloud == oldCloud) {
            // сopy inside cloud
            oldCloud.copy(copyList, destinationCloudData, cloudActionHelper)

            return true
        } else
            return false
    }


    /**
     * Routes exactly like copy, using the move variants and moveBetweenClouds.
     */
    override fun move(moveList: List<FileItem>, destinationPath: String, destinationCloudData: String, cloudActionHelper: CloudActionHelper):
            Boolean {
        val oldCloud = getCloud(moveList[0].cloudData)
        val newCloud = getCloud(destinationCloudData)

        if (oldCloud == null && newCloud == null)
            return false
        else if (oldCloud != null && newCloud == null) {
            // move from cloud to device
            oldCloud.move(moveList, destinationPath, cloudActionHelper)
            return true
        } else if (oldCloud == null && newCloud != null) {
            // move from device to cloud
            newCloud.move(moveList, destinationCloudData, cloudActionHelper)
            return true
        } else if (oldCloud != null && newCloud != null && newCloud != oldCloud) {
            // move from one cloud to another cloud
            moveBetweenClouds(oldCloud, newCloud, moveList, destinationCloudData, cloudActionHelper)
            return true
        } else if (oldCloud != null && newCloud == oldCloud) {
            // move inside cloud
            oldCloud.move(moveList, destinationCloudData, cloudActionHelper)
            return true
        } else
            return false


    }

    /**
     * Substring match with the oneDrive marker checked first, so text holding both markers
     * resolves to oneDrive. Text with neither gives null, which copy and move treat as the device
     * side.
     */
    override fun getCloud(cloudData: String): Cloud? {
        if (cloudData.contains("oneDriveRootDirectory"))
            return oneDrive
        else if (cloudData.contains("dropBoxRootDirectory"))
            return dropBox

        return null
    }

}
