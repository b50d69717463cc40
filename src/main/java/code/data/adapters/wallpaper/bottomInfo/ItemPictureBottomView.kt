/*
 * Fills a bottom-sheet info panel from an Image: author, source URL, license, download count and
 * up to ten tag views. prepareView maps slots 0 to 9 to the ten tag views. The model setter reads
 * that map through setupTagsView, so prepareView must run before a model is set, or no tag gets
 * text. Each optional text row is hidden when its string is empty. Tapping a tag sends the tapped
 * ImageTag to the listener with action code 7.
 */
package code.data.adapters.wallpaper.bottomInfo

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import code.data.Image
import code.data.ImageTag
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.lazyView
import code.utils.tools.Tools
import com.belreren.R

class ItemPictureBottomView : BaseRelativeLayout, IModelView<Image> {

    override var listener: IModelView.Listener? = null

    private val tvAuthor: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvAuthor)
    private val tvUrl: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvUrl)
    private val tvLicense: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvLicense)
    private val tvInstallCount: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvInstallCount)
    private val tvTag1: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag1)
    private val tvTag2: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag2)
    private val tvTag3: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag3)
    private val tvTag4: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag4)
    private val tvTag5: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag5)
    private val tvTag6: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag6)
    private val tvTag7: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag7)
    private val tvTag8: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag8)
    private val tvTag9: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag9)
    private val tvTag10: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.tvTag10)
    private val similarWallpaperText: androidx.appcompat.widget.AppCompatTextView by this.lazyView(id = R.id.similarWallpaperText)
    private val flexTags: com.google.android.flexbox.FlexboxLayout by this.lazyView(id = R.id.flexTags)
    private val viewDividerTag: View by this.lazyView(id = R.id.viewDividerTag)
    private val llTags: androidx.appcompat.widget.LinearLayoutCompat by this.lazyView(id = R.id.llTags)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs only for a non-null model; assigning null stores it and changes no view.
     */
    override var model: Image? = null
        set(model) {
            field = model
            this.model?.let {
                this.setupTagsView(this.viewsWithTag, it.tags)
                // Author, URL and license follow one rule: an empty string gives GONE, otherwise
                // the row is VISIBLE with the value formatted into its string resource.
                if (it.author.isNotEmpty()) {
                    this.tvAuthor?.visibility = View.VISIBLE
                    this.tvAuthor?.text =
                        context.getString(R.string.text_wallpaper_info_author, it.author)
                } else {
                    this.tvAuthor?.visibility = View.GONE
                }
                if (it.img.isNotEmpty()) {
                    this.tvUrl?.visibility = View.VISIBLE
                    this.tvUrl?.text = context.getString(R.string.text_wallpaper_info_url, it.img)
                } else {
                    this.tvUrl?.visibility = View.GONE
                }

                if (it.licenseUrl.isNotEmpty()) {
                    this.tvLicense?.visibility = View.VISIBLE
                    this.tvLicense?.text =
                        context.getString(R.string.text_wallpaper_info_license, it.licenseUrl)
                } else {
                    this.tvLicense?.visibility = View.GONE
                }

                // The count has no visibility check, so it is written for every non-null model, a
                // zero count included.
                this.tvInstallCount?.text =
                    context.getString(R.string.text_wallpaper_info_install_count, it.downloadCount)
            }
        }

    /**
     * Gives code outside this view read-only access to the similar-wallpapers label.
     */
    val similarWallpaperTextView: View? get() = this.similarWallpaperText

    /**
     * Maps a slot index to a tag view. Only prepareView fills it, with keys 0 to 9, and
     * setupTagsView reads it by tag position.
     */
    private val viewsWithTag = mutableMapOf<Int, View>()

    /**
     * Applies the theme's selectableItemBackground as the foreground on Marshmallow and later, and
     * as the background before that.
     */
    private fun setClickableAnimation(
        context: Context,
        v: View?
    ) {
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

        when {
            Tools.isMarshmallowOrLater() -> v?.foreground =
                Res.resources().getDrawable(outValue.resourceId, context.theme)
            else -> v?.setBackgroundResource(outValue.resourceId)
        }
    }

    /**
     * A null or empty list hides the tag container, the divider and the tag row. Otherwise all
     * three are shown, and each tag is written into the view at its list index.
     */
    private fun setupTagsView(viewsWithTag: MutableMap<Int, View>, tags: List<ImageTag>?) {
        when {
            !tags.isNullOrEmpty() -> {
                this.flexTags?.visibility = View.VISIBLE
                this.viewDividerTag?.visibility = View.VISIBLE
                this.llTags?.visibility = View.VISIBLE
                tags.forEachIndexed { i, imageTag ->
                    val tv = viewsWithTag[i] as? AppCompatTextView
                    // The ImageTag is stored on the view itself, so the click handler reads it
                    // back through it.tag from the clicked view.
                    tv?.tag = imageTag
                    tv?.text = imageTag.name
                    tv?.setOnClickListener {
                        this.setClickableAnimation(this.context, it)
                        // Sends action code 7 with the stored ImageTag; with no listener set, the
                        // click only applies the background.
                        this.listener?.let { l ->
                            l.onModelAction(
                                7,
                                it.tag
                            )
                        }
                    }
                    tv?.visibility = View.VISIBLE
                }
            }
            else -> {
                this.flexTags?.visibility = View.GONE
                this.viewDividerTag?.visibility = View.GONE
                this.llTags?.visibility = View.GONE
            }
        }
    }

    /**
     * Returns early in layout preview, so the tag views are never looked up there.
     */
    override fun prepareView() {
        if (isInEditMode) return

        this.viewsWithTag[0] = this.tvTag1
        this.viewsWithTag[1] = this.tvTag2
        this.viewsWithTag[2] = this.tvTag3
        this.viewsWithTag[3] = this.tvTag4
        this.viewsWithTag[4] = this.tvTag5
        this.viewsWithTag[5] = this.tvTag6
        this.viewsWithTag[6] = this.tvTag7
        this.viewsWithTag[7] = this.tvTag8
        this.viewsWithTag[8] = this.tvTag9
        this.viewsWithTag[9] = this.tvTag10
    }
}
