package code.data

/** Model of video data */
data class Video constructor(
    val path: String,
    val addedDate: Long,
    val modifiedDate: Long,
    val size: Long
)
