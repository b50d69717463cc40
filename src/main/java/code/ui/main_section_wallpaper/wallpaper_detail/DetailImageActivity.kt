/*
 * Shows a swipeable pager of wallpaper images with an expandable bottom sheet of details, and
 * turns toolbar, sheet and button actions into presenter calls for favoriting, downloading,
 * sharing and setting wallpapers. Launch data arrives as intent extras that getters read on first
 * use. initScreen builds the pager list from them, picks the start page and binds the sheet to the
 * current image, and each page change or first insets dispatch repeats that binding through
 * onPageChangedRefresh. Storage-dependent actions go through requestStoragePermission, which holds
 * its callback in permissionsListener until a grant arrives. Presenter results return through
 * showImages, onDownloadSuccess and onActivityResult.
 */
package code.ui.main_section_wallpaper.wallpaper_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import code.data.Image
import code.data.ImageTag
import code.data.RequestImages
import code.data.adapters.PhotosPagerAdapter
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.bottomInfo.ItemPictureBottomInfo
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract
import code.ui.widget.BottomDetailImageView
import code.ui.widget.TempTransfer
import code.ui.widget.ViewPager
import code.utils.PhUtils
import code.utils.Preferences
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.getStoragePermissionName
import code.utils.ifTrue
import code.utils.interfaces.IModelView
import code.utils.interfaces.ITagImpl
import code.utils.isStoragePermissionGranted
import code.utils.managers.PushNotificationManager
import code.utils.permissions.PermissionTools
import code.utils.runIfTrue
import code.utils.setViewHeight
import code.utils.tools.Tools
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.belreren.R
import javax.inject.Inject

/**
 * Acts as the presenter's view, the pager adapter's callback, the listener for model actions
 * raised by the info view, and the tutorial owner, so most of its public methods are entry points
 * called from those collaborators.
 */
class DetailImageActivity : PresenterActivity(), DetailImageContract.View, PhotosPagerAdapter.Callback, IModelView.Listener, TutorialWallpaperDetailsContract.ViewOwner {

    companion object : ITagImpl {
        /**
         * Puts the image, list and request under the same keys that the image, imageList and
         * requestImages getters read back, and starts the screen for a result with
         * IMAGE_DETAIL_ACTIVITY's code so the caller gets a result.
         */
        fun open(objContext: Any, image: Image? = null, listImages: ArrayList<Image>? = null, request: RequestImages? = null) {
            val tag = DetailImageActivity::class.java.simpleName
            Tools.logDebug(tag, "open($image)")
            Tools.startActivityForResultSafe(objContext, Intent(Res.getAppContext(), DetailImageActivity::class.java)
                    .putExtra("IMAGE_ITEM", image)
                    .putParcelableArrayListExtra("LIST_IMAGES", listImages)
                    .putExtra("REQUEST_IMAGES", request), ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code)
        }

        /**
         * Cuts a long list down to a window around the given image. Null or empty input gives
         * null, and a list under 800 items is returned with the request unchanged. Any exception
         * thrown inside also yields null.
         */
        fun paginate(list: List<Image>?, image: Image?, request: RequestImages?): Pair<List<Image>, RequestImages?>? {
            return try {
                if (list.isNullOrEmpty()) return null
                if (list.size < 800) {
                    return Pair(list, request)
                } else {
                    val start: Int
                    val end: Int
                    val position = list.indexOf(image)
                    // The window is up to 50 items before the image and 49 after it. For a
                    // 1000-item list with the image at 500 this gives start 450, end 550 and a
                    // 100-item slice. For position 960 it gives 910 to 1000 (90 items).
                    start = if (position - 50 < 0) 0 else position - 50
                    end = if (position + 50 > list.size - 1) list.size else position + 50
                    val subList = list.subList(start, end)
                    // If the image is not in the list, indexOf gives -1, so the slice is 0 until
                    // 49; it cannot contain the image, and the check below returns null.
                    val newPosition = subList.indexOf(image)

                    //ищем позицию среди среза списка
                    if (newPosition == -1) return null

                    // newPosition equals min(position, 50), so page is 0 or 1, and either way
                    // setPage receives 1. setPage is called on the same request object that is
                    // returned.
                    val page = newPosition / 50
                    request?.setPage(if (page == 0) 1 else page)

                    return Pair(subList, request)
                }
            } catch (ignored: Throwable) {
                null
            }
        }
    }

