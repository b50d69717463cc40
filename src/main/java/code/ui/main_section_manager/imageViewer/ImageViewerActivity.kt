/*
 * Shows one image file passed in through the launch intent and lets the user page through the
 * presenter's image list, with a bottom sheet of metadata (path, dates, camera data, location,
 * size and resolution) and actions to share, open with another app, set as wallpaper or delete.
 * The presenter fills the sheet through the show* callbacks, and this view supplies the current
 * image. On each resume, settingImage resolves the file from the intent, then asks the presenter
 * for the list, which builds the adapter; from then on a page change replaces the cached image
 * with the adapter's item at the current page. The sheet's peek height and filler views follow
 * navigation bar height and screen rotation, and are recomputed on display changes, configuration
 * changes and system UI visibility changes.
 */
package code.ui.main_section_manager.imageViewer

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import code.data.FileItem
import code.data.GeneralFile
import code.data.adapters.ImageViewerAdapter
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity
import code.ui.widget.NoListDataView
import code.utils.PhUtils
import code.utils.Res
import code.utils.WorkWithInternalStorageAndSdCard.extensions.findDocumentFile
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.findLazyView
import code.utils.hideWithAnimation
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITagImpl
import code.utils.runIfTrue
import code.utils.setPaddingBottom
import code.utils.setPaddingTop
import code.utils.showWithAnimation
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.belreren.R
import java.io.File
import javax.inject.Inject

class ImageViewerActivity : PresenterActivity(), ImageViewerContract.View, ImageViewerAdapter.Callback, IModelView.Listener {
    companion object : ITagImpl {

        /**
         * Starts the viewer only for a non-null file; a null file is silently ignored. The File
         * goes in as the serializable "IMAGE_FILE" extra that getImageFile reads back. The request
         * code lets the caller receive the result set in onActivityResult.
         */
        fun launch(objContext: Any, imageFile: File?) {
            imageFile?.also {
                Tools.startActivityForResultSafe(objContext,
                        Intent(Res.context, ImageViewerActivity::class.java).putExtra("IMAGE_FILE", it),
                        ActivityRequestCode.IMAGE_VIEWER_ACTIVITY.code)
            }
        }
    }

    private var coordinatorLayout: CoordinatorLayout? = null // bottom sheet
    private var bottomSheetLayout: NestedScrollView? = null // bottom sheet
    /**
     * Created inside the fetchImages callback, so it stays null until the first list arrives, and
     * getCurrentImage2 returns null until then.
     */
    private var adapter: ImageViewerAdapter? = null
    /**
     * Registered in initScreen and unregistered and cleared in onDestroy, so the display service
     * holds no reference to this activity after it is destroyed.
     */
    private var displayListener: DisplayManager.DisplayListener? = null

    /**
     * Cache for the current image: null until getImageFile resolves it from the intent, then
     * overwritten by initImage with the adapter item whenever a page is selected.
     */
    private var imageFile: GeneralFile? = null


    override val TAG: String = Companion.TAG
    override val layoutId: Int get() = R.layout.activity_image_viewer
    override fun getActivity(): AppCompatActivity = this
    @Inject lateinit var presenter: ImageViewerContract.Presenter
    override fun getImageView(): ImageView = mapImageView

    private val toolbar: Toolbar by findLazyView(R.id.toolbar)

    private val viewPager: ViewPager by findLazyView(R.id.viewPager)

    private val mapImageView: AppCompatImageView by findLazyView(R.id.mapImageView)
    private val pathLine: RelativeLayout by findLazyView(R.id.pathLine)
    private val pathValue: AppCompatTextView by findLazyView(R.id.pathValue)
    private val pathTitle: AppCompatTextView by findLazyView(R.id.pathTitle)
    private val creationDateLine: RelativeLayout by findLazyView(R.id.creationDateLine)
    private val creationTimeValue: AppCompatTextView by findLazyView(R.id.creationTimeValue)
    private val takePhotoLine: RelativeLayout by findLazyView(R.id.takePhotoLine)
    private val cameraInfoLine: RelativeLayout by findLazyView(R.id.cameraInfoLine)
    private val takePhotoDateValue: AppCompatTextView by findLazyView(R.id.takePhotoDateValue)
    private val deviceNameValue: AppCompatTextView by findLazyView(R.id.deviceNameValue)
    private val apertureValue: AppCompatTextView by findLazyView(R.id.apertureValue)
    private val focalLengthValue: AppCompatTextView by findLazyView(R.id.focalLengthValue)
    private val isoValue: AppCompatTextView by findLazyView(R.id.isoValue)
    private val exposureValue: AppCompatTextView by findLazyView(R.id.exposureValue)
    private val locationLine: RelativeLayout by findLazyView(R.id.locationLine)
    private val imageResolutionValue: AppCompatTextView by findLazyView(R.id.imageResolutionValue)
    private val imageSizeValue: AppCompatTextView by findLazyView(R.id.imageSizeValue)
    private val locationValue: AppCompatTextView by findLazyView(R.id.locationValue)
    private val imageNameValue: AppCompatTextView by findLazyView(R.id.imageNameValue)
    private val listNoData: NoListDataView by findLazyView(R.id.listNoData)

