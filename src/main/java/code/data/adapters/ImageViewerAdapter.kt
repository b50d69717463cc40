/*
 * A ViewPager adapter that shows each GeneralFile on its own page as a zoomable PhotoView.
 * instantiateItem inflates the page and picks a Uri, either through a document file or straight
 * from the file, as StorageTools decides. It loads the image with loadAny, then wires touch and
 * double-tap handling, and sends a confirmed single tap to the Callback. The adapter holds its own
 * list, and deleteImageFromList edits it. Because getItemPosition always returns POSITION_NONE,
 * every page is rebuilt after notifyDataSetChanged. destroyItem removes whatever object
 * instantiateItem returned, matched by identity.
 */
package code.data.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import code.data.GeneralFile
import code.utils.WorkWithInternalStorageAndSdCard.extensions.getDocumentFile
import code.utils.interfaces.ITagImpl
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import code.utils.tools.loadAny

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.belreren.R

class ImageViewerAdapter(private var context: Context, private var callback: Callback?, list: ArrayList<GeneralFile>) : PagerAdapter(), ITagImpl {

    interface Callback {

        fun onClick()

    }

    /**
     * Filled in init with the constructor's items, so removals made through deleteImageFromList
     * change this list and not the caller's.
     */
    val list = ArrayList<GeneralFile>()

    init {
        this.list.addAll(list)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        Tools.log(TAG, "instantiateItem(position=$position)")

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated with attachToRoot false so the page can be added to the container by hand
        // further down, with explicit MATCH_PARENT sizes.
        val layout = inflater.inflate(R.layout.image_page, container, false)

        val iView = layout.findViewById<PhotoView>(R.id.imagePlace)

        if (iView != null) {

            val pathPhoto = list[position]

            // On the document-file path the Uri is null whenever getDocumentFile finds nothing,
            // and that null is passed on to loadAny.
            val uriPhoto = if (StorageTools.isNeedToUseDocumentFile(pathPhoto.path)) {
                val exF = context.getDocumentFile(pathPhoto.path)
                exF?.uri
            } else {
                Uri.fromFile(pathPhoto.file)
            }

            // RESOURCE caches the decoded image, and dontTransform leaves it unscaled by Glide so
            // PhotoView alone controls the zoom.
            loadAny(context, uriPhoto, iView, RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .dontTransform())

            // Lets a pinch go down to 0.3 while the finger is still down; the touch listener below
            // springs anything under 1 back on release.
            iView.maximumScale = 100f
            iView.minimumScale = 0.3f

            // Setting this listener replaces PhotoView's own touch handling, so each event must
            // still be handed to attacher.onTouch at the end, and its result becomes the
            // listener's return value; without that, pinch and pan would stop.
            iView.setOnTouchListener{v, event ->

                when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {//fix picture when too far
                        if (iView.scale < 1.0) {
                            iView.setScale(1.0f, true)
                        }
                    }
                }

                iView.attacher.onTouch(iView, event)
            }

            iView.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
                override fun onDoubleTap(ev: MotionEvent): Boolean {
                    val currentZoom = iView.attacher.scale
                    val x_pos = ev.x
                    val y_pos = ev.y

                    // Below the medium scale a double tap jumps to it. Between the medium and
                    // maximum scale it doubles the zoom, capped at the maximum: with a maximum of
                    // 5, a zoom of 3 becomes 5 rather than 6. At or above the maximum it resets to 1.
                    if (currentZoom < iView.attacher.mediumScale) {//let zoom to mid_scale
                        iView.attacher.setScale(iView.attacher.mediumScale, x_pos, y_pos, true)
                    } else if (currentZoom >= iView.attacher.mediumScale && currentZoom < iView.attacher.maximumScale) {

                        val mult = currentZoom * 2
                        iView.attacher.setScale(if (mult >= iView.attacher.maximumScale)
                            iView.attacher.maximumScale
                        else
                            mult,
                                x_pos, y_pos, true)

                    } else {
                        iView.attacher.setScale(1f, x_pos, y_pos, true)//reset
                    }

                    return true
                }

                // Returning false leaves the individual events inside a double tap unhandled here.
                override fun onDoubleTapEvent(ev: MotionEvent): Boolean { return false }

                // Fires only for a tap not followed by a second one, so a double tap does not also
                // trigger the callback.
                override fun onSingleTapConfirmed(ev: MotionEvent): Boolean {
                    callback?.onClick()
                    return false
                }

            })
        }

        // When the PhotoView has a parent, the inflated page root is added and returned, so
        // destroyItem and isViewFromObject receive that same root object.
        if(iView!!.parent != null) {
            (iView.parent as View).let {
                container.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return it
            }
        } else {
            container.addView(iView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return iView
        }

    }

    /**
     * Positions outside 0 until count are ignored; with three images, pos 3 returns without any
     * change.
     */
    fun deleteImageFromList(pos: Int) {
        if (count <= 0 || pos < 0 || pos >= count) {
            return
        }
        list.removeAt(pos)
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        Tools.log(TAG, "destroyItem(position=$position)")
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * POSITION_NONE marks every page stale, so after a deletion ViewPager destroys and re-creates
     * pages and none shows an image from the old index.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
