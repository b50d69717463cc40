/*
 * Describes a stored file entry by ids, name, path, timestamps, size and permissions. Its default
 * methods build the adapter wrappers from toFileItem, and getFullName joins path and name.
 */
package code.data.database.file

import code.data.FileItem
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper

interface BaseFile {

    var id: Long
    var parentId: Long
    var name: String
    var path: String
    var dateSync: Long
    var dateAdded: Long
    var dateChanged: Long
    var size: Long
    var permissions: Int

    fun isFile(): Boolean

    fun toFileItem(): FileItem

    fun toFileItemWrapper() = FileItemWrapper(toFileItem())

    fun toFileItemInfo() = FileItemInfo(toFileItemWrapper())

    fun getFullName() = "$path/$name"
}
