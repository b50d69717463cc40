/*
 * Loads images into ImageViews through Glide, and renders drawables and views into bitmaps. String
 * paths that StorageTools flags as needing DocumentFile access take an RxJava detour: the path is
 * resolved to a content Uri on the IO scheduler, and the request is attached to the view on the
 * main thread. The synchronous loaders block on Glide's future, so they belong on a background
 * thread. Most bitmap helpers log failures and return null; loadBitmapBlocking instead lets its
 * exceptions reach the caller.
 */
package code.utils.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.documentfile.provider.DocumentFile

import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ExecutionException

fun loadResId(context: Context, url: Int?, view: ImageView, options: RequestOptions) {
    Glide.with(context).asBitmap().load(url).apply(options).into(view)
}

fun loadAny(context: Context, url: Any?, view: ImageView, options: RequestOptions) {
    // Only String models are checked. Uri, Int or File models go straight to Glide, and the cast
    // below cannot fail because need is true only for a String.
    val need = url is String && StorageTools.isNeedToUseDocumentFile(url)
    if (need) {
        loadAsync(context, url as String, view, options)
    } else {
        Glide.with(context).load(url).apply(options).into(view)
    }
}

fun loadUrl(context: Context, url: String, view: ImageView, options: RequestOptions) {
    if (StorageTools.isNeedToUseDocumentFile(url)) {
        loadAsync(context, url, view, options)
    } else {

        // Unlike the direct branch of loadAny, this decodes with asBitmap, so an animated source
        // shows a single frame.
        Glide.with(context).asBitmap().load(url).apply(options).into(view)
    }
}

