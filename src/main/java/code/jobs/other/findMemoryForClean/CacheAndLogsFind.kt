/*
 * Finds the subfolders of one app's package folder whose names mark them as log, cache, trash or
 * temp storage, so that TrashFind can size and group them. collectTrashPaths starts a recursive
 * walk at the package folder. Below the root, the first matching folder on a branch is returned
 * whole and is not searched further.
 */
package code.jobs.other.findMemoryForClean

import code.utils.tools.Tools
import java.io.File

class CacheAndLogsFind : TrashFind() {
    private fun findRecursive(fileOrDirectory: File, isRoot: Boolean): List<String> {
        try {
            // Plain files are never reported, so every returned path is a folder.
            if (!fileOrDirectory.isDirectory) return emptyList()
            // Folders below the package folder are checked by their own name.
            if (!isRoot && (fileOrDirectory.name.contains("log", true)
                || fileOrDirectory.name.contains("cache", true)
                || fileOrDirectory.name.contains("trash", true)
                || fileOrDirectory.name.contains("temp", true))
            ) {
                return arrayListOf(fileOrDirectory.absolutePath)
            }
            val list: ArrayList<String> = ArrayList()
            // listFiles gives null when the folder cannot be read, and that level then contributes
            // an empty list.
            fileOrDirectory.listFiles()?.let {
                for (file in it) {
                    if (isRoot) {
                        // At the root only, children whose name contains "files" in any case, such
                        // as "files" or "myFiles", are skipped along with their whole subtree. A
                        // null child or name is also skipped by the continue.
                        if (file?.name?.contains("files", true) ?: continue) continue
                    }
                    val item = findRecursive(file, false)
                    if (item.isNotEmpty()) {
                        list.addAll(item)
                    }
                }
            }
            return list
        } catch (e: Throwable) {
            // Each level catches its own errors, so a failure deep in one branch loses only that
            // branch.
            Tools.logCrash2(getTagName(), "ERROR!!! findRecursive()", e)
        }
        return emptyList()
    }

    override fun collectTrashPaths(filePath: String): List<String> {
        val result: ArrayList<String> = ArrayList()
        val rootFile = File(filePath)
        // A path that is not a folder gives an empty list.
        if (rootFile.isDirectory) {
            val list = findRecursive(rootFile, true)
            if (list.isNotEmpty()) {
                result.addAll(list)
            }
        }
        return result
    }
}
