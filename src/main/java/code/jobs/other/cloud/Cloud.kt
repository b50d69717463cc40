/*
 * Declares the operations each cloud storage backend offers. None of them returns a value, so
 * outcomes arrive later through the CloudView, CloudActionHelper or CloudCallBack passed in.
 * CloudHelperImpl picks an implementation by cloudData and chains download on one backend with
 * downloadFiles on another to carry files between clouds.
 */
package code.jobs.other.cloud

import code.data.FileItem

interface Cloud {
     fun loadRoot(
         cloudView: CloudView?
     )

     fun filesList(
             folderItem: FileItem,
             cloudView: CloudView? = null
     )


     fun createDirectory(name: String,
                         cloudData: String, cloudActionHelper: CloudActionHelper?)


     fun upload(filesToSend: List<FileItem>,
                cloudActionHelper: CloudActionHelper)


     fun rename(
             fileItem: FileItem,
             newName: String,
             cloudActionHelper: CloudActionHelper
     )

     /**
      * CloudHelperImpl calls this on the target cloud with files already fetched into a local temp
      * folder, to place them at loadTo.
      */
     fun downloadFiles(loadList: List<FileItem>,
                       loadTo: String,
                       callBack: CloudCallBack)


     fun delete(deleteList: List<FileItem>,
                 callBack: CloudCallBack)


     fun download(loadList: List<FileItem>,
                  loadTo: String,
                  callBack: CloudCallBack,
                  cloudActionHelper: CloudActionHelper? = null)


     fun copy(
             copyList: List<FileItem>,
             newPlace: String,
             cloudActionHelper: CloudActionHelper
     )

     fun move(
             moveList: List<FileItem>,
             newPlace: String,
             cloudActionHelper: CloudActionHelper
     )

}
