/*
 * Prefetches the image files referenced by a server-driven layout, with memory caching turned off.
 * It reads the layout's "assets" variable, keeps each asset's "value" string that ends in an image
 * extension, and starts one request per URL on the supplied image loader. The coroutine then waits
 * for all of those requests to finish.
 */
package com.telriro.premiumhelper.serverdriven.loading

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.decode.BlackholeDecoder
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.ImageResult
import com.evritec.composeremote.component.LayoutWithVariables
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

class ImageCacher(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val imageLoader: ImageLoader = SingletonImageLoader.get(context)
) {

    /**
     * Runs on the injected dispatcher and returns one result per matched URL, in asset iteration
     * order.
     */
    suspend fun fetchAndCacheImages(layout: LayoutWithVariables): List<ImageResult> {
        return withContext(dispatcher) {
            val variables = layout.variables
            // If "assets" is missing or is not a map, no requests are made and the result is
            // empty.
            val assetsObject = variables["assets"] as? Map<*, *> ?: return@withContext emptyList()

            // An asset that is not a map, or that has no "value", contributes nothing.
            val imageUrls = assetsObject.values.mapNotNull { assetVal ->
                val assetMap = assetVal as? Map<*, *> ?: return@mapNotNull null
                val value = assetMap["value"] as String? ?: return@mapNotNull null

                when {
                    // The suffix match is case-sensitive and has no dot, so "a.PNG" is skipped,
                    // while "a.png" and "xpng" are both kept.
                    value.endsWith("jpg") ||
                            value.endsWith("png") ||
                            value.endsWith("jpeg") ||
                            value.endsWith("svg")
                    -> value

                    else -> null
                }
            }

            // Images are only fetched into the cache, never decoded.
            imageUrls.map { url ->
                imageLoader.enqueue(
                    ImageRequest.Builder(context)
                        .data(url)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .decoderFactory(BlackholeDecoder.Factory())
                        .build()
                ).job
            }.awaitAll()
        }
    }
}
