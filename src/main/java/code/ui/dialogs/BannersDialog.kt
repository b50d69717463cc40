/*
 * Displays an ad banner built from an AdsData record, with an image, a title, a description and up
 * to two buttons. The companion show stores the data and callbacks on the instance and then
 * commits the dialog. Creation logs a show event. onCreateView keeps references to the child
 * views, and onViewCreated fills them, hiding any text or button whose field is empty. Taps on the
 * image or on the call-to-action button pass the data to the Callback and then dismiss the dialog.
 * Cancel runs the optional lambda and then dismisses. The data is kept only in fields, so an
 * instance the system recreates has none and shows every part hidden.
 */
package code.ui.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

import code.R
import code.network.api.AdsData
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class BannersDialog : DialogFragment() {

    //region properties
    private var bannerImage: ImageView? = null
    private var titleView: TextView? = null
    private var clickButton: Button? = null
    private var cancelButton: Button? = null
    private var descriptionView: TextView? = null

    /**
     * Receives the ad data when the banner image or the call-to-action button is tapped.
     */
    abstract class Callback {
        abstract fun onAdClick(data: AdsData)
    }

    private var adsData: AdsData? = null
    private var clickCallback: Callback? = null
    /**
     * Optional; when it is null, cancel only dismisses the dialog.
     */
    private var cancelCallback: (() -> Unit)? = null
    //endregion

    //region dialog
    private val layoutId = R.layout.dialog_banner
    //endregion

    //region viewCache
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() = viewCache.clear()

    //endregion

    //region init
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackShow()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The view is inflated without a parent, so the root layout parameters are not applied;
        // the window size is set in onResume instead.
        val ourView = inflater.inflate(layoutId, null)
        //bannerImage
        bannerImage = ourView.findViewById(R.id.ivBanner)
        //titleView
        titleView = ourView.findViewById(R.id.tvTitle)
        //descriptionView
        descriptionView = ourView.findViewById(R.id.tvDescription)
        //cancelButton
        cancelButton = ourView.findViewById(R.id.btnCancel)
        //clickButton
        clickButton = ourView.findViewById(R.id.btnUrlCTA)
        return ourView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Each resume sets a transparent window background, a width taken from a dimension resource
     * and a wrap-content height. It also looks up the framework title divider by name and makes it
     * transparent when it is found.
     */
    override fun onResume() {
        super.onResume()
        dialog?.let {
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val width = resources.getDimension(R.dimen.custom_dialog_width).toInt()
            setStyle(DialogFragment.STYLE_NO_FRAME, com.microsoft.aad.adal.R.style.AppTheme)
            it.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            val dividerId = it.context.resources?.getIdentifier("android:id/titleDivider", null, null)
            dividerId
                    ?.let { id ->
                        val divider = it.findViewById<View>(id)
                        divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
                    }
        }
    }
    //endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every update reads adsData, so the data must already be set by show before the view is
        // created.
        super.onViewCreated(view, savedInstanceState)

        setupBannerImage()
        updateTitle()
        updateDescription()
        updateCancelButton()
        updateClickButton()
    }

    //region dataManager
    private fun trackShow() {
        // Runs from onCreate, so the event is logged again whenever the fragment is created anew.
        Tools.Static.trackEvent(
                Action.getName(),
                Bundle().apply {
                    putString("screen_name", Label.getBanner())
                    putString("category", Category.getName())
                    putString("label", Label.getBanner())
                })
    }
    //endregion

    //region listeners
    private fun onClickAction(view: View?) {
        try {
            // The callback fires only when both the callback and the data are non-null. If the
            // callback throws, dismiss is skipped and the error is only logged.
            clickCallback?.let { cb -> adsData?.let { cb.onAdClick(it) } }
            dismiss()
        } catch (e: Throwable) {
            Tools.Static.logE(TAG, "ERROR!!! bannerBrn()", e)
        }
    }

    private fun onCancelClick(view: View?) {
        try {
            cancelCallback?.invoke()
            dismiss()
        } catch (e: Throwable) {
            Tools.Static.logE(TAG, "ERROR!!! cancelBtn()", e)
        }
    }

    private fun onBannerClick(view: View?) {
        val url = adsData?.url
        try {
            clickCallback?.let { cb -> adsData?.let { cb.onAdClick(it) } }
            dismiss()
        } catch (e: Throwable) {
            Tools.Static.logE(TAG, "ERROR!!! onViewCreated($url)", e)
        }
    }
    //endregion

    //region setup
    private fun setupBannerImage() {
        // Nothing is loaded when the context, the URL or the image view is null.
        loadBannerImage(context, adsData?.banner, bannerImage)
        bannerImage?.setOnClickListener(this::onBannerClick)
    }

    private fun updateTitle() {
        val title = adsData?.title
        val titleTv = titleView
        if (titleTv != null) {
            // A null or empty title hides the view; for example, "" gives GONE and "Sale" gives
            // VISIBLE with that text.
            if (title?.isNotEmpty() == true) {
                titleTv.visibility = View.VISIBLE
                titleTv.text = title
            } else {
                titleTv.visibility = View.GONE
            }
        }
    }

    private fun updateDescription() {
        val description = adsData?.description
        val descriptionTv = descriptionView
        if (description?.isNotEmpty() == true) {
            descriptionTv?.let {
                it.visibility = View.VISIBLE
                it.text = description
            }
        } else {
            descriptionTv?.visibility = View.GONE
        }
    }

    private fun updateCancelButton() {
        val cancel = adsData?.cancel
        // The cancel field decides only whether the button is visible and gets a listener; its
        // text is not set here.
        if (cancel?.isNotEmpty() == true) {
            cancelButton?.visibility = View.VISIBLE
            cancelButton?.setOnClickListener(this::onCancelClick)
        } else {
            cancelButton?.visibility = View.GONE
        }
    }

    private fun updateClickButton() {
        val click = adsData?.click
        if (click?.isNotEmpty() == true) {
            clickButton?.visibility = View.VISIBLE
            clickButton?.setOnClickListener(this::onClickAction)
        } else {
            clickButton?.visibility = View.GONE
        }
    }

    private fun loadBannerImage(context: Context?, url: String?, imageView: ImageView?) {
        if (imageView != null && url != null && context != null) {
            try {
                val placeholder = R.drawable.ic_images
                // The placeholder drawable is shown while Glide loads, and the result is scaled to
                // fit centred in the view.
                val options = RequestOptions().fitCenter().placeholder(placeholder)
                Glide.with(context)
                        .load(url)
                        .apply(options)
                        .into(imageView)
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! loadBannerImage($url)", e)
            }
        }
    }
    //endregion

    companion object {
        val TAG = BannersDialog::class.java.simpleName

        fun show(adsData: AdsData, fragmentTransaction: FragmentTransaction?, clickCallback: Callback,
                 cancelCallback: (() -> Unit)? = null): BannersDialog? {
            // Returns null only when there is no transaction; otherwise it returns the dialog,
            // even if show threw.
            if (fragmentTransaction == null) return null
            val dialog = BannersDialog()
            try {
                dialog.apply {
                    this.adsData = adsData
                    this.clickCallback = clickCallback
                    this.cancelCallback = cancelCallback
                    show(fragmentTransaction, TAG)
                }
            } catch (e: Throwable) {
                Tools.logE(TAG, "ERROR!!! show($adsData)", e)
            }
            return dialog
        }
    }
}
