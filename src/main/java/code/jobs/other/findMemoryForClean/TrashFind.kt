/*
 * Scans the app folders under Android/data on external storage and reports, per app, the trash
 * folders a subclass finds and their total size. startFind takes the folders it is given or lists
 * Android/data, then passes them to buildProcessInfos. That method calls the abstract
 * collectTrashPaths for each package folder, measures each returned path, and merges them into one
 * ProcessInfo per app name. Subclasses supply only collectTrashPaths.
 */
package code.jobs.other.findMemoryForClean

import android.content.pm.PackageManager
import android.os.Environment
import code.data.ProcessInfo
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.Tools
import java.io.File

abstract class TrashFind {
    /**
     * This is the simple name of TrashFind itself, not of the subclass, so every subclass logs
     * under the same tag.
     */
    private val tag = TrashFind::class.java.simpleName

    private fun getAndroidDataPath(): String =
        Environment.getExternalStorageDirectory().path + "/Android/data"

    private fun buildProcessInfos(list: Array<File>?): List<ProcessInfo> {
        if (list == null) return emptyList()
        val manager: PackageManager = Res.getPackageManager()
        val resultList: ArrayList<ProcessInfo> = ArrayList()
        list.forEach { pkgFile: File ->
            if (pkgFile.isDirectory) {
                val trashPaths = collectTrashPaths(pkgFile.absolutePath)
                if (trashPaths.isNotEmpty()) {
                    trashPaths.forEach { path ->
                        val size = FileTools.calculateDirectorySize(File(path))
                        // Paths whose measured size is not above zero are dropped and add no
                        // entry.
                        if (size > 0L) {
                            val appName = FileTools.getApkName(manager, pkgFile.name)
                            // Entries are matched by app name, not by package. Two packages that
                            // resolve to the same name share one entry, which keeps the first
                            // package's name.
                            val info = resultList.firstOrNull { it.appName == appName }
                            if (info == null) {
                                resultList.add(
                                    ProcessInfo(
                                        appName = appName,
                                        appPackage = pkgFile.name,
                                        size = size,
                                        pathList = arrayListOf(path)
                                    )
                                )
                            } else {
                                // The existing entry is updated in place. For example, paths of 10
                                // and 5 bytes give one entry of 15 bytes with two paths.
                                info.pathList.add(path)
                                info.size += size
                            }
                        }
                    }
                }
            }
        }
        return resultList
    }

    /**
     * Receives the absolute path of one package folder. An empty result means that package adds
     * nothing.
     */
    abstract fun collectTrashPaths(filePath: String): List<String>

    private fun listAndroidDataFiles(): Array<File>? {
        val androidDataFile = File(getAndroidDataPath())
        // Gives null when Android/data is absent or cannot be listed, and buildProcessInfos then
        // returns an empty list.
        return if (androidDataFile.exists()) {
            androidDataFile.listFiles()
        } else null
    }

    fun getTagName(): String = tag

    fun startFind(checkList: Array<File>?): List<ProcessInfo> {
        Tools.logDebug(tag, "startFind()")
        var list = checkList
        // An empty array counts like null, so all of Android/data is scanned.
        if (list.isNullOrEmpty()) {
            list = listAndroidDataFiles()
        }
        return buildProcessInfos(list)
    }
}