    //Bottom sheet
    private val bottomSheetView: NestedScrollView by findLazyView(R.id.bottom_sheet)
    private val icArrow: AppCompatImageView by findLazyView(R.id.icArrow)
    private val shareBtn: AppCompatImageView by findLazyView(R.id.shareBtn)
    private val setAsWallpaperBtn: AppCompatImageView by findLazyView(R.id.setAsWallpaperBtn)
    private val deleteBtn: AppCompatImageView by findLazyView(R.id.deleteBtn)
    private val viewFakeBtmViewVerticalRight: View by findLazyView(R.id.viewFakeBtmViewVerticalRight)
    private val viewFakeBtmViewVerticalLeft: View by findLazyView(R.id.viewFakeBtmViewVerticalLeft)
    private val viewFakeBtmView: View by findLazyView(R.id.viewFakeBtmView)
    private val llBottomSheet: LinearLayout by findLazyView(R.id.llBottomSheet)
    private val viewFakeNavBar: View by findLazyView(R.id.viewFakeNavBar)
    private val toolbarContainer: View by findLazyView(R.id.toolbarContainer) // toolbar


    /**
     * Read once, on first use; a value of 0 is treated by updateBottomSheetLayout as a device
     * without a navigation bar.
     */
    private val navBarHeight by lazy { Tools.getNavigationBarHeight() }
    private val statusBarHeight by lazy { Tools.getStatusBarHeight() }


    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectImageViewerActivity(this)
    }

    /**
     * Shares cameraInfoLine with showCameraInfo, so whichever of the two the presenter calls last
     * decides whether that block is visible.
     */
    override fun showName(name: String) {
        if (name.isEmpty()) {
            cameraInfoLine.visibility = View.GONE
            return
        }
        cameraInfoLine.visibility = View.VISIBLE
        deviceNameValue.text = name
    }

    /**
     * The block is hidden only when both dates are empty. For ("", "X") it is shown with a blank
     * creation value and a visible take-photo row, and the take-photo row is switched on its own
     * in every case.
     */
    override fun showDates(createFileDate: String, takePhotoData: String) {
        if (createFileDate.isEmpty() && takePhotoData.isEmpty()) {
            creationDateLine.visibility = View.GONE
            return
        }
        creationDateLine.visibility = View.VISIBLE
        creationTimeValue.text = createFileDate
        if (takePhotoData.isNotEmpty()) {
            takePhotoLine.visibility = View.VISIBLE
            takePhotoDateValue.text = takePhotoData
        } else {
            takePhotoLine.visibility = View.GONE
        }
    }

    override fun showLocation(location: String) {
        if (location.isEmpty()) {
            locationLine.visibility = View.GONE
            return
        }
        locationLine.visibility = View.VISIBLE
        locationValue.text = location
        // A tap on the location row asks the presenter to load images again.
        locationLine.setOnClickListener { presenter.loadImages() }
    }

    /**
     * Logs an open-screen event, using the screen name for both screen_name and label.
     */
    override fun sendAnalytics() {
        val eventParam = Bundle().apply {
            putString("screen_name", ScreenName.imageViewer)
            putString("category", Category.imageViewer)
            putString("label", ScreenName.imageViewer)
        }
        Tools.trackAction(Action.openScreen, eventParam)
    }

    /**
     * Delegates to getImageFile, so it returns the cached image or resolves it from the intent on
     * first use.
     */
    override fun getCurrentImage(): GeneralFile? = getImageFile()

    override fun showCameraInfo(aperture: String, exposure: String, focalLength: String, iso: String) {
        // The whole row is hidden only when all four values are empty. If any one is present, all
        // four text views are set, blanks included.
        if (aperture.isEmpty() && iso.isEmpty() && focalLength.isEmpty() && exposure.isEmpty()) {
            cameraInfoLine.visibility = View.GONE
            return
        }
        cameraInfoLine.visibility = View.VISIBLE
        apertureValue.text = aperture
        focalLengthValue.text = focalLength
        isoValue.text = iso
        exposureValue.text = exposure
    }

    override fun showSizeInfo(size: String, resolution: String) {
        //set image size and resolution
        imageResolutionValue.text = resolution
        imageSizeValue.text = size
    }

    override fun showPath(path: String, parentFolderName: String) {
        if (path.isEmpty()) {
            pathLine.visibility = View.GONE
            return
        }
        pathLine.visibility = View.VISIBLE
        pathValue.text = path
        pathTitle.text = parentFolderName
    }

    override fun showTitle(name: String) {
        imageNameValue.text = name
    }

    /**
     * Registers the presenter with the base class and attaches this view, which must happen before
     * any presenter call reaches the show* methods.
     */
    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

    @SuppressLint("SetTextI18n")
    private fun setupBottomSheet() {
        BottomSheetBehavior.from(findBottomSheet()).apply {

            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Toolbar alpha runs from 102 when collapsed to 255 when fully expanded: for
                    // offset 0.5, 153*0.5 = 76.5, truncated to 76, plus 102 gives 178.
                    val alpha = (153 * slideOffset).toInt() + 102
                    val toolbarColor = Color.argb(alpha, 0, 0, 0)
                    toolbarContainer.setBackgroundColor(toolbarColor)
                    llBottomSheet.setBackgroundColor(toolbarColor)
                    viewFakeBtmViewVerticalRight.setBackgroundColor(toolbarColor)
                    viewFakeBtmViewVerticalLeft.setBackgroundColor(toolbarColor)
                    // At an offset of 0.95 or more nothing changes here; below it the back arrow
                    // is set. The down arrow itself comes from onStateChanged.
                    updateNavigationIcon(slideOffset >= 0.95f)
                    // Hides the bottom filler as soon as the sheet begins to rise; onStateChanged
                    // shows it again on collapse.
                    viewFakeBtmView
                            ?.takeIf { it.isVisible }
                            ?.takeIf { slideOffset > 0f }
                            ?.also {
                                viewFakeBtmView?.visibility = View.GONE
                            }
                }

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) setArrowDownIcon()
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) viewFakeBtmView?.visibility = View.VISIBLE
                }
            })
        }
        // Applies the initial peek height and filler layout right after the callback is attached.
        updateBottomSheetLayout()
    }

    private fun setArrowDownIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_down)
    }

    /**
     * Only ever switches to the back arrow, so once the sheet drops below 0.95 the down arrow set
     * on STATE_EXPANDED is replaced.
     */
    private fun updateNavigationIcon(slideUnder: Boolean) {
        //change icon on slide under status bar
        if (!slideUnder) {
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow_with_line)// back arrow
        }
    }

    private fun expandBottomSheet() {
        BottomSheetBehavior.from(findBottomSheet()).setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Only hands the current image to the presenter; no share intent is built in this class.
     */
    private fun shareImage() {
        getCurrentImage()?.also { image ->
            presenter.setCurrentImage(image)
        }
    }

    private fun deleteImage() {
        // Launches the delete flow for the single current image; any result comes back through
        // onActivityResult.
        Tools.logDebug(TAG, "deleteImage")
        getCurrentImage()?.also { image ->
            FileWorkActivity.launchDelete(this, arrayListOf(FileItem(image.path, 1)))
        }
    }

    private fun openImageWith() {
        Tools.logDebug(TAG, "openImageWith")
        // Does nothing when no current image can be resolved.
        getCurrentImage()?.also { image ->
            val intent = Intent(Intent.ACTION_VIEW)
            val data = when {
                Tools.isRuntimeSupported() -> when {
                    StorageTools.isNeedToUseDocumentFile(image.path) -> image.documentFile?.uri
                    else -> FileProvider.getUriForFile(this, "$packageName.provider", image.file ?: File(""))
                }
                else -> Uri.fromFile(image.file)
            }
            // The read grant lets the app picked in the chooser open a content URI that it could
            // not otherwise read.
            val viewIntent = intent
                    .setDataAndType(data, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            PhUtils.openWithChooser(this, viewIntent, R.string.open_with)
        }
    }

    private fun installWallpaper() {
        getCurrentImage()?.also { file -> ImageInstallerActivity.open(this, file.path) }
    }

    /**
     * Looks the sheet up under rootContainer on every call rather than keeping a reference, so
     * each BottomSheetBehavior.from call sees the current view.
     */
    private fun findBottomSheet(): NestedScrollView {
        return findViewById<CoordinatorLayout>(R.id.rootContainer).findViewById(R.id.bottom_sheet)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        listNoData?.canShowLoadingView = true

        super.initScreen(savedInstanceState)
        // Pads the bottom filler by the navigation bar height so that it covers the area behind
        // the bar.
        viewFakeBtmView.setPaddingTop(navBarHeight)
        Tools.applyRotatedInsets(toolbarContainer)
        Tools.applyWindowInsets(llBottomSheet)

        // Lets the window draw outside the usual screen limits, which is why the filler views and
        // peek heights add the bar heights themselves.
        window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //Follow system UI visibility with the toolbar and the bottom sheet
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            toolbarContainer.visibility = visibility
            bottomSheetView.visibility = visibility
            // Posted so that isVisible is read after the new visibility has been applied. A
            // visible sheet re-runs the layout; a hidden one hides all three filler views.
            bottomSheetView?.post {
                when (bottomSheetView.isVisible) {
                    true -> updateBottomSheetLayout()
                    else -> {
                        viewFakeBtmViewVerticalRight.visibility = View.GONE
                        viewFakeBtmView.visibility = View.GONE
                        viewFakeBtmViewVerticalLeft.visibility = View.GONE
                    }
                }
            }
        }

        coordinatorLayout = findViewById<View?>(R.id.rootContainer) as CoordinatorLayout?
        bottomSheetLayout = coordinatorLayout?.findViewById<View?>(R.id.bottom_sheet) as NestedScrollView?
        setupBottomSheet()

        // Wires the sheet buttons; the share and open-with menu items reach the same helpers
        // through onOptionsItemSelected.
        icArrow?.setOnClickListener { expandBottomSheet() }
        shareBtn?.setOnClickListener { shareImage() }
        setAsWallpaperBtn?.setOnClickListener { installWallpaper() }
        deleteBtn?.setOnClickListener { deleteImage() }

        // Register a display listener
        displayListener = object : DisplayManager.DisplayListener {

            override fun onDisplayAdded(displayId: Int) {
                Tools.logDebug(TAG, "onDisplayAdded($displayId)")
            }

            override fun onDisplayChanged(displayId: Int) {
                Tools.logDebug(TAG, "onDisplayChanged($displayId)")
                updateBottomSheetLayout()
            }

            override fun onDisplayRemoved(displayId: Int) {
                Tools.logDebug(TAG, "onDisplayRemoved($displayId)")
            }
        }.also { (getSystemService(DISPLAY_SERVICE) as DisplayManager).registerDisplayListener(it, Handler()) }

    }

    /**
     * With a navigation bar, rotations 0 and 180 use the portrait layout, while 90 and 270 use the
     * landscape layout with the bar on the right or the left; the side fillers are then padded by
     * the bar height. A rotation outside these four only applies the padding. Without a bar
     * (height 0), peek = min sheet height + status bar, all fillers are hidden and the fake nav
     * bar height is set to 0.
     */
    private fun updateBottomSheetLayout() {
        val mBottomSheetBehavior = BottomSheetBehavior.from(findBottomSheet())

        when {
            navBarHeight > 0 -> {
                when ((getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation) {
                    Surface.ROTATION_0 -> { //default rotation
                        Tools.logDebug(TAG, "ROTATION_0")
                        applyPortraitLayout()
                    }
                    Surface.ROTATION_90 -> { //Navigation bar on right side
                        Tools.logDebug(TAG, "ROTATION_90")
                        applyLandscapeLayout(onRight = true)
                    }
                    Surface.ROTATION_180 -> { //reverse portrait
                        Tools.logDebug(TAG, "ROTATION_180")
                        applyPortraitLayout()
                    }
                    Surface.ROTATION_270 -> { //Navigation bar on left side
                        Tools.logDebug(TAG, "ROTATION_270")
                        applyLandscapeLayout(onRight = false)
                    }
                }
                viewFakeBtmViewVerticalLeft.setPaddingBottom(navBarHeight)
                viewFakeBtmViewVerticalRight.setPaddingBottom(navBarHeight)
            }
            else -> {
                //if no navigation bar on device
                mBottomSheetBehavior.setPeekHeight(resources.getDimensionPixelOffset(R.dimen.min_bottom_sheet_height) + statusBarHeight)

                viewFakeBtmViewVerticalRight.visibility = View.GONE
                viewFakeBtmViewVerticalLeft.visibility = View.GONE
                viewFakeBtmView.visibility = View.GONE
                viewFakeNavBar?.layoutParams?.apply {
                    height = navBarHeight
                }
            }
        }
        Tools.logDebug(TAG, "heightNavBar = $navBarHeight")
    }

    /**
     * Apply bottom sheet layout configuration for portrait mode
     **/
    private fun applyPortraitLayout() {
        val mBottomSheetBehavior = BottomSheetBehavior.from(findBottomSheet())
        // A local read of the bar height that shadows the lazy property within this method.
        val navBarHeight = Tools.getNavigationBarHeight()
        mBottomSheetBehavior.setPeekHeight(resources.getDimensionPixelOffset(R.dimen.min_bottom_sheet_height) + navBarHeight + statusBarHeight)

        viewFakeBtmViewVerticalRight.visibility = View.GONE
        viewFakeBtmViewVerticalLeft.visibility = View.GONE
        when (mBottomSheetBehavior.state) {
            BottomSheetBehavior.STATE_EXPANDED -> viewFakeBtmView.visibility = View.GONE
            else -> viewFakeBtmView.visibility = View.VISIBLE
        }
        viewFakeNavBar?.apply {
            layoutParams?.height = navBarHeight
        }
    }

    /**
     * Apply bottom sheet layout configuration for landscape mode on two sides
     * @param onRight param get side of navigation bar on landscape mode
     **/
    private fun applyLandscapeLayout(onRight: Boolean) {
        val mBottomSheetBehavior = BottomSheetBehavior.from(findBottomSheet())
        mBottomSheetBehavior.setPeekHeight(resources.getDimensionPixelOffset(R.dimen.min_bottom_sheet_height) + statusBarHeight)

        viewFakeBtmView.visibility = View.VISIBLE
        viewFakeNavBar?.layoutParams?.height = 0

        when {
            onRight -> {
                viewFakeBtmViewVerticalLeft.visibility = View.GONE
                viewFakeBtmViewVerticalRight.visibility = View.VISIBLE
            }
            else -> {
                viewFakeBtmViewVerticalLeft.visibility = View.VISIBLE
                viewFakeBtmViewVerticalRight.visibility = View.GONE
            }
        }
    }

    /**
     * Called on each page selection. It replaces the cached image with the adapter item at the new
     * page, then reloads presenter images and rebinds the path-copy click.
     */
    private fun initImage() {
        imageFile = getCurrentImage2()
        setupCopyPathClick()
    }

    /**
     * Runs on every resume. Each run builds a fresh adapter from the presenter's list, opens it at
     * presenter.getCurrentIndex() and attaches a page listener.
     */
    private fun settingImage() {
        // Nothing is paged until the image file is known.
        getImageFile() ?: return

        presenter.fetchImages { list ->
            adapter = ImageViewerAdapter(this, this, list)
            viewPager?.adapter = adapter
            viewPager?.currentItem = presenter.getCurrentIndex()

            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageSelected(position: Int) {
                    initImage()
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }
            })
        }
    }

    /**
     * Returns the adapter item at the pager's current page, using index 0 if the pager is null,
     * and returns null before any adapter exists.
     */
    private fun getCurrentImage2(): GeneralFile? {
        adapter?.list?.let { images -> return images[viewPager?.currentItem ?: 0] }
        return null
    }

    /**
     * Resolves only when the cache is empty, which requires the "IMAGE_FILE" extra to be present
     * as a File. If the path needs DocumentFile access, the document is looked up and wrapped with
     * the file's parent path; if that lookup yields null, a plain-file wrapper is used instead.
     */
    private fun getImageFile(): GeneralFile? {
        if (imageFile == null) {
            Tools.logDebug(TAG, "set imageFile")
            (intent?.extras?.getSerializable("IMAGE_FILE") as File).apply {
                imageFile = when {
                    StorageTools.isNeedToUseDocumentFile(path) -> this@ImageViewerActivity.findDocumentFile(path)
                            ?.run { GeneralFile.makeGeneralFileFromDocumentFile(this, this@apply.parent) }
                            ?: GeneralFile.makeGeneralFileFromFile(this)
                    else -> GeneralFile.makeGeneralFileFromFile(this)
                }
            }
        }
        return imageFile
    }

    override fun onResume() {
        super.onResume()
        // settingImage runs first so that the image and list exist before the presenter reload in
        // setupCopyPathClick.
        settingImage()
        setupCopyPathClick()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so that no display callback reaches a destroyed
        // activity.
        displayListener?.also { (getSystemService(DISPLAY_SERVICE) as DisplayManager).unregisterDisplayListener(it) }
        displayListener = null
        super.onDestroy()
    }

    private fun setupCopyPathClick() {
        // A throwable from the reload or the listener setup is logged and swallowed. If
        // reloadImages throws, the click listener is not set on that pass.
        try {
            presenter.reloadImages()

            pathLine.setOnClickListener {
                //copy image path to the clipboard
                Tools.copyToClipboard(this@ImageViewerActivity, getCurrentImage()?.path, getString(R.string.text_copy_to_clipboard))
            }
        } catch (t: Throwable) {
            Tools.logErrorWithThrowable(TAG, "setBottomSheet", t)
        }
    }

    override fun onModelAction(action: Int, model: Any?) {

    }

    /**
     * Every tap hides the system bars, then toggles the fake nav bar with an animation. When
     * showing it in portrait, its height is also set to 0.
     */
    override fun onClick() { //single tap on image
        Tools.hideSystemBars(window?.decorView)

        when {
            viewFakeNavBar?.isVisible == true -> {
                viewFakeNavBar?.hideWithAnimation(140)
            }
            else -> {
                viewFakeNavBar?.showWithAnimation(50)
                if (Tools.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    viewFakeNavBar?.layoutParams?.height = 0
            }
        }

    }

    /**
     * Only logs the touch action and always returns whatever the default handling returns.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Tools.logDebug(TAG, "ACTION_DOWN")
            }
            MotionEvent.ACTION_MOVE -> {
                Tools.logDebug(TAG, "ACTION_MOVE")
            }
            MotionEvent.ACTION_UP -> {
                Tools.logDebug(TAG, "ACTION_UP")
            }
            MotionEvent.ACTION_CANCEL -> {
                Tools.logDebug(TAG, "ACTION_CANCEL")
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Tells the base class to lay out full screen, which the bar-height padding and peek sizes
     * above rely on.
     */
    override fun isLayoutFullscreen(): Boolean {
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_image_viewer, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        return when (item.itemId) {
            // While the sheet is expanded, back collapses it instead of leaving; otherwise the
            // elvis branch calls onBack.
            android.R.id.home -> { //arrow back selected
                val behavior = BottomSheetBehavior.from(findBottomSheet())
                (BottomSheetBehavior.STATE_EXPANDED == behavior.state).runIfTrue {
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                } ?: onBack()
                true
            }
            R.id.action_sharing -> { // share button selected
                shareImage()
                true
            }
            R.id.action_open_with -> { // open with button selected
                openImageWith()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * When the screen configuration changes, update the bottom sheet layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateBottomSheetLayout()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tools.logError(TAG, "!!! onActivityResult($requestCode, $resultCode, ${data?.data.toString()})")

        // On a successful COPY_ACTIVITY result, the result is passed on to the caller and the
        // current page is removed. With a count of 1 the page is removed and the viewer finishes.
        // At index 0 the pager stays at 0. At index 3 it moves to 2 first, and then page 3 is
        // deleted, so the previous image is shown.
        when (requestCode) {
            ActivityRequestCode.COPY_ACTIVITY.code -> {
                if (resultCode == RESULT_OK) {
                    setResult(resultCode)
                    viewPager?.apply {
                        val itemNum = currentItem
                        this@ImageViewerActivity.adapter?.apply {
                            when {
                                count == 1 -> {
                                    deleteImageFromList(itemNum)
                                    finish()
                                }
                                itemNum == 0 -> {
                                    currentItem = 0
                                    deleteImageFromList(itemNum)
                                }
                                else -> {
                                    currentItem = itemNum - 1
                                    deleteImageFromList(itemNum)
                                }
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
