/*
 * Lists, through the storage tree the user granted, the package folders that hold a non-empty
 * "cache" subfolder, and builds one ProcessInfo per such package. The root is read once at
 * construction from the first persisted URI permission. startFind either takes the documents it is
 * given or lists the root's children, then passes them to buildProcessInfoList. Sizes are not
 * measured here: each entry carries -1 and a single path relative to the package folder.
 */
package code.jobs.other.findMemoryForClean

import android.content.pm.PackageManager
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import code.data.ProcessInfo
import code.utils.Res
import code.utils.interfaces.ITagImpl
import code.utils.tools.FileTools
import code.utils.tools.Tools

class CacheAndLogsFindAndroid11 : ITagImpl {
    private val rootUri: Uri?

    init {
        // Only the first persisted URI grant is used; with none, rootUri stays null and startFind
        // returns an empty list.
        rootUri = Res.getAppContext()
            .contentResolver
            .persistedUriPermissions
            .firstOrNull()
            ?.uri
    }

    private fun listRootDocuments(): Array<DocumentFile>? {
        if (rootUri == null) return null
        val rootDocFile = DocumentFile.fromTreeUri(Res.getAppContext(), rootUri)
        // fromTreeUri may return null. A null or missing root gives null, and startFind then
        // returns an empty list.
        if (rootDocFile?.exists() != true) return null
        return rootDocFile.listFiles()
    }

    private fun buildProcessInfoList(list: Array<DocumentFile>): List<ProcessInfo> {
        Tools.logDebug(TAG, "checkDocumentFileList(list: ${list.size})")
        val manager: PackageManager = Res.getAppContext().packageManager
        val result: ArrayList<ProcessInfo> = ArrayList()
        list.forEach { packageDocFile: DocumentFile ->
            val file = packageDocFile.findFile("cache") ?: return@forEach
            // Each check is a provider query. Packages whose cache folder is empty are left out.
            if (file.listFiles().isNotEmpty()) {
                val pkgName = packageDocFile.name.orEmpty()
                // Path relative to the package folder; the whole segment is kept when the prefix is missing
                val path = file.uri.lastPathSegment.orEmpty().let {
                    val prefix = "primary:Android/data/$pkgName/"
                    // For example, the segment "primary:Android/data/com.example.app/cache" with
                    // the package "com.example.app" gives "cache".
                    it.substringAfter(prefix)
                }
                // A size of -1 marks the size as unknown. Nothing in this class fills it in.
                result += ProcessInfo(
                    appPackage = pkgName,
                    appName = FileTools.getApkName(manager, pkgName),
                    size = -1L,
                    pathList = arrayListOf(path)
                )
            }
        }
        return result
    }


    fun startFind(checkList: Array<DocumentFile>? = null): List<ProcessInfo> {
        Tools.logDebug(TAG, "startFind(checkList: ${checkList?.size})")
        // With no grant, a given checkList is ignored as well.
        if (rootUri == null) return emptyList()
        var list = checkList
        // An empty array is handled like null, so the root is listed instead.
        if (list.isNullOrEmpty()) {
            list = listRootDocuments()
        }
        return list?.let { buildProcessInfoList(it) } ?: emptyList()
    }
}
