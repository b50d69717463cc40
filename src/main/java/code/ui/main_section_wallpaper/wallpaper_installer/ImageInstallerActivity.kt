/*
 * Shows a local image file full screen in a zoomable PhotoView and lets the user set it as
 * wallpaper on the home screen, the lock screen or both, then returns the chosen target to the
 * caller. The image path and wallpaper target come from intent extras and are cached in fields on
 * first read. Glide loads the file into the view, and a listener records the bitmap size so the
 * first layout can fix the zoom levels. A wallpaper button takes a bitmap from the view, hands it
 * to the presenter, and the presenter answers through showSuccess or onError. The wallpaperTarget
 * field is toggled by the change-target button and decides which buttons are visible and what
 * result is returned.
 */
package code.ui.main_section_wallpaper.wallpaper_installer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract
import code.ui.widget.NoListDataView
import code.utils.Preferences
import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ItemListState
import code.utils.tools.Tools
import code.utils.tools.asyncBitmapFromView
import code.utils.tools.loadUriBitmap
import code.utils.bindView
import code.utils.fadeOut
import code.utils.fadeIn
import code.utils.setMargins
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.belreren.R
import java.io.File
import javax.inject.Inject

/**
 * View side of ImageInstallerContract and owner of the wallpaper-install tutorial, which reaches
 * the buttons and image through the overridden view properties below.
 */
