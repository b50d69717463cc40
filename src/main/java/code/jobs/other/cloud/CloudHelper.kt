/*
 * Routes file operations to the Cloud backend chosen from a cloudData string. Most methods return
 * Boolean, which in CloudHelperImpl tells only whether a backend was found and the call handed on.
 * The operation's real outcome arrives later through the CloudActionHelper, CloudCallBack or
 * CloudView passed in.
 */
package code.jobs.other.cloud

import code.data.FileItem

interface CloudHelper {
    fun getCloud(cloudData: String): Cloud?

    fun download(
            fileItem: FileItem,
            callBack: CloudCallBack
    )

    fun copy(
            copyList: List<FileItem>,
            destinationPath: String,
            destinationCloudData: String,
            cloudActionHelper: CloudActionHelper
    ): Boolean

    fun move(
            moveList: List<FileItem>,
            destinationPath: String,
            destinationCloudData: String,
            cloudActionHelper: CloudActionHelper
    ): Boolean

    fun rename(fileItem: FileItem,
               newName: String,
               cloudActionHelper: CloudActionHelper
    ): Boolean

    fun filesList(fileItem: FileItem,
                  cloudView: CloudView?
    ): Boolean

    fun createDirectory(name: String,
                        cloudData: String,
                        cloudActionHelper: CloudActionHelper
    ): Boolean

    fun upload(filesToSend: List<FileItem>,
               cloudActionHelper: CloudActionHelper
    ): Boolean

    fun delete(deleteList: List<FileItem>,
               cloudActionHelper: CloudActionHelper
    ): Boolean
}
