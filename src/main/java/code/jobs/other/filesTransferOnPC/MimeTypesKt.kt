/*
 * Extension-to-Content-Type table; WebServer serves any GET whose extension appears here from the
 * app's assets, with the matching type.
 */
@file:JvmName("MimeTypesKt")

package code.jobs.other.filesTransferOnPC

val mimeTypes: HashMap<String, String> = hashMapOf(
        "html" to "text/html",
        "js" to "text/javascript",
        "css" to "text/css",
        "png" to "image/png",
        "ico" to "image/x-icon",
        "woff" to "font/woff",
        "woff2" to "font/woff2",
        "ttf" to "application/x-font-ttf",
        "json" to "application/json",
        "txt" to "text/plain"
)
