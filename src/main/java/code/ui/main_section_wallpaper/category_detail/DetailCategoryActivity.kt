/*
 * Shows one wallpaper category as three swipeable tabs, each fragment built for the category id
 * read from the launching intent. open() puts the id and name into the intent. initScreen reads
 * them back, builds the pager adapter and links TabLayout and ViewPager, so a tab tap moves the
 * pager and each page change runs onTabSelectedAt. That method tells the shown fragment it is
 * visible and logs an analytics screen event, while onTabUnselectedAt tells the fragment being
 * left that it is hidden. The injected presenter is attached in initViews.
 */
package code.ui.main_section_wallpaper.category_detail

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import code.data.adapters.base.CommonFragmentPagerAdapter
import code.data.adapters.wallpaper.OnActionListener
import code.di.PresenterComponent
import code.ui.base.PresenterActivity
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment
import code.utils.Res
import code.utils.bindView
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ITabView
import code.utils.interfaces.ITagImpl
import code.utils.tools.Tools
import com.google.android.material.tabs.TabLayout
import com.belreren.R
import javax.inject.Inject

class DetailCategoryActivity : PresenterActivity(), DetailCategoryContract.View, OnActionListener {

    @Inject
    lateinit var presenter: DetailCategoryPresenter

    companion object : ITagImpl {

        /**
         * Starts the screen for a result through Tools.startActivityForResultSafe, passing
         * objContext on as given. The intent is built from the application context, and the id and
         * name travel as the CATEGORY_ID and CATEGORY_NAME extras that the getters below read
         * back.
         */
        fun open(objContext: Any, categoryId: Long?, categoryName: String) {
            Tools.logDebug(DetailCategoryActivity::class.java.simpleName, "open()")

            val intent = Intent(Res.getAppContext(), DetailCategoryActivity::class.java)
                    .putExtra("CATEGORY_ID", categoryId)
                    .putExtra("CATEGORY_NAME", categoryName)
            Tools.startActivityForResultSafe(objContext, intent, ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code)
        }
    }

    override val TAG: String = Companion.TAG

    override val layoutId: Int get() = R.layout.activity_category_detail_wallpaper

    private val toolbar by bindView<Toolbar>(R.id.toolbar)

    private var pagerAdapter: CommonFragmentPagerAdapter? = null

    private val tabLayout by bindView<TabLayout>(R.id.tabs)
    private val viewPager by bindView<ViewPager>(R.id.pager)

    private var categoryId: Long? = null
    private var categoryName: String = ""

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.injectDetailCategoryActivity(this)
    }

    /**
     * Reads the id from the intent extras on the first call and caches it. When the intent has no
     * extras it stays null, which makes initScreen finish the activity.
     */
    private fun getCategoryId(): Long? {
        if (categoryId == null) categoryId = intent?.extras?.getLong("CATEGORY_ID")
        return categoryId
    }

    /**
     * An empty name counts as not yet read, so a missing or empty extra is looked up again on
     * every call. The result is never null.
     */
    private fun getCategoryName(): String {
        if (categoryName == "") categoryName = intent?.extras?.getString("CATEGORY_NAME", "") ?: ""
        return categoryName
    }

    private fun hideLoadingState() {
        hideLoading()
    }

    /**
     * Clears the loading indicator before showing a snackbar whose retry button runs the given
     * callback.
     */
    override fun onError(message: String, callback: () -> Unit) {
        hideLoadingState()
        showSnack(message, Res.getString(R.string.btn_retry), callback, null, 0)
    }

    override fun sendAnalytics() {
        Tools.trackAction(Action.getOpenScreen(), Bundle().apply {
            putString("screen_name", ScreenName.getWallpaperCategory())
            putString("category", Category.getWallpaperCategory())
            putString("label", ScreenName.getWallpaperCategory())
        })
    }

    /**
     * Runs for the initial page and for every later page change. Besides keeping the tab in step,
     * it notifies the fragment at that position if it implements ITabView.
     */
    private fun onTabSelectedAt(position: Int) {
        mSuppressTabCallback = true
        tabLayout?.getTabAt(position)?.select()
        mSuppressTabCallback = false
        hideLoadingState()
        (viewPager?.adapter as? CommonFragmentPagerAdapter)?.getItem(position)?.let { if (it is ITabView) it.onTabShown() }
        // The analytics screen name joins the wallpaper category screen name, the category name
        // and the page title with spaces. For example, category Nature on a tab titled Best gives
        // "<screen> Nature Best". Any exception is swallowed, so tracking cannot break tab
        // switching.
        try {
            val screenNameAbs = "${ScreenName.getWallpaperCategory()} ${getCategoryName()} ${pagerAdapter?.getPageTitle(position)}"
            Tools.trackAction(Action.getOpenScreen(), Bundle().apply {
                putString("screen_name", screenNameAbs)
                putString("category", Category.getWallpaperCategory())
                putString("label", screenNameAbs)
            })
        } catch (ignore: Throwable) {
        }
    }

    private var mSuppressTabCallback: Boolean = false

    /**
     * Called by the tab listener with the position of the tab being left. It hides loading and
     * lets an ITabView fragment react, swallowing any exception.
     */
    private fun onTabUnselectedAt(position: Int) {
        try {
            hideLoadingState()
            (viewPager?.adapter as? CommonFragmentPagerAdapter)?.getItem(position)?.let { if (it is ITabView) it.onTabHidden() }
        } catch (ignore: Throwable) {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onCreateOptionsMenu()")
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.logDebug(TAG, "onPrepareOptionsMenu()")
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.logDebug(TAG, "onOptionsItemSelected()")
        when (item.itemId) {
            // The toolbar's up arrow, enabled in initScreen, is routed to onBack and consumed
            // here.
            android.R.id.home -> {
                onBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (getCategoryId())?.apply {
            val id = this
            pagerAdapter = CommonFragmentPagerAdapter(supportFragmentManager).apply {
                addFragment(WallpaperNewItemFragment.newInstance(id, this@DetailCategoryActivity))
                addFragment(WallpaperBestItemFragment.newInstance(id, this@DetailCategoryActivity))
                addFragment(WallpaperRandomItemFragment.newInstance(id, this@DetailCategoryActivity))
            }

            // The ViewPager is linked before its adapter is set. TabLayout listens for adapter
            // changes and fills in the tabs from the page titles once the adapter arrives.
            tabLayout?.setupWithViewPager(viewPager)
            viewPager?.adapter = pagerAdapter

            // Called by hand because the page-change listener, added below, does not fire for the
            // initial page. This gives tab 0 its onTabShown call and its analytics event.
            onTabSelectedAt(0)

            tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.let { onTabUnselectedAt(it.position) }
                }

                // A tab tap only moves the pager. The resulting onPageSelected then calls
                // onTabSelectedAt, so swipes and taps take the same path.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let { viewPager?.setCurrentItem(it.position, true) }
                }
            })

            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    onTabSelectedAt(position)
                }

            })

            setTitle(getCategoryName())
        } ?: finish()
    }

    /**
     * Hands the injected presenter to the base activity and attaches this view to it.
     */
    override fun initViews() {
        setPresenter(presenter)
        presenter.attachView(this)
    }

}
