package code.jobs.other.cloud.dropBox

import android.webkit.MimeTypeMap
import code.utils.tools.Tools
import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.files.Metadata
import com.dropbox.core.v2.files.PhotoMetadata
import com.dropbox.core.v2.files.VideoMetadata

class DropBoxHelper {

    companion object {
        private val TAG = DropBoxHelper::class.java.simpleName

        fun clearCloudData2(cloudData: String): String {
            return try {
                cloudData.replace("dropBoxRootDirectory/", "")
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable(TAG, "error clearCloudData($cloudData)", e)
                ""
            }
        }

        fun createFolder(client: DbxClientV2, path: String): Boolean {
            return try {
                client.a().d(path)
                true
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable(TAG, "error createFolder", e)
                false
            }
        }

        // Folders get the given default; files are 1 (photo), 0 (video), 5 (audio) or 6 (anything else)
        fun getMediaType(metaData: Metadata, defaultFolder: Int): Int {
            if (metaData is FolderMetadata) {
                return defaultFolder
            }
            if (metaData is FileMetadata) {
                val file = metaData
                val medaiInfo = file.f()
                medaiInfo?.let {
                    val ii = it.b()
                    if (ii is PhotoMetadata) {
                        return 1
                    } else if (ii is VideoMetadata) {
                        return 0
                    }
                } ?: run {
                    val filenameForCheckType = file.name
                    val ext = filenameForCheckType.substring(filenameForCheckType.lastIndexOf(".") + 1)
                    val mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                    if (mimeType?.startsWith("audio") == true) {
                        return 5
                    }
                }
            }
            return 6
        }

        @Throws(DbxException::class)
        fun loadFiles(client: DbxClientV2, path: String): List<Metadata> {
            val items = mutableListOf<Metadata>()
            try {
                var listFolderResult: ListFolderResult? = client.a().l(path).b(true).a()
                // Keep fetching pages until the listing reports no more entries
                while (true) {
                    (listFolderResult?.b() ?: listOf()).forEach {
                        Tools.logDebug(TAG, it.c())
                    }
                    items.addAll(listFolderResult?.b() ?: listOf())
                    if (listFolderResult?.c() == false) {
                        break
                    }
                    listFolderResult = client.a().n(listFolderResult?.a())
                }
            } catch (e: Throwable) {
                Tools.logCrash2(TAG, "!ERROR DropBoxLoadFilesTask process($path)", e)
                throw e
            }
            return items
        }

    }

}