class ImageInstallerActivity
    : PresenterActivity(), ImageInstallerContract.View, TutorialWallpaperInstallContract.ViewOwner {

    // Filled by injectDependencies through injectImageInstallerActivity; reading it before that
    // throws UninitializedPropertyAccessException, as with any lateinit.
    @Inject
    lateinit var presenter: ImageInstallerPresenter

    override val layoutId: Int get() = R.layout.activity_image_installer

    // Assigned at the end of initScreen and read by the posted attacher setup, the Glide listener
    // and withViewBitmap; stays null if initScreen finishes early on a missing path.
    private var photoView: PhotoView? = null
    private var photoViewAttacher: PhotoViewAttacher? = null
    // Set once by the first successful load so the scale setup below is registered only one time.
    private var imageReady: Boolean = false
    // Zero means no bitmap has arrived yet; the Glide listener fills each size only while it is
    // still zero, so later loads do not overwrite it.
    private var originalWidth = 0
    private var originalHeight = 0

    // Same view id as the local photoView found in initScreen, so the tutorial and the zoom logic
    // work on one view.
    private val photoViewInstaller by bindView<PhotoView>(R.id.photoViewInstaller)
    private val btnOnHomeScreen: AppCompatImageView? by bindView(R.id.btnOnHomeScreen)
    private val btnOnLockScreen: AppCompatImageView? by bindView(R.id.btnOnLockScreen)
    private val btnOnHomeAndLockScreen: AppCompatImageView? by bindView(R.id.btnOnHomeAndLockScreen)
    private val btnChangeTarget: AppCompatImageView? by bindView(R.id.btnChangeTarget)
    override val setOnMainScreenButton: View?
        get() = btnOnHomeScreen
    override val setOnLockScreenButton: View?
        get() = btnOnLockScreen
    override val setOnMainAndLockScreenButton: View?
        get() = btnOnHomeAndLockScreen
    override val wallpaperImage: View?
        get() = photoViewInstaller
    override val tutorialViewOwner: TutorialWallpaperInstallContract.ViewOwner
        get() = this
    override val activity: FragmentActivity
        get() = this

    private val noDataView by bindView<NoListDataView>(R.id.listNoData)
    private val bottomNavigation by bindView<RelativeLayout>(R.id.llBottomNavigation)
    private val fakeNavBar by bindView<View?>(R.id.viewFakeNavBar)

    private val toolbar by bindView<Toolbar>(R.id.toolbar)

    private var imagePath: String? = null

    // Reads the extra only while the cached value is null; a missing extra stays null and is
    // looked up again on each access.
    private val imagePathValue: String?
        get() {
            var localImagePath = imagePath
            if (localImagePath == null) {
                val intent: Intent? = intent
                localImagePath = intent?.extras?.getString(PARAM_IMAGE_PATH)
                imagePath = localImagePath
            }
            return localImagePath
        }

    private var wallpaperTarget: Int? = null

    // Bundle.getInt gives 0 for an absent key, which equals WALLPAPER_TARGET_HOME, so the result
    // is null only when the intent has no extras. Once toggleTarget writes the field, the new
    // value wins over the extra.
    private val wallpaperTargetValue: Int?
        get() {
            var localWallpaperTarget = wallpaperTarget
            if (localWallpaperTarget == null) {
                val intent: Intent? = intent
                localWallpaperTarget = intent?.extras?.getInt(PARAM_SET_WALLPAPER_TARGET)
                wallpaperTarget = localWallpaperTarget
            }
            return localWallpaperTarget
        }

    // Registers the presenter with the base activity and attaches this view so presenter callbacks
    // reach showSuccess and onError.
    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectImageInstallerActivity(this)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        noDataView.canShowLoadingView = true
        super.initScreen(savedInstanceState)

        // The window may draw under the system bars, which is why the toolbar is padded by the
        // status bar height and the bottom bar gets a margin of the navigation bar height.
        window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        val imagePath = imagePathValue
        // A null or empty path shows an error toast and closes the screen; the return skips all
        // listener and image setup.
        if (imagePath.isNullOrEmpty()) {
            val errorMsg = getString(R.string.message_error_and_retry)
            Tools.showToast(errorMsg)
            finish()
            return
        }

        toolbar.setPadding(0, Tools.getStatusBarHeight(), 0, 0)
        // The system UI flag value is applied as the visibility of the toolbar and bottom bar; the
        // post reapplies the bottom margin after that change, and only when the bar is visible.
        window?.decorView?.setOnSystemUiVisibilityChangeListener { i ->
            toolbar.visibility = i
            bottomNavigation.visibility = i
            bottomNavigation.post {
                if (bottomNavigation.visibility == View.VISIBLE) {
                    bottomNavigation.setMargins(bottom = Tools.getNavigationBarHeight())
                }
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        noDataView.setEmptyMessageTextRes(R.string.empty_wallpaper_image)
        noDataView.state = ItemListState.LOADING

        val photoView: PhotoView = findViewById(R.id.photoViewInstaller)

        // The posted block runs after initScreen returns, by which point this.photoView has been
        // assigned further down; the attacher and the non-null assertion in loadUriBitmap depend
        // on that order.
        photoView.post {
            val attacher = PhotoViewAttacher(this.photoView)
            this.photoViewAttacher = attacher
            // A tap hides the system UI and fades the fake navigation bar out in 140 ms if it is
            // showing, or back in over 50 ms if it is not.
            attacher.setOnPhotoTapListener { _, _, _ ->
                val window = window
                Tools.hideSystemUI(window?.decorView)
                if (fakeNavBar?.visibility == View.VISIBLE) fakeNavBar?.fadeOut(140L)
                else fakeNavBar?.fadeIn(50L)
            }

            // The path here passed the empty check above, so File gets a non-empty path.
            val imageBitmapUri = Uri.fromFile(File(imagePathValue))

            // The options cache the decoded resource on disk, skip the animation, load at high
            // priority and apply no transformation; requestLoadImageListener receives the result.
            loadUriBitmap(this@ImageInstallerActivity,
                imageBitmapUri,
                this@ImageInstallerActivity.photoView!!,
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .priority(Priority.HIGH)
                    .dontTransform(),
                requestLoadImageListener);
        }
        this.photoView = photoView
        // Each wallpaper button first captures a bitmap from the view, then passes it to the
        // matching presenter call.
        btnOnLockScreen?.setOnClickListener {
            withViewBitmap { presenter.setImageOnLockScreen(it) }
        }

        btnOnHomeScreen?.setOnClickListener {
            withViewBitmap { presenter.setImageOnHomeScreen(it) }
        }

        btnOnHomeAndLockScreen?.setOnClickListener {
            withViewBitmap { presenter.setImageOnHomeAndLockScreen(it) }
        }

        btnChangeTarget?.setOnClickListener {
            toggleTarget()
        }

        val actionIntent = Intent(Intent.ACTION_SET_WALLPAPER)

        // One height drives both the bottom bar margin and the fake navigation bar height, so the
        // two stay aligned.
        val navigationBarHeight = Tools.getNavigationBarHeight()
        bottomNavigation.setMargins(bottom = navigationBarHeight)
        fakeNavBar?.layoutParams?.apply {
            height = navigationBarHeight
        }

        startPeriodicRefresh()
    }

    // A failed load switches the placeholder to its empty message and shows the load-failure toast
    // through error code 3. Returning false lets Glide go on with its normal handling of the
    // target.
    private val requestLoadImageListener = object : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            noDataView.state = ItemListState.EMPTY
            onError(3)
            return false
        }

        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            if (originalHeight == 0) {
                originalHeight = resource.height
            }
            if (originalWidth == 0) {
                originalWidth = resource.width
            }

            if (!imageReady) {
                imageReady = true
                // Scale levels need measured view sizes, so they are set on the next global
                // layout; the listener removes itself on its first call and runs only once.
                photoView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        try {
                            photoView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                            Tools.logError(TAG, "originalHeight:$originalHeight; originalWidth:$originalWidth")

                            // update() resyncs the attacher with the drawable that Glide has just
                            // set, before the scale type and levels are applied.
                            photoViewAttacher?.apply {
                                update()

                                setScaleType(ImageView.ScaleType.CENTER_CROP)

                                val viewHeight = (photoView?.measuredHeight?.toFloat()) ?: 0f
                                val viewWidth = (photoView?.measuredWidth?.toFloat()) ?: 0f
                                val bitmapHeight = originalHeight.toFloat()
                                val bitmapWidth = originalWidth.toFloat()

                                // Zoom at which the center-cropped image is shown at its original pixel size
                                var zoomX = bitmapWidth / viewWidth
                                var zoomY = bitmapHeight / viewHeight
                                // Example: a 2160x3840 bitmap in a 1080x1920 view gives zoomX =
                                // zoomY = 2, so the levels are 1, 2 and 2.0001. A 720x1280 bitmap
                                // gives 0.667, which is raised to 1, so the levels become 0.9999,
                                // 1 and 1.0001.
                                var scaling = Math.min(zoomY, zoomX)
                                scaling = Math.max(1f, scaling)

                                val minimumScale = if (scaling == 1f) 0.9999f else 1f
                                // The library wants minimum < medium < maximum after every setter,
                                // so the three are set together; the maximum sits just above the
                                // medium (original pixel size), as the minimum sits just below 1.
                                setScaleLevels(minimumScale, scaling, scaling + 0.0001f)
                                // Starts at scale 1, the plain center-crop fit, so the user zooms
                                // in toward the original pixel size.
                                setScale(1f)

                                // The placeholder leaves its loading state only here; if anything
                                // above throws, the catch logs it and loading stays shown.
                                noDataView.state = ItemListState.ALL_READY

                                Tools.logError(TAG, "attacher scaling min:" + getMinimumScale() + ", medium:" + getMediumScale() + ", max:" + getMaximumScale())
                            }
                        } catch (e: Throwable) {
                            Tools.logCrash2(TAG, "ERROR!!! getBitmapFromView()", e)
                        }
                    }
                })
            }

            return false
        }
    }

    // Buttons are first shown or hidden by the Tools.isNotMiui check, then updateButtonVisibility
    // narrows them for the current target, so the target rules win where both touch a button.
    override fun onResume() {
        super.onResume()

        if (Tools.isNotMiui()) {
            btnOnLockScreen?.visibility = View.VISIBLE
            btnOnHomeScreen?.visibility = View.VISIBLE
            btnOnHomeAndLockScreen?.visibility = View.VISIBLE
        } else {
            btnOnHomeScreen?.visibility = View.VISIBLE
            btnOnLockScreen?.visibility = View.GONE
            btnOnHomeAndLockScreen?.visibility = View.GONE
        }

        updateButtonVisibility()
    }

    override fun isLayoutFullscreen(): Boolean = true

    // The result carries the current target, including any toggle, under the same key that open
    // used to pass it in.
    override fun showSuccess() {
        hideLoading()
        Tools.showToast(Res.getString(R.string.wallpaper_success_set))
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra(PARAM_SET_WALLPAPER_TARGET, wallpaperTargetValue)
        })
        finish()
    }

    // Codes 1 and 2 show the set-failure message and 3 the load-failure message; any other code
    // only hides the loading view.
    override fun onError(errorCode: Int) {
        hideLoading()
        when (errorCode) {
            1 ->
                Tools.showToast(Res.getString(R.string.wallpaper_fail_set))
            2 ->
                Tools.showToast(Res.getString(R.string.wallpaper_fail_set))
            3 ->
                Tools.showToast(Res.getString(R.string.wallpaper_fail_load))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_tutorial, menu)
        menu.findItem(R.id.action_show_tutorial).setVisible(true)
        menu.findItem(R.id.action_settings).setVisible(false)
        return true
    }

    // The home arrow goes back, and the tutorial menu item ends the tutorial through the
    // presenter.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")

        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                onBack()
                return true
            }
            R.id.action_show_tutorial -> {
                presenter.finishTutorial()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun sendAnalytics() {
        Tools.trackAction(Action.openScreen(),
            Bundle().apply {
                putString("screen_name", ScreenName.imageInstaller())
                putString("category", Category.screen())
                putString("label", ScreenName.imageInstaller())
            })
    }

    override fun hideTutorial() {
        //do nothing
    }

    override fun getActivity2(): Activity {
        return this
    }

    // BOTH hides only the change-target button. HOME or LOCK hides the combined button, shows
    // change-target and shows only the matching single button. Any other value hides the combined
    // button and leaves the home and lock buttons as onResume set them.
    private fun updateButtonVisibility() {
        when (wallpaperTargetValue) {
            WALLPAPER_TARGET_BOTH -> {
                btnChangeTarget?.visibility = View.GONE
            }
            else -> {
                btnOnHomeAndLockScreen?.visibility = View.GONE
                btnChangeTarget?.visibility = View.VISIBLE
            }
        }

        when (wallpaperTargetValue) {
            WALLPAPER_TARGET_HOME -> {
                btnOnLockScreen?.visibility = View.GONE
                btnOnHomeScreen?.visibility = View.VISIBLE
            }
            WALLPAPER_TARGET_LOCK -> {
                btnOnLockScreen?.visibility = View.VISIBLE
                btnOnHomeScreen?.visibility = View.GONE
            }
        }
    }

    // HOME and LOCK swap with each other; any other value, BOTH included, becomes BOTH, and in
    // that case the change-target button is hidden.
    private fun toggleTarget() {
        wallpaperTarget = when (wallpaperTargetValue) {
            WALLPAPER_TARGET_HOME -> WALLPAPER_TARGET_LOCK
            WALLPAPER_TARGET_LOCK -> WALLPAPER_TARGET_HOME
            else -> WALLPAPER_TARGET_BOTH
        }
        updateButtonVisibility()
    }

    // The bitmap handed to run comes from the view through asyncBitmapFromView, not from the file.
    // A null view or a null bitmap reports error 1, while an exception thrown while starting the
    // capture is only logged.
    private fun withViewBitmap(run: (Bitmap) -> Unit) {
        showLoading { hideLoading() }
        try {
            photoView?.let {
                asyncBitmapFromView(it) {
                    if (it != null) {
                        run(it)
                    } else {
                        onError(1)
                    }
                }
            } ?: onError(1)
        } catch (e: Throwable) {
            Tools.logCrash2(TAG, "ERROR!!! getBitmapFromView()", e)
        }
    }

    @SuppressLint("CheckResult")
    private fun startPeriodicRefresh() {
        // The ticker only starts while the install tutorial is pending. Its subscription result
        // is not kept, hence the CheckResult suppression.
        if (Preferences.needShowWallpaperTutorial()) {
            // When the ticker completes, the tutorial is finished through the presenter; each tick
            // does nothing.
            Tools.createTicker(10L, 0, 100L)
                .doOnComplete {
                    presenter.finishTutorial()
                }
                .subscribe {
                }
        }
    }

    companion object {
        /**
         * The default of -1 equals WALLPAPER_TARGET_BOTH. The screen is started for a result under
         * the IMAGE_INSTALLER_ACTIVITY code, and the intent is built on the application context.
         */
        fun open(objContext: Any, imagePath: String?, setWallpaperOn: Int = -1) {
            Tools.logDebug(ImageInstallerActivity::class.java.simpleName,"open()")

            val intent = Intent(Res.getAppContext(), ImageInstallerActivity::class.java)
                .putExtra(PARAM_IMAGE_PATH, imagePath)
                .putExtra(PARAM_SET_WALLPAPER_TARGET, setWallpaperOn)

            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.IMAGE_INSTALLER_ACTIVITY.code)
        }

        private const val PARAM_IMAGE_PATH = "IMAGE_PATH"
        private const val PARAM_SET_WALLPAPER_TARGET = "SET_WALLPAPER_TARGET"
        /**
         * HOME and LOCK are public so callers can pass them to open. BOTH stays private and is
         * reached through the -1 default.
         */
        val WALLPAPER_TARGET_HOME = 0
        val WALLPAPER_TARGET_LOCK = 1
        private const val WALLPAPER_TARGET_BOTH = -1

    }
}
