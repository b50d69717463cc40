/*
 * Sets Glide's app-wide defaults: prefer RGB_565 decoding, bound the in-memory cache, and reduce
 * logging to errors.
 */
package code.di

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class SuperCleanerGlideModule: AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)

        builder.setDefaultRequestOptions(
            RequestOptions().format(DecodeFormat.PREFER_RGB_565)
        )
        // The cap is 10 × 1024 × 1024 = 10,485,760 bytes. Least recently used entries are evicted
        // once this limit is exceeded.
        builder.setMemoryCache(LruResourceCache(10L * 1024 * 1024))
        // 6 = android.util.Log.ERROR
        builder.setLogLevel(6)
    }

}
