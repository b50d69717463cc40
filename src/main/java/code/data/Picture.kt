/*
 * Immutable record of one image file's path, bucket, timestamps and size.
 */
package code.data

data class Picture(val path: String,
                   val bucketName: String,
                   val addedDate: Long,
                   val modifiedDate: Long,
                   val size: Long)
