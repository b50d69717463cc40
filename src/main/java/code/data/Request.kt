package code.data

/**
 * File manager request posted by the web page of the PC transfer as JSON in "postData". Mapped by
 * Gson: fields the action doesn't use stay at their defaults.
 */
data class Request(
        val action: String = "",
        val path: String = "",
        val item: String = "",
        val newItemPath: String = "",
        val items: List<String> = emptyList(),
        val newPath: String = "",
        val singleFilename: String? = null,
        val destination: String = "",
        val compressedFilename: String = "",
        val folderName: String = ""
)
