package code.data

/** Model of music data */
data class Music(
    val path: String,
    val addedDate: Long,
    val modifiedDate: Long,
    val size: Long
)
