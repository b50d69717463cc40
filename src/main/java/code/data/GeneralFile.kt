/*
 * Holds either a java.io.File or a storage-framework DocumentFile as one record of name, path,
 * parent, timestamp, permissions, size and Uri, so callers can treat both alike. The companion
 * factories fill it from each source and keep the source object in file or documentFile.
 */
package code.data

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File

data class GeneralFile(
  val name: String,
  val path: String,
  val parent: String,
  val lastModified: Long,
  val canRead: Boolean,
  val canWrite: Boolean,
  val isDirectory: Boolean,
  val length: Long,
  val uri: Uri,
  var documentFile: DocumentFile? = null,
  var file: File? = null
) {

  companion object {
    /**
     * A given path overrides file.path, and parent falls back to empty when the file has none.
     */
    fun makeGeneralFileFromFile(file: File, path: String? = null): GeneralFile {
      return GeneralFile(
        name = file.name,
        path = (path ?: file.path),
        parent = file.parent ?: "",
        lastModified = file.lastModified(),
        canRead = file.canRead(),
        canWrite = file.canWrite(),
        isDirectory = file.isDirectory,
        length = file.length(),
        uri = Uri.fromFile(file),
        file = file
      )
    }

    /**
     * The given path becomes parent, and path is that plus a slash and the name, so "/x" and
     * "a.txt" give "/x/a.txt".
     */
    fun makeGeneralFileFromDocumentFile(file: DocumentFile, path: String): GeneralFile {
      return GeneralFile(
        name = file.name ?: "",
        path = "$path/${file.name}",
        parent = path,
        lastModified = file.lastModified(),
        canRead = file.canRead(),
        canWrite = file.canWrite(),
        isDirectory = file.isDirectory,
        length = file.length(),
        uri = file.uri,
        documentFile = file
      )
    }
  }

}
