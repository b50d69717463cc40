// Stand-in for Google Play services' IOUtils (play-services-basement): reads a stream to its end.
package com.google.android.gms.common.util

import java.io.InputStream

object IOUtils {
    @JvmStatic
    fun toByteArray(inputStream: InputStream): ByteArray = inputStream.readBytes()
}
