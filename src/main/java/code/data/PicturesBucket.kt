/*
 * Groups pictures under one path and name; lastCreatedDate defaults to zero.
 */
package code.data

import java.util.ArrayList

data class PicturesBucket(val path: String,
                          val name: String,
                          val type: StorageType,
                          val list: ArrayList<Picture>,
                          var lastCreatedDate: Long = 0L)