    /**
     * Reads the REQUEST_IMAGES extra on first access and caches it in the backing field. While the
     * extra is absent, each access reads the intent again.
     */
    private var requestImages: RequestImages? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getParcelable("REQUEST_IMAGES")
            }
            return field
        }
    private val contentContainer: View by bindView(R.id.contentContainer)
    private val toolbar: Toolbar by bindView(R.id.toolbar)
    /**
     * okNestedScroll and getBottomSheet() both refer to R.id.bottom_sheet. getBottomSheetView
     * returns this field, while getBottomSheet searches rootContainer on each call.
     */
    private val okNestedScroll: NestedScrollView by bindView(R.id.bottom_sheet)
    private val infoView: BottomDetailImageView? by bindView(R.id.infoView)
    private val viewPager: ViewPager by bindView(R.id.viewPager)
    private val tvInstallImage: AppCompatButton by bindView(R.id.tvInstallImage)
    private val icArrow: AppCompatImageView by bindView(R.id.icArrow)
    private val cBackBtn: AppCompatImageView by bindView(R.id.cBackBtn)
    private val llBottomNavigation: RelativeLayout by bindView(R.id.llBottomNavigation)
    private val viewFakeBtmView: View? by bindView(R.id.viewFakeBtmView)
    private val llBottomSheet: LinearLayout by bindView(R.id.llBottomSheet)
    private val bannerLayout: View by bindView(R.id.banner_layout)
    private val fakeNavBar: View by bindView(R.id.fakeNavBar)
    /**
     * These come from the view contract and stay null until initMenuViews runs after the options
     * menu has been inflated.
     */
    override var favoriteButton: View? = null
    override var downloadButton: View? = null
    override var shareButton: View? = null
    private var photosAdapter: PhotosPagerAdapter? = null
    /**
     * Set to true in loadMore and back to false at the end of showImages, whatever that call adds.
     */
    private var loadingMore: Boolean = false
    /**
     * Limits the follow-up install in onActivityResult to one per activity instance, so a
     * lock/home pair install stops after its second wallpaper.
     */
    private var clickCount: Int = 0
    /**
     * Navigation bar bottom inset, stored once by the insets listener in initScreen.
     */
    private var bottomInset: Int = 0
    private var image: Image? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getParcelable("IMAGE_ITEM")
            }
            return field
        }
    /**
     * The lock/home pair is read from two separate extras. When no list or single image is given,
     * the pager shows the lock image first and the home image second, and the install flow uses
     * both.
     */
    private var imageForHome: Image? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getParcelable("IMAGE_FOR_HOME_SCREEN_ITEM")
            }
            return field
        }
    private var imageForLock: Image? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getParcelable("IMAGE_FOR_LOCK_SCREEN_ITEM")
            }
            return field
        }
    private var imageList: ArrayList<Image>? = null
        get() {
            if (field == null) {
                field = intent?.extras?.getParcelableArrayList<Image>("LIST_IMAGES")
            }
            return field
        }

    @Inject
    lateinit var presenter: DetailImagePresenter
    /**
     * requestPermissionCode tags the first system permission request, and requestSettingsCode tags
     * the request made after the rationale dialog. requestInstallCode is the activity request code
     * used when the settings screen is opened, and onActivityResult checks for it.
     */
    private val requestPermissionCode = 1
    private val requestSettingsCode = 2
    private val requestInstallCode = 3
    /**
     * Holds the pending callback of the latest requestStoragePermission call; each call replaces
     * it. The permission result, dialog and activity result handlers invoke it later.
     */
    private var permissionsListener: ((Boolean) -> Unit)? = null
    override val layoutId: Int get() = R.layout.activity_image_detail_wallpaper
    override val expandButton: View get() = llBottomNavigation
    /**
     * Always false; isLoading returns it.
     */
    private val keepScreenOn: Boolean
        get() = false
    private var favoriteMenuItem: MenuItem? = null
    private var downloadMenuItem: MenuItem? = null
    private var shareMenuItem: MenuItem? = null
    private var filterMenuItem: MenuItem? = null
    private var setWallpaperMenuItem: MenuItem? = null
    private var layoutContainer: CoordinatorLayout? = null
    private var bottomSheetScroll: NestedScrollView? = null

    /**
     * Only calls hideTutorial, which has an empty body in this class.
     */
    private fun refreshNoop() {
        hideTutorial()
    }

    @SuppressLint("SetTextI18n")
    private fun setupBottomSheet(image: Image?) {
        val sheet = BottomSheetBehavior.from(getBottomSheet())
        sheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Alpha grows with the slide offset: 0 gives 102, 0.5 gives 178 and 1 gives 255.
                // The toolbar and the sheet's inner layout share this color, so they darken
                // together.
                val color = Color.argb((153 * slideOffset).toInt() + 102, 54, 43, 114)
                toolbar.setBackgroundColor(color)
                getLayoutContainerLinear().setBackgroundColor(color)
                // The set-wallpaper menu item is shown only once the sheet is at least 95% open.
                // Below that it is hidden and the back button goes back to its checked state.
                onSlideUnder(slideOffset >= 0.95f)
                // The fake bottom view hides as soon as the sheet moves and comes back only when
                // the sheet reaches STATE_COLLAPSED.
                if (getFakeBottomView()?.visibility == View.VISIBLE) {
                    getFakeBottomView()?.visibility = View.GONE
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    onBottomSheetExpanded()
                }
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    refreshNoop()
                    getFakeBottomView()?.visibility = View.VISIBLE
                }
            }
        })
        if (Tools.getNavigationBarHeight() != 0) {
            sheet.setPeekHeight(resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet))
        } else {
            sheet.setPeekHeight(resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet))
        }
        bindImageToSheet(image)
    }

    private fun getFakeNavBarView(): View {
        return fakeNavBar
    }

    private fun getLayoutContainerLinear(): LinearLayout {
        return llBottomSheet
    }

    private fun getBottomSheet(): NestedScrollView {
        // Looks the sheet up from rootContainer on each call. The cast throws if the found view is
        // not a NestedScrollView.
        return findViewById<CoordinatorLayout>(R.id.rootContainer).findViewById<View>(R.id.bottom_sheet) as NestedScrollView
    }

    private fun getBottomSheetView(): NestedScrollView {
        return okNestedScroll
    }

    private fun onBottomSheetExpanded() {
        Tools.logDebug(TAG, "onBottomSheetExpanded()")
        applyBackState(false)
    }

    private fun onSlideUnder(under: Boolean) {
        if (under) {
            setWallpaperMenuItem?.isVisible = (true)
            return
        }
        setWallpaperMenuItem?.isVisible = (false)
        applyBackState(true)

    }

    /**
     * In Android drawable state sets, a positive attribute means the state is on and a negative
     * one means it is off. Back mode therefore marks the button checked, and the expanded sheet
     * marks it unchecked, and the drawable picks its image from that.
     */
    private fun applyBackState(isBackMode: Boolean) {
        when (isBackMode) {
            true -> intArrayOf(1 * android.R.attr.state_checked)
            else -> intArrayOf(-1 * android.R.attr.state_checked)
        }.also { state ->
            getBackButton().setImageState(state, true)
        }
    }

    private fun getBackButton(): AppCompatImageView {
        return cBackBtn
    }


    /**
     * The action views exist only after the toolbar lays out the inflated menu, so
     * onCreateOptionsMenu posts this call instead of running it directly.
     */
    private fun initMenuViews() {
        favoriteButton = findViewById(R.id.action_favorite)
        downloadButton = findViewById(R.id.action_download)
        shareButton = findViewById(R.id.action_sharing)
        showPaywallCheck()
    }

    @SuppressLint("CheckResult")
    private fun showPaywallCheck() {
        // When the first-open paywall preference is set, the tutorial is requested from the
        // presenter after Tools.setTimer completes. The subscription is not stored, so nothing
        // cancels it on destroy.
        if (Preferences.isShowPaywallFirstOpenApp()) {
            Tools.setTimer(10L, 0, 100L)
                    .doOnComplete {
                        presenter.showTutorial()
                    }
                    .subscribe { }
        }
    }

    /**
     * Flips the flag on the image object held in the adapter list and updates the icon at once,
     * then hands the image to the presenter. The analytics event is logged only when the image
     * becomes a favorite.
     */
    private fun toggleFavorite() {
        val img = getCurrentImage() ?: return
        img.favorite = !img.favorite
        setFavoriteIcon(img.favorite)
        presenter.updateFavorite(img)
        if (img.favorite) {
            PhUtils.logEvent("wallpaper_favourite_added")
        }
    }

    private fun getFavoriteIcon(isSelected: Boolean): Int {
        // The elvis falls back to ic_star when ifTrue gives null for an unselected image.
        return isSelected.ifTrue(R.drawable.ic_star_24px)
                ?: R.drawable.ic_star
    }

    private fun setFavoriteIcon(isSelected: Boolean) {
        favoriteMenuItem?.setIcon(getFavoriteIcon(isSelected))
    }

    private fun getCurrentImage(): Image? {
        // Uses the pager's current index into the adapter list; the result is null until
        // photosAdapter is created in initScreen.
        return photosAdapter?.list?.get(viewPager?.currentItem ?: 0)
    }

    private fun bindImageToSheet(image: Image?) {
        // A null image leaves the sheet as it is. Otherwise the info view gets this activity as
        // listener, the image as model and a bottom-info item.
        image?.let { img ->
            infoView?.apply {
                listener = this@DetailImageActivity
                model = img
                setItem(ItemPictureBottomInfo(img))
            }

            infoView?.invalidate()
            // Scroll tracking, item listeners and the first next-page load run after the view has
            // processed the new item, because they are posted.
            infoView?.post {
                bindListenerToInfo()
            }
        }
    }

    private fun bindListenerToInfo() {
        infoView?.setScrollViewChangeListener(getBottomSheetView())
        infoView?.bindListenerToItemView()
        infoView?.loadNextPage()
    }

    private fun getFakeBottomView(): View? {
        return viewFakeBtmView
    }

    override val installButton: View
        get() = tvInstallImage

    override fun injectDependencies(component: PresenterComponent) {
        component.injectDetailImageActivity(this)
    }

    override fun initViews() {
        // The presenter must be injected before this point, and setPresenter runs before
        // attachView.
        setPresenter(presenter)
        presenter.attachView(this)
    }

    /**
     * For an install, the downloaded path and target go to the installer screen; a returning
     * result with the installer's request code is handled in onActivityResult. A plain download
     * only gives a toast, plus a notification when notifications are permitted.
     */
    override fun onDownloadSuccess(isInstall: Boolean, path: String, wallpaperTarget: Int) {
        hideLoading()
        if (isInstall) {
            ImageInstallerActivity.open(this, path, wallpaperTarget)
        } else {
            Tools.showToast(Res.getString(R.string.text_success_downloaded))
            if (PermissionTools.isNotificationsGranted(this)) {
                PushNotificationManager.showDownloadedNotification(this, path)
            }
        }
    }

    override fun sendAnalytics() {
        val bundle = Bundle()
        bundle.putString("screen_name", ScreenName.wallpaperDetail())
        bundle.putString("category", Category.wallpapers())
        bundle.putString("label", ScreenName.wallpaperDetail())
        Tools.sendEvent(Action.openScreen(), bundle)
    }

    override fun showLoadError() {}

    /**
     * Builds the screen once. It extends the window under the system bars, chooses the pager items
     * and start page, wires the pager and buttons, then binds the sheet to the current image.
     */
    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // With FLAG_LAYOUT_NO_LIMITS the content draws behind the status and navigation bars, so
        // the toolbar is padded by the status bar height and fakeNavBar takes the navigation bar
        // height.
        toolbar.setPadding(0, Tools.getStatusBarHeight(), 0, 0)
        fakeNavBar.setViewHeight(Tools.getNavigationBarHeight())

        // The system UI visibility value is assigned directly to the toolbar and sheet. When the
        // sheet ends up VISIBLE, the peek height is reapplied and the info view rescrolls after
        // the sheet's next layout pass.
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            toolbar.visibility = visibility
            getBottomSheetView().visibility = visibility

            getBottomSheetView().post {

                if (getBottomSheetView().visibility == View.VISIBLE) {
                    val navigationBarHeight = Tools.getNavigationBarHeight()
                    val sheet = BottomSheetBehavior.from(getBottomSheet())
                    if (navigationBarHeight != 0) {
                        sheet.setPeekHeight(resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet))
                    } else {
                        sheet.setPeekHeight(resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet))
                    }
                    infoView?.scrollLater(getBottomSheetView())
                }
            }
        }
        setSupportActionBar(toolbar)
        // The listener clears itself on its first call, so only the first insets dispatch is
        // handled. It stores the navigation bar inset and then refreshes the current page and
        // sheet.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { view, insets ->
            view.setOnApplyWindowInsetsListener(null)
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            bottomInset = systemInsets.bottom
            onPageChangedRefresh()
            insets
        }

        layoutContainer = findViewById(R.id.rootContainer) as CoordinatorLayout?
        bottomSheetScroll = layoutContainer?.findViewById(R.id.bottom_sheet)


        // Pager items are chosen in this order: the list extra, then the single image, then the
        // lock/home pair. If none of these is present, the screen finishes.
        val items = ArrayList<Image>()
        val imageList = imageList
        if (imageList != null) {
            items.addAll(imageList)
        } else if (image != null) {
            items.add(image!!)
        } else if (imageForHome != null && imageForLock != null) {
            items.add(imageForLock!!)
            items.add(imageForHome!!)
        } else {
            finish()
            return
        }
        // The start page is the index of the single image, or of the lock image when there is
        // none. With a list but no image or lock image, indexOf(null) gives -1 and the screen
        // finishes.
        var positon = 0
        if (image != null) {
            image?.let { positon = items.indexOf(it) }
        } else {
            positon = items.indexOf(imageForLock)
        }
        if (positon == -1) {
            finish()
            return
        }
        photosAdapter = PhotosPagerAdapter(this, this, items)
        viewPager.apply {
            adapter = photosAdapter
            currentItem = positon
            addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    Tools.logError(TAG, "")
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    Tools.logError(TAG, "")
                }

                // Each newly selected page refreshes its favorite icon and rebinds the bottom
                // sheet.
                override fun onPageSelected(position: Int) {
                    onPageChangedRefresh()
                }
            })
        }
        tvInstallImage.setOnClickListener { onBothInstallClick(this) }
        icArrow.setOnClickListener { onArrowClick(this) }
        setupBottomSheet(getCurrentImage())
        applyBackState(true)
        // The back button only acts on the sheet after applyBackState has set its initial checked
        // state.
        getBackButton().setOnClickListener { onBackClick(this) }

    }


    /**
     * Goes through the storage permission check and then startInstall, which also handles the
     * lock/home pair.
     */
    private fun onBothInstallClick(activity: DetailImageActivity) {
        activity.checkInstall()
    }

    private fun onArrowClick(activity: DetailImageActivity) {
        // Expands the sheet programmatically; the sheet callback then reports STATE_EXPANDED and
        // unchecks the back button.
        BottomSheetBehavior.from(activity.getBottomSheet()).setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * The sheet takes the back press only while its state is STATE_EXPANDED. In that case it
     * scrolls to the top first. In every other state onBack() runs.
     */
    private fun onBackClick(activity: DetailImageActivity) {
        val sheet = BottomSheetBehavior.from(activity.getBottomSheet())
        (BottomSheetBehavior.STATE_EXPANDED == sheet.state).runIfTrue {
            activity.infoView?.scrollLater(activity.getBottomSheetView())
            sheet.setState(BottomSheetBehavior.STATE_COLLAPSED)
        } ?: activity.onBack()
    }

    /**
     * Called on page selection and from the first insets dispatch. It updates the favorite icon
     * and rebinds the sheet to whichever image the pager now shows.
     */
    private fun onPageChangedRefresh() {
        showCurrentImage()
        setupBottomSheet(getCurrentImage())
    }

    override fun getActivity2(): FragmentActivity {
        return this
    }

    override fun hideTutorial() {}

    /**
     * Only status 1 shows the retry toast; any other status just hides the loading indicator.
     */
    override fun onError(status: Int) {
        hideLoading()
        if (status == 1) {
            val message = getString(R.string.message_error_and_retry)
            Tools.showToast(message)
        }
    }

    /**
     * Each tap on an image hides the system bars and toggles the banner and fake navigation bar
     * between visible and gone.
     */
    override fun onItemClick() {
        Tools.hideSystemBars(window?.decorView)
        bannerLayout.visibility = if (bannerLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        getFakeNavBarView().visibility = if (getFakeNavBarView().visibility == View.VISIBLE) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Model types are checked with as?, so a model of the wrong type is ignored silently, and any
     * other action value does nothing.
     */
    override fun onModelAction(action: Int, model: Any?) {
        when (action) {
            4 -> {
                (model as? TempTransfer)?.let { transfer ->
                    transfer.image?.apply {
                        DetailImageActivity.open(this@DetailImageActivity, this, transfer.listImages, RequestImages(tags = this.tags, page = 1))
                    } ?: kotlin.run {
                        Tools.showToast(Res.getString(R.string.message_error_and_retry))
                    }
                }
            }
            7 -> {
                (model as? ImageTag)?.apply {
                    SearchWallpaperActivity.open(this@DetailImageActivity, this)
                }
            }
            6 -> {
                (model as? RequestImages)?.let { request ->
                    BottomSheetBehavior.from(getBottomSheet()).run {
                        if (BottomSheetBehavior.STATE_EXPANDED == state) {
                            showLoadingMessage()
                        }
                    }
                    presenter.loadImagesFromServer(request)
                }
            }
        }
    }

    private fun showLoadingMessage() {
        showSnackbar(getString(R.string.loading), null, null, null, -2)
    }

    /**
     * The code argument is ignored; this only calls refreshNoop.
     */
    override fun showMessage(code: Int) {
        refreshNoop()
    }

    /**
     * Handles loaded images. Null input does nothing. Type 3 goes to the info view's list, without
     * the current image, and returns. Any other type feeds the pager.
     */
    override fun showImages(wrappers: MutableList<ItemPictureInfo>?, type: Int, request: RequestImages?) {
        val list = wrappers ?: return
        Tools.logError(TAG, "onLoadList ${list.size}, $type")
        if (type == 3) {
            refreshNoop()
            infoView?.appendItems(list.filter { it.model?.image?.imageId != getCurrentImage()?.imageId }, request)
            return
        }
        try {
            list.mapNotNull { it.model?.image }.let { resultList ->
                if (photosAdapter?.list?.containsAll(resultList) == false) {
                    // Near the start (index 10 or less) the batch is put in front, and the pager
                    // jumps forward by its size so the same image stays on screen. For example,
                    // with index 4 and 20 new images it moves to 24, and the request page goes
                    // down. Farther in, the batch is appended and the page goes up.
                    if (viewPager.currentItem <= 10) {
                        photosAdapter?.list?.addAll(0, resultList)
                        photosAdapter?.notifyDataSetChanged()
                        viewPager.setCurrentItem(viewPager.currentItem + resultList.size, false)
                        request?.decreasePage()
                    } else {
                        photosAdapter?.list?.addAll(resultList)
                        request?.increasePage()
                    }
                    startPeriodicRefreshAdapter()
                }
            }
        } catch (e: Throwable) {
            Tools.logCrash2(TAG, "ERROR!!! onLoadList()", e)
        }
        // Reset even when nothing was added or the insert threw.
        loadingMore = false
    }


    private fun startPeriodicRefreshAdapter() {
        // Notifies the pages before, at and after the current index, then the whole data set. This
        // runs once per call.
        photosAdapter?.let { adapter ->
            val current = viewPager.currentItem
            adapter.notifyItemChanged(viewPager, current - 1)
            adapter.notifyItemChanged(viewPager, current)
            adapter.notifyItemChanged(viewPager, current + 1)
            adapter.notifyDataSetChanged()
        }
    }

    override fun isLoading(): Boolean {
        return keepScreenOn
    }

    fun setResultCode(code: Int) {
        setResult(code)
    }

    fun getActivity(): FragmentActivity {
        return this
    }

    /**
     * Works on requestImages.copy(). needLoadMore picks increasePage or decreasePage, and the
     * presenter loads whatever page that returns. Nothing happens when there is no request or when
     * the page change gives null.
     */
    override fun loadMore(needLoadMore: Boolean) {
        Tools.logError(TAG, "loadMore($needLoadMore)")
        loadingMore = true
        requestImages
            ?.copy()
            ?.let { images ->
                if (needLoadMore) {
                    images.increasePage()?.let { requestPage ->
                        presenter.loadImages(requestPage)
                    }
                } else {
                    images.decreasePage()?.let { requestPage ->
                        presenter.loadImages(requestPage)
                    }
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returning from the settings screen: the pending callback runs only if the permission is
        // now granted. Otherwise it stays stored and nothing is reported.
        if (requestCode == requestInstallCode) {
            if (hasStoragePermission()) {
                permissionsListener?.invoke(true)
            }
        } else if (requestCode == ActivityRequestCode.IMAGE_INSTALLER_ACTIVITY.code) {
            // The presenter counts a set wallpaper and shows the promo.
            super.onActivityResult(requestCode, resultCode, data)
            Tools.logDebug(TAG, "-1-")
            showLoading()
            // Pair chain: startInstall sets the lock image. When the installer reports the lock
            // target, the home image goes to the home target, and when it reports home, the lock
            // image goes to lock. clickCount stops the second result from starting a third
            // install.
            if (clickCount == 0) {
                clickCount += 1
                val extras = data?.getIntExtra("SET_WALLPAPER_TARGET", -1)
                when (extras) {
                    ImageInstallerActivity.WALLPAPER_TARGET_HOME -> {
                        imageForLock?.let { image ->
                            presenter.installWallpaper(image, ImageInstallerActivity.WALLPAPER_TARGET_LOCK)
                        }
                    }
                    ImageInstallerActivity.WALLPAPER_TARGET_LOCK -> {
                        imageForHome?.let { image ->
                            presenter.installWallpaper(image, ImageInstallerActivity.WALLPAPER_TARGET_HOME)
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun hasStoragePermission(): Boolean = isStoragePermissionGranted()

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_wallpaper_detail, menu)
        setWallpaperMenuItem = menu.findItem(R.id.action_set_wallpaper)
        downloadMenuItem = menu.findItem(R.id.action_download)
        shareMenuItem = menu.findItem(R.id.action_sharing)
        filterMenuItem = menu.findItem(R.id.action_filter)
        favoriteMenuItem = menu.findItem(R.id.action_favorite)
        Handler().post { initMenuViews() }
        getCurrentImage()?.let { img -> setFavoriteIcon(img.favorite) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        val handled = when (item.itemId) {
            // The toolbar's home button behaves like the custom back button: an expanded sheet is
            // collapsed, and otherwise onBack runs.
            android.R.id.home -> {
                val sheet = BottomSheetBehavior.from(getBottomSheet())
                (BottomSheetBehavior.STATE_EXPANDED == sheet.state).runIfTrue {
                    infoView?.scrollLater(getBottomSheetView())
                    sheet.setState(BottomSheetBehavior.STATE_COLLAPSED)
                } ?: onBack()
                true
            }
            R.id.action_download -> {
                checkStoragePermission()
                true
            }
            R.id.action_favorite -> {
                toggleFavorite()
                true
            }
            R.id.action_filter -> {
                // The filter item only shows a toast.
                Tools.showToast("open filter screen")
                true
            }
            R.id.action_set_wallpaper -> {
                checkSetWallpaper()
                true
            }
            R.id.action_sharing -> {
                checkShare()
                true
            }
            R.id.action_show_tutorial -> {
                presenter.showTutorial()
                true
            }
            else -> false
        }
        // Ids not matched above give false, and the call then goes on to the superclass handler.
        return handled.ifTrue(true) ?: super.onOptionsItemSelected(item)
    }

    /**
     * Downloads the current image once storage access is granted. With no current image,
     * onError(1) shows the retry toast.
     */
    private fun checkStoragePermission() {
        requestStoragePermission { success ->
            if (success) {
                getCurrentImage()?.let { image ->
                    showLoading()
                    presenter.download(image)
                } ?: onError(1)
            }
        }
    }

    /**
     * Unlike startInstall, this always installs the image the pager currently shows, even when the
     * screen was opened with a lock/home pair.
     */
    private fun checkSetWallpaper() {
        requestStoragePermission { isGranted ->
            if (isGranted) {
                getCurrentImage()?.let { image ->
                    showLoading()
                    presenter.installWallpaper(image)
                } ?: onError(1)
            }
        }
    }

    private fun checkInstall() {
        requestStoragePermission { isGranted ->
            if (isGranted) {
                startInstall()
            }
        }
    }

    // A single image goes through the regular flow; a lock/home pair starts with the lock screen
    private fun startInstall() {
        // With a single image the pager's current image is installed, and after swiping it may
        // differ from the launch image. If there is no single image and the pair is incomplete,
        // nothing happens and no loading is shown.
        if (image != null) {
            val currentImage = getCurrentImage()
            if (currentImage != null) {
                showLoading()
                presenter.installWallpaper(currentImage)
                return
            }
            onError(1)
            return
        }
        if (imageForLock != null && imageForHome != null) {
            showLoading()
            imageForLock?.let { lockImage ->
                presenter.installWallpaper(lockImage, ImageInstallerActivity.WALLPAPER_TARGET_LOCK)
            }
        }
    }

    private fun checkShare() {
        val img = getCurrentImage() ?: return
        showLoading()
        // The same finishLoadingSafe reference is passed for both presenter callbacks, so the
        // loading indicator hides either way.
        presenter.shareWallpaper(img, ::finishLoadingSafe, ::finishLoadingSafe)
    }

    private fun finishLoadingSafe() {
        hideLoading()
    }

    /**
     * Stores the listener before checking, so later asynchronous answers reach it. If permission
     * is already granted, it runs at once and returns true. Otherwise it shows the rationale
     * dialog or the system request and returns false.
     */
    private fun requestStoragePermission(listener: ((Boolean) -> Unit)?): Boolean {
        permissionsListener = listener
        if (hasStoragePermission()) {
            listener?.invoke(true)
            return true
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showPermissionRationale()
        } else {
            requestPermissionAt(requestPermissionCode)
        }
        return false
    }

    private fun requestPermissionAt(requestPermission: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(getStoragePermissionName()), requestPermission)
    }

    /**
     * OK requests the permission again under requestSettingsCode, so a second denial is marked in
     * Preferences. Cancel reports false to the pending callback.
     */
    private fun showPermissionRationale() {
        SimpleDialog.show(
                transaction = getFragmentTransaction(),
                title = getString(R.string.text_get_permissions_dialog_title),
                message = getString(R.string.text_get_storage_for_manager_permissions_dialog_message),
                btnOk = getString(R.string.btn_ok),
                btnSecond = getString(R.string.btn_cancel),
                textGA = Label.storagePermission(),
                clickCallback = object : SimpleDialog.Callback {
                    override fun onOkClick() {
                        try {
                            requestPermissionAt(requestSettingsCode)
                        } catch (e: Throwable) {
                            Tools.logCrash2(TAG, "ERROR!! showRequestPermissionRationaleDialog()", e)
                        }
                    }

                    override fun onSecondClick() {
                        Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                        permissionsListener?.invoke(false)
                    }
                }
        )
    }

    private fun showPermissionSettings() {
        // The dialog needs a fragment transaction, so it is skipped once the activity is finishing
        // or destroyed.
        if (isFinishing || isDestroyed) {
            return
        }

        SimpleDialog.show(
                transaction = getFragmentTransaction(),
                title = getString(R.string.text_get_permissions_dialog_title),
                message = getString(R.string.text_get_permissions_settings_dialog_message),
                btnOk = getString(R.string.btn_ok_rational_settings),
                btnSecond = getString(R.string.btn_cancel),
                textGA = Label.storagePermission(),
                clickCallback = object : SimpleDialog.Callback {
                    // Tools.open is given requestInstallCode, so the return from that screen lands
                    // in the first branch of onActivityResult.
                    override fun onOkClick() {
                        try {
                            Tools.open(this@DetailImageActivity, requestInstallCode)
                        } catch (e: Throwable) {
                            Tools.logCrash2(TAG, "ERROR!! showRequestPermissionSettingsDialog()", e)
                        }
                    }

                    override fun onSecondClick() {
                        Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                        permissionsListener?.invoke(false)
                    }
                }
        )
    }

    /**
     * Sequence: a first denial shows a toast. A denial after the rationale sets the stored denied
     * flag. With that flag set, a later denial of the first request opens the settings dialog
     * instead.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            requestPermissionCode -> {
                when {
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        permissionsListener?.invoke(true)
                    }
                    // This branch and the toast below never invoke the pending callback, so it
                    // receives no false here.
                    Preferences.isStoragePermissionDenied() -> showPermissionSettings()
                    else -> Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                }
            }
            requestSettingsCode -> {
                when {
                    grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        permissionsListener?.invoke(true)
                    }
                    else -> {
                        Preferences.setStoragePermissionDenied(true)
                        Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Refreshes the favorite state, which may have changed while the screen was hidden, and clears
     * any loading left from the download, share or install flows.
     */
    override fun onResume() {
        super.onResume()
        showCurrentImage()
        hideLoading()
    }

    private fun showCurrentImage() {
        // Shows the cached favorite flag at once, then lets the presenter's answer correct both
        // the icon and the flag on the image object.
        val currentImage = getCurrentImage() ?: return

        setFavoriteIcon(currentImage.favorite)
        presenter.checkIsFavorite(currentImage) { isFavorite ->
            setFavoriteIcon(isFavorite)
            currentImage.favorite = isFavorite
        }
    }

    override fun onStop() {
        Tools.logDebug(TAG, "onStop()")
        refreshNoop()
        super.onStop()
    }

    override fun onSwipeTop() {
        // Called when the user swipes up; it expands the sheet the same way the arrow does.
        BottomSheetBehavior.from(getBottomSheet()).run {
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun getTutorialOwner(): TutorialWallpaperDetailsContract.ViewOwner {
        return this
    }

}
