/*
 * Optional hooks for device-side file work and for reporting outcomes; each has an empty default
 * body, so implementers override only what they use.
 */
package code.jobs.other.cloud

import code.data.FileItem

interface CloudActionHelper {

     fun createDirectoryOnDevice(path: String, showResults: Boolean = true) {}

     fun onFinished(success: Boolean) {}

     fun deleteOnDevice(deleteList: ArrayList<FileItem>, cloudCallBack: CloudCallBack? = null){}

     fun shareLinks(linksToShare: List<Pair<String, String>>) {}

     fun onResult(success: Boolean, name: String) {}

}
