/*
 * Shows one Image in two stages. When model is assigned, Glide loads a small thumbnail into
 * thumbView. In parallel it loads the full image into photoView, and a request listener waits for
 * that load to finish. On success the listener shows photoView and clears and hides the thumbnail.
 * On failure it hides only the progress bar, so the thumbnail stays on screen. The child views are
 * found once during construction, so model should be set after the instance exists. onModelAction
 * and prepareView do nothing.
 */
package code.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.ProgressBar

import code.data.Image
import code.utils.interfaces.IModelView
import code.utils.interfaces.IModelView.Listener

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import com.belreren.R

class PhotoViewWrapper(context: Context) : BaseRelativeLayout(context), IModelView<Image?>,
    Listener {
    override var model: Image? = null
        set(value) {
            field = value
            // Assigning null only stores it and starts no loads, so whatever the views show stays
            // in place.
            if (value != null) {
                // загружаем мини-прелоадер маленькой картинки открытой на весь экран картинки
                thumbView?.let {
                    // Thumbnail request: cached as a decoded resource on disk and given high
                    // priority. Animation is disabled so it appears at once.
                    Glide.with(this)
                        .asDrawable()
                        .load(value.imgThumb)
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .dontAnimate()
                                .centerCrop()
                                .priority(Priority.HIGH)
                        )
                        .into(it)
                }

                // загружаем саму картинку, и когда она полность загрузилась то убираем с дисплея миниатюру из кэша
                photoView?.let {
                    Glide.with(this)
                        .load(value.img)
                        .apply(
                            RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .priority(Priority.HIGH)
                        )
                        .listener(object : RequestListener<Drawable> {
                            // Runs when the full image is ready. It makes photoView visible and
                            // then removes the thumbnail.
                            override fun onResourceReady(
                                resource: Drawable,
                                p1: Any,
                                target: Target<Drawable>?,
                                p3: DataSource,
                                p4: Boolean
                            ): Boolean {
                                // если картинка загружена полностью то указываем ему чтобы он отобразил саму картинку
                                it.visibility = VISIBLE

                                // картинка загружена, убираем мини-прелоадер
                                val view = thumbView
                                if (view != null) {
                                    // Clearing through Glide releases the thumbnail request, so a
                                    // late thumbnail result cannot redraw over the full image.
                                    Glide.with(this@PhotoViewWrapper).clear(view)
                                    view.setImageResource(0)
                                    view.visibility = GONE
                                }
                                // Returning false lets Glide still put the drawable into photoView
                                // itself.
                                return false
                            }

                            // Returning false here as well leaves Glide's normal failure handling
                            // for the target in place.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // загрузка не удалась, прячем прогрессбар
                                val view = progressBar
                                if (view != null) {
                                    view.visibility = GONE
                                }
                                return false
                            }
                        }).into(it)
                }
            }
        }

    override val layoutToInflate: Int
        get() = layoutResId

    /**
     * Readable from outside but assigned only inside this class, in initViews.
     */
    var photoView: ImageView? = null
        private set
    private var thumbView: ImageView? = null
    private var progressBar: ProgressBar? = null

    private val layoutResId = R.layout.view_photo

    override var listener: Listener? = null

    private fun initViews() {
        // Inflates the layout and attaches it directly to this view, so the lookups below search
        // its children.
        val rootView = inflate(context, layoutToInflate, this)
        thumbView = rootView.findViewById(R.id.thumbView)
        photoView = rootView.findViewById(R.id.photoView)
        progressBar = rootView.findViewById(R.id.progress)
    }

    override fun onModelAction(action: Int, model: Any?) {

    }

    override fun prepareView() {
        if (this.isInEditMode) return

    }

    companion object {
        /**
         * Holds the simple class name, "PhotoViewWrapper".
         */
        val className: String = PhotoViewWrapper::class.java.simpleName
    }

    /**
     * The property initializers above run before this block because they are declared earlier. If
     * this block came first, those initializers would reset the found views to null.
     */
    init {
        initViews()
    }
}
