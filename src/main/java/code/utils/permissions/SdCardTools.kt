/*
 * Finds the removable SD card root, saves it in preferences, and checks whether writing under it
 * needs a persisted tree URI grant. findSdCardRoot tries the device's volume paths first, then a
 * fixed path, then the first volume, and finally a scan of /storage. needPermission combines the
 * SD card path prefix test with hasProperStoredTreeUri. That check also removes a stored URI that
 * no longer appears among the app's persisted permissions.
 */
package code.utils.permissions

import android.content.Context
import code.SuperCleanerApp
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.getNonSdCardRoots
import code.utils.WorkWithInternalStorageAndSdCard.getOtgTreeUri
import code.utils.WorkWithInternalStorageAndSdCard.setOtgTreeUri
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getAppFolderName
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getStorageVolumePaths
import code.utils.WorkWithInternalStorageAndSdCard.extensions.saveSdCardPath
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import java.io.File
import java.util.Locale

class SdCardTools {
    companion object Static : ITagImpl {

        fun findSdCardRoot(ctx: Context): String {
            // Drops any volume whose path, without its trailing slash, equals the app folder name.
            val roots: MutableList<String> = ctx.getStorageVolumePaths()
                .filter { it.trimEnd('/') != ctx.getAppFolderName() }
                .toMutableList()

            // Picks the first volume whose lowercased, slash-trimmed path is not in the
            // non-SD-card list.
            var target = roots.firstOrNull {
                !(getNonSdCardRoots().contains(
                    it.lowercase(Locale.ROOT).trimEnd('/')
                ))
            } ?: ""
            // A target of "/" trims to nothing, so it falls back the same way as no match.
            if (target.trimEnd('/').isEmpty()) {
                val file = File("/storage/sdcard1")
                if (file.exists()) {
                    // This early return skips saveSdCardPath, so this path is not stored.
                    return file.absolutePath
                }
                // The first volume is taken even if it is one of the non-SD-card roots.
                target = roots.firstOrNull() ?: ""
            }
            if (target.isEmpty()) {
                // volume folders named like "ABCD-1234"
                val es = "^[A-Za-z0-9]{4}-[A-Za-z0-9]{4}$".toRegex(RegexOption.DOT_MATCHES_ALL)
                // listFiles may return null, and any error is ignored. The scan does not stop at a
                // match, so the last matching folder wins.
                try {
                    File("/storage").listFiles()?.forEach {
                        if (es.matches(it.name)) target = "/storage/${it.name}"
                    }
                } catch (e: Exception) {
                    //ignore
                }
            }

            // For example, "/storage/ABCD-1234/" is saved and returned as "/storage/ABCD-1234".
            target = target.trimEnd('/')
            ctx.saveSdCardPath(target)
            return target
        }

        /**
         * Returns the companion itself.
         */
        val helper get() = this

        /** Whether writing at [path] needs the SD card's tree access, which is not granted yet. */
        fun needPermission(path: String): Boolean = isPathOnSdCard(path) && !hasProperStoredTreeUri(false)

        fun getSdCardPath(): String {
            // The default argument is evaluated before the lookup, so findSdCardRoot runs and
            // saves the path again on every call.
            return PermissionTools.getStringPref("PREFS_SD_CARD_PATH", findSdCardRoot(Res.getAppContext())) ?: ""
        }

        /**
         * When the SD card path is empty, no path counts as being on the SD card.
         */
        fun isPathOnSdCard(path: String): Boolean {
            return getSdCardPath().isNotEmpty() && path.startsWith(getSdCardPath())
        }

        fun getTreeUri(): String {
            return PermissionTools.getStringPref(
                "PREFS_TREE_URI",
                ""
            ) ?: ""
        }

        fun setTreeUri(uri: String) {
            PermissionTools.putStringPref("PREFS_TREE_URI", uri)
        }

        /**
         * Compares the stored OTG or SD tree URI string with the app's persisted URI permissions.
         * A URI that is not found is wiped, so later calls read the cleared value.
         */
        fun hasProperStoredTreeUri(isOTG: Boolean): Boolean {
            Tools.logDebug(TAG, "hasProperStoredTreeUri()")
            val currentUri = if (isOTG) getOtgTreeUri() else getTreeUri()
            val hasUri = SuperCleanerApp.appContext.run {
                contentResolver.persistedUriPermissions.any { it.uri.toString() == currentUri }
            }
            if (!hasUri) {
                if (isOTG) setOtgTreeUri("") else setTreeUri("")
            }
            return hasUri
        }
    }
}