private fun loadAsync(
    context: Context,
    url: String,
    view: ImageView,
    options: RequestOptions
) {
    // The DocumentFile lookup runs on the IO scheduler. into(view) must touch the view, so
    // observeOn switches to the main thread before subscribe.
    CompositeDisposable().add(
        Observable.just(url)
            .subscribeOn(Schedulers.io())
            .map { urlStr ->
                val documentFile: DocumentFile? = context.getDocumentFile(urlStr)
                // When no DocumentFile is found, the raw string is kept, so Glide still attempts
                // the original path.
                return@map documentFile?.uri ?: urlStr
            }
            .map { urlFinal ->
                return@map Glide
                    .with(context)
                    .load(urlFinal)
                    .apply(options)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { requestBuilder -> requestBuilder.into(view) }
    )
}

fun loadWithListener(
    ctx: Context,
    url: String?,
    view: ImageView,
    requestListener: RequestListener<Drawable?>
) {
    // The listener receives Drawable results. Per the RequestListener contract, returning true
    // from it stops Glide from setting the resource on the view.
    Glide.with(ctx)
            .load(url)
            .apply(RequestOptions().priority(Priority.HIGH))
            .listener(requestListener)
            .into(view)
}

/**
 * get() blocks, and Glide rejects it on the main thread; that error lands in the catch and yields
 * null. The centerCrop over 90x51 scales a 1920x1080 source by max(90/1920, 51/1080) to about
 * 91x51, then crops it to 90x51.
 */
fun loadBitmap(context: Context, path: String): Bitmap? {
    return try {
        Glide.with(context)
                .asBitmap()
                .load(path)
                .apply(
                        RequestOptions()
                                .centerCrop()
                                .override(90, 51)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .priority(Priority.HIGH)
                )
                .submit()
                .get()
    } catch (e: Throwable) {
        Tools.logCrash("ImageTools", "ERROR: ", e)
        null
    }

}

/**
 * A drawable with no intrinsic size reports -1 (ColorDrawable does this), so createBitmap throws;
 * the catch then returns null.
 */
fun bitmapFromResource(context: Context = Res.getContext(), resId: Int): Bitmap? {
    try {
        val drawable: Drawable = context.resources.getDrawable(resId)
        val canvas = Canvas()
        val bitmap: Bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        canvas.setBitmap(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    } catch (e: Throwable) {
        Tools.logCrash("ImageTools", "ERROR!!! getBitmapByResId($resId)", e)
    }
    return null
}

/**
 * AppCompatResources inflates vector drawables on older APIs, and wrapping lets setTint work
 * through DrawableCompat. A null drawable falls through to null.
 */
fun tintedBitmapFromResource(context: Context, resId: Int, @ColorInt tintColor: Int): Bitmap? {
    try {
        val dr = AppCompatResources.getDrawable(context, resId)
        if (dr != null) {
            val wrapped = DrawableCompat.wrap(dr)
            DrawableCompat.setTint(wrapped, tintColor)
            val canvas = Canvas()
            val bitmap: Bitmap = Bitmap.createBitmap(
                wrapped.intrinsicWidth, wrapped.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            canvas.setBitmap(bitmap)
            wrapped.setBounds(0, 0, wrapped.intrinsicWidth, wrapped.intrinsicHeight)
            wrapped.draw(canvas)
            return bitmap
        }

    } catch (e: Throwable) {
        Tools.logCrash("ImageTools", "ERROR!!! getBitmapByResId($resId)", e)
    }
    return null
}

fun loadUriBitmap(
    context: Context,
    url: Uri,
    view: ImageView,
    options: RequestOptions,
    requestListener: RequestListener<Bitmap>?
) {
    val reqBuilder = Glide.with(context).asBitmap().load(url).apply(options)
    if (requestListener != null) {
        // With a listener, the configured builder is submitted as a separate request with no
        // target, and into(view) below starts another load for the view.
        reqBuilder.listener(requestListener).submit()
    }
    reqBuilder.into(view)
}

@Throws(InterruptedException::class, ExecutionException::class)
fun loadBitmapBlocking(context: Context, path: String): Bitmap {
    return Glide.with(context)
            .asBitmap()
            .load(path)
            .apply(
                    RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .priority(Priority.HIGH)
            )
            .submit()
            .get()
}

fun bitmapFromView(v: View, customHeight: Int): Bitmap? {
    try {
        Tools.log("Images", "width=${v.width}; height=${v.layoutParams.height}; top=${v.top}; bottom=${v.bottom}")
        // A customHeight of 0 means the view's own height. Otherwise, a 1080-wide view with
        // customHeight 3000 gives a 1080x3000 bitmap. An unmeasured view with width 0 makes
        // createBitmap throw, and null is returned.
        val bitmap = if (customHeight == 0) Bitmap.createBitmap(
                v.width,
                v.height,
                Bitmap.Config.ARGB_8888
        ) else
            Bitmap.createBitmap(
                    v.width,
                    customHeight,
                    Bitmap.Config.ARGB_8888
            )
        val canvas = Canvas(bitmap)
        // The view is laid out again to match the bitmap height before drawing, so content below
        // the old bottom gets drawn.
        if (customHeight == 0) v.layout(v.left, v.top, v.right, v.bottom) else v.layout(v.left, v.top, v.right, v.top + customHeight)
        v.draw(canvas)
        return bitmap
    } catch (e: Throwable) {
        Tools.logE("Images", "ERROR!!! loadBitmapFromView()", e)
        return null
    }
}

fun asyncBitmapFromView(v: View, customHeight: Int = 0, callBack: (bitmap: Bitmap?) -> Unit) {
    // Both the work and the callback run on the main thread, because views must be drawn there;
    // the scheduler only defers the work to a later loop pass. RxJava 2 rejects a null from map,
    // so a failed capture reaches callBack(null) through the error branch.
    CompositeDisposable().add(
            Observable.just("")
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .map { bitmapFromView(v, customHeight) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ bitmap ->
                        callBack(bitmap)
                    }) { throwable -> callBack(null) })
}

/** The resource as a bitmap, for places that need an image when none was loaded. */
fun defaultBitmap(context: Context = Res.getContext(), resId: Int): Bitmap? = bitmapFromResource(context, resId)

/**
 * Shorthand that forwards to setOnClickListener.
 */
fun View.setClickListener(listener: View.OnClickListener) = setOnClickListener(listener)
