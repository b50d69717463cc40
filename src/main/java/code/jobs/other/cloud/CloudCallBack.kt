/*
 * Listener for list operations, receiving either the items that succeeded or an error message.
 */
package code.jobs.other.cloud

import code.data.FileItem

interface CloudCallBack{
     fun onSuccess(successList: List<FileItem>)

     fun onError(eMessage: String?)
}
