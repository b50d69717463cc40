/*
 * Wraps the Dropbox API v2 calls that the cloud jobs use. The companion object builds the HTTP
 * requestor, checks for folders and creates them, pages through folder listings with media info,
 * and maps each listed entry to a numeric media type. Every function is stateless and takes its
 * DbxClientV2 from the caller. isDirectory falls back to createFolder when the path is missing.
 * loadFiles logs and rethrows failures, while the other helpers log and return a fallback value.
 */
package code.jobs.other.cloud.dropBox

import android.webkit.MimeTypeMap
import code.utils.tools.Tools
import com.dropbox.core.DbxException
import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.OkHttp3Requestor
import com.dropbox.core.http.StandardHttpRequestor
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.GetMetadataErrorException
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.files.Metadata
import com.dropbox.core.v2.files.PhotoMetadata
import com.dropbox.core.v2.files.VideoMetadata
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class DropBoxHelper {

    companion object {
        private val TAG = DropBoxHelper::class.java.simpleName
        /**
         * System property read by httpRequestor; when it is unset or not a usable URL, the SDK's
         * standard requestor is used.
         */
        const val API_URL_PROPERTY = "app.dropbox.api_url"

        /**
         * Requests go to Dropbox, or to the server the "app.dropbox.api_url" setting names (runs
         * and tests point it at the stand-in on 127.0.0.1).
         */
        fun httpRequestor(): HttpRequestor {
            // toHttpUrlOrNull gives null for a malformed or non-http(s) value, so a bad setting
            // falls back to the default requestor instead of failing.
            val url = System.getProperty(API_URL_PROPERTY)?.toHttpUrlOrNull() ?: return StandardHttpRequestor.INSTANCE
            return OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClientBuilder().addInterceptor { chain ->
                val request = chain.request()
                // Only scheme, host and port are replaced, so a request keeps its path and query;
                // for example /2/files/list_folder stays /2/files/list_folder on the configured
                // server. HttpUrl.port gives the scheme's default port when the property names
                // none.
                chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme(url.scheme).host(url.host).port(url.port).build()).build())
            }.build())
        }

        /**
         * Removes every occurrence of "dropBoxRootDirectory/", wherever it is, so
         * "dropBoxRootDirectory/Photos/a.jpg" becomes "Photos/a.jpg"; on an exception it logs and
         * returns an empty string.
         */
        fun clearCloudData(cloudData: String): String {
            return try {
                cloudData.replace("dropBoxRootDirectory/", "")
            } catch (e: Throwable) {
                Tools.logErrorWithThrowable(TAG, "error clearCloudData($cloudData)", e)
                ""
            }
        }

        /**
         * True when path is a folder on Dropbox; a folder not there yet is created first.
         */
        fun isDirectory(client: DbxClientV2, path: String): Boolean {
            return try {
                // An existing entry that is not a folder gives false, and nothing is created.
                client.files().getMetadata(path) is FolderMetadata
            } catch (e: GetMetadataErrorException) {
                // Only a path-not-found lookup error leads to creation, and the result is then
                // what createFolder reports; other metadata errors short-circuit to false.
                e.errorValue.isPath && e.errorValue.pathValue.isNotFound && createFolder(client, path)
            } catch (e: Throwable) {
                // Network, auth and other failures are logged and also reported as false, so
                // callers cannot tell them from "not a folder".
                Tools.logErrorWithThrowable(TAG, "error isDirectory", e)
                false
            }
        }

        /**
         * Any failure, including a folder that already exists, is logged and returns false.
         */
        fun createFolder(client: DbxClientV2, path: String): Boolean {
            return try {
                client.files().createFolderV2(path)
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
                // mediaInfo is only filled when the listing asked for it, as loadFiles does with
                // withIncludeMediaInfo(true).
                val medaiInfo = file.mediaInfo
                medaiInfo?.let {
                    // When media info exists but is neither photo nor video, the let block
                    // evaluates to Unit, not null, so the run branch's audio check is skipped and
                    // the result is 6.
                    val ii = it.metadataValue
                    if (ii is PhotoMetadata) {
                        return 1
                    } else if (ii is VideoMetadata) {
                        return 0
                    }
                } ?: run {
                    val filenameForCheckType = file.name
                    // lastIndexOf gives -1 when there is no dot, so the whole name becomes the
                    // extension; "song.mp3" gives "mp3".
                    val ext = filenameForCheckType.substring(filenameForCheckType.lastIndexOf(".") + 1)
                    // Android's MimeTypeMap returns null for unknown extensions, which falls
                    // through to 6.
                    val mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                    if (mimeType?.startsWith("audio") == true) {
                        return 5
                    }
                }
            }
            // Also reached for metadata that is neither a folder nor a file.
            return 6
        }

        /**
         * Returns every entry directly in path, in page order, across all cursor pages; failures
         * are logged and rethrown so the caller sees the DbxException.
         */
        @Throws(DbxException::class)
        fun loadFiles(client: DbxClientV2, path: String): List<Metadata> {
            val items = mutableListOf<Metadata>()
            try {
                // Media info is requested so that getMediaType can tell photos and videos apart
                // without checking extensions.
                var listFolderResult: ListFolderResult? = client.files().listFolderBuilder(path).withIncludeMediaInfo(true).start()
                // Keep fetching pages until the listing reports no more entries
                while (true) {
                    (listFolderResult?.entries ?: listOf()).forEach {
                        Tools.logDebug(TAG, it.pathDisplay)
                    }
                    items.addAll(listFolderResult?.entries ?: listOf())
                    if (listFolderResult?.hasMore == false) {
                        break
                    }
                    // The next page can only be fetched with the cursor of the page just added.
                    listFolderResult = client.files().listFolderContinue(listFolderResult?.cursor)
                }
            } catch (e: Throwable) {
                Tools.logCrash2(TAG, "!ERROR DropBoxLoadFilesTask process($path)", e)
                throw e
            }
            return items
        }

    }

}
