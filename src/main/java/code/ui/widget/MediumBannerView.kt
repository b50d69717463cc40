package code.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import code.R
import code.utils.interfaces.ITagImpl
import code.utils.managers.AdsManager
import code.utils.managers.IAdsView
import code.utils.postDelayedRunnable
import code.utils.tools.Tools
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class MediumBannerView : BaseRelativeLayout, IAdsView, ITagImpl, LifecycleObserver {
    ///////////////////////
    //////VARIABLES//////
    /////////////////////

    override lateinit var type: IAdsView.Type
    private val layoutResId: Int = R.layout.view_ad_widget_item_medium_size
    override var active: Boolean = true
    override var status: IAdsView.Status = IAdsView.Status.OFF
    private lateinit var updateAdRunnable: Runnable
    private var handler: Handler? = null
    private var adView: AdView? = null
    private var nativeAd: UnifiedNativeAd? = null
    private var viewCache: HashMap<Int, View?>? = null
    private var stopped: Boolean = false

    ///////////////////////////
    //////INITIALIZATION//////
    /////////////////////////

    /**
     * View Constructor: Constructors shouldn't be used to initiate Views. There is something called
     * when view is inflated in code, using new View(Context context). When it's inflated from a XML,
     * using 3 args Constructor. Declare and use the 3 args constructor in any child class.
     *
     * @param context  The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies
     * default values for the view. Can be 0 to not look for defaults.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * View Constructor: Constructors shouldn't be used to initiate Views. There is something called
     * when view is inflated in code, using new View(Context context). When it's inflated from a XML,
     * using 3 args Constructor. Declare and use the 3 args constructor in any child class.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * View Constructor: Constructors shouldn't be used to initiate Views. There is something called
     * when view is inflated in code, using new View(Context context). When it's inflated from a XML,
     * using 3 args Constructor. Declare and use the 3 args constructor in any child class.
     *
     * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    constructor(context: Context) : super(context)

    //////////////////////////////
    //////LISTENERS AND CALLBACKS//////
    /////////////////////////////////

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Tools.log(TAG, "onCreate()")
        // The handler is created inside post, so it is built on the UI thread's looper. Until
        // then, scheduleUpdate has no handler to post to.
        post {
            handler = Handler()
            if (AdsManager.instance.getStartAd()) {
                updateStatus()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Tools.log(TAG, "onStart()")
        if (active) {
            stopped = false
            post {
                AdsManager.instance.registerAdsView(this)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Tools.log(TAG, "onResume()")
        adView?.c()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Tools.log(TAG, "onPause()")
        adView?.b()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Tools.log(TAG, "onStop()")
        // Inactive views skip this teardown and keep any queued refresh.
        if (active) {
            stopped = true
            nativeAd?.a()
            handler?.removeCallbacks(updateAdRunnable)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Tools.log(TAG, "onDestroy()")
        if (active) {
            nativeAd?.a()
            adView?.a()
        }
    }

    override fun init2(context: Context) {
        Tools.log(TAG, "init()")
        super.init2(context)
        // Without the start flag, adView stays null and every adView?. call is skipped.
        if (AdsManager.instance.getStartAd()) {
            adView = AdView(context)
        }
        // Each run calls loadAds, which reschedules this runnable after a successful load, so the
        // ad keeps refreshing until onStop removes it.
        updateAdRunnable = Runnable {
            Tools.log(TAG, "updateAdRunnable()")
            nativeAd?.a()
            loadAds()
        }
        // The view observes lifecycle events only when the context is a LifecycleOwner. Otherwise
        // only onDetachedFromWindow and setActivate drive them.
        val lifecycleOwner = context as? LifecycleOwner
        lifecycleOwner?.lifecycle?.addObserver(this)
    }

    ///////////////////////////
    //////OVERRIDE METHODS//////
    ///////////////////////////

    override fun getLayoutToInflate(): Int {
        return layoutResId
    }

    override fun getStyleable(): IntArray? {
        return R.styleable.BannerView
    }

    override fun onDetachedFromWindow() {
        Tools.log(TAG, "onDetachedFromWindow()")
        super.onDetachedFromWindow()
        // Stop and destroy run here too, so a view detached early, or one whose context is not a
        // LifecycleOwner, still tears down. When the owner later sends the same events, these
        // methods run again.
        onStop()
        onDestroy()
    }

    override fun setNeedShowAds(needShowAds: Boolean) {
        Tools.log(TAG, "setNeedShowAds($needShowAds)")
        // True only requests a load, which is ignored while status is OFF. False hides the whole
        // view.
        if (needShowAds) {
            loadAds()
        } else {
            visibility = View.GONE
        }
    }

    override fun prepareView2() {
        Tools.log(TAG, "prepareView()")
        // This registers the asset views that populateUnifiedNativeAdView reads back, so it must
        // run before any ad is shown.
        val adView = findCachedView(R.id.vNativeAd)
        (adView as UnifiedNativeAdView).setMediaView(findCachedView(R.id.ad_media) as MediaView?)
        (findCachedView(R.id.vNativeAd) as UnifiedNativeAdView?)?.headlineView = findCachedView(R.id.ad_headline) as AppCompatTextView?
        (findCachedView(R.id.vNativeAd) as UnifiedNativeAdView?)?.bodyView = findCachedView(R.id.ad_body) as AppCompatTextView?
        (findCachedView(R.id.vNativeAd) as UnifiedNativeAdView?)?.callToActionView = findCachedView(R.id.ad_call_to_action) as AppCompatButton?
        (findCachedView(R.id.vNativeAd) as UnifiedNativeAdView?)?.iconView = findCachedView(R.id.ad_app_icon) as AppCompatImageView?
    }

    override fun loadTypedArray(typedArray: TypedArray) {
        Tools.log(TAG, "onTypedArrayReady()")
        // Attribute indices within R.styleable.BannerView
        type = IAdsView.Type.fromValue(typedArray.getInteger(1, IAdsView.Type.UNDEFINED.value))
        active = typedArray.getBoolean(0, true)
    }

    ////////////////////////////
    //////PUBLIC METHODS//////
    ///////////////////////////

    private fun updateStatus() {
        // Status is recomputed only here and defaults to OFF, so loadAds does nothing until
        // updateStatus has run.
        status = AdsManager.instance.getStatusForType(type)
        when (status) {
            IAdsView.Status.OFF -> {
                visibility = View.GONE
            }
            else -> {
                val unifiedNativeAdView = findCachedView(R.id.vNativeAd) as UnifiedNativeAdView?
                unifiedNativeAdView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * On activation, active is set before onStart because onStart checks it. On deactivation,
     * onStop runs before active is cleared, since onStop does nothing while inactive.
     */
    fun setActivate(activate: Boolean) {
        if (activate) {
            active = true
            onStart()
        } else {
            onStop()
            active = false
        }
    }

    private fun loadAds() {
        Tools.log(TAG, "loadAds(status:$status)")
        when (status) {
            IAdsView.Status.OFF -> {
                //Do no thing
            }
            else -> {
                // The next refresh is scheduled only from this callback. If the callback is never
                // invoked, no further reload is queued.
                AdsManager.instance.loadNativeAd { nativeAd: UnifiedNativeAd ->
                    if (stopped) {
                        nativeAd.a()
                        return@loadNativeAd
                    }
                    this.nativeAd = nativeAd
                    populateUnifiedNativeAdView()
                    scheduleUpdate()
                }
            }
        }
    }

    private fun scheduleUpdate() {
        Tools.log(TAG, "scheduleUpdate()")
        val mediaContent = nativeAd?.h()
        // The refresh delay is 20000 ms (20 s) by default and 60000 ms (60 s) when the media
        // content exists and its X() check returns true.
        var delayMillis: Long = 20000
        if (mediaContent != null && mediaContent.X()) {
            delayMillis = 60000
        }
        handler?.removeCallbacks(updateAdRunnable)
        // Any pending refresh is removed before posting, so at most one refresh is queued on this
        // handler. Both calls use the handler created in onCreate's posted block, which is null
        // until that block runs.
        postDelayedRunnable(updateAdRunnable, handler, delayMillis)
    }

    private fun populateUnifiedNativeAdView() {
        Tools.logI(TAG, "populateUnifiedNativeAdView()")
        val adView: UnifiedNativeAdView? = findCachedView(R.id.vNativeAd) as UnifiedNativeAdView?
        if (adView != null && nativeAd != null) {
            val nativeAd: UnifiedNativeAd = nativeAd as UnifiedNativeAd
            Tools.log(TAG, """nativeAd:
nativeAd.headline=${nativeAd.e()}
nativeAd.body=${nativeAd.c()}
nativeAd.callToAction=${nativeAd.d()}""")

            // Set the headline.
            (adView.headlineView as TextView).text = nativeAd.e()

            // Other assets are not guaranteed, so views without content are hidden.
            val vNativeAd: UnifiedNativeAdView? = findCachedView(R.id.vNativeAd) as UnifiedNativeAdView
            vNativeAd!!.mediaView.setMediaContent(nativeAd.h())

            // Visibility is set both ways because the same views are reused on every refresh. An
            // asset missing in one ad must not stay hidden when the next ad has it.
            if (nativeAd.c() == null) adView.bodyView.visibility = View.GONE else {
                adView.bodyView.visibility = View.VISIBLE
                (adView.bodyView as TextView).text = nativeAd.c()
            }
            if (nativeAd.d() == null) adView.callToActionView.visibility = View.GONE else {
                adView.callToActionView.visibility = View.VISIBLE
                (adView.callToActionView as Button).text = nativeAd.d()
            }
            if (nativeAd.f() == null) adView.iconView.visibility = View.GONE else {
                (adView.iconView as ImageView).setImageDrawable(nativeAd.f()!!.a())
                adView.iconView.visibility = View.VISIBLE
            }

            // The ad is bound only after its asset views have been filled.
            adView.setNativeAd(nativeAd)

            // Get the video controller for the ad.
            val vc = nativeAd.l()

            if (vc.a()) {
                // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
                // VideoController will call methods on this object when events occur in the video
                // lifecycle.
                vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                    override fun a() {
                        super.a()
                    }
                })
            }
            val unifiedNativeAdView: UnifiedNativeAdView? = findCachedView(R.id.vNativeAd) as UnifiedNativeAdView?
            unifiedNativeAdView?.visibility = View.VISIBLE
            // Once a native ad is shown, the separate AdView is hidden and this widget is made
            // visible.
            this.adView?.visibility = View.GONE
            visibility = View.VISIBLE
            invalidate()
        }
    }

    /**
     * The cache map is created on first use. A null result is not remembered, because a stored
     * null triggers findViewById again on the next call.
     */
    fun findCachedView(id: Int): View? {
        var view: View?
        if (viewCache == null) {
            viewCache = HashMap()
        }
        view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
