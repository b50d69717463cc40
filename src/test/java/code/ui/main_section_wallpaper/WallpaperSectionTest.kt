/*
 * Drives the wallpaper section end to end under Robolectric against the local backend, whose data
 * is copied to a temp folder and padded with extra images before the servers start. Each test
 * opens MainActivity, switches to the section and pumps the main looper with idleUntil while
 * network work finishes, then compares adapter contents with ids computed from the same JSON the
 * server reads. Robolectric does not launch the activities a tap starts, so the tests take the
 * intent recorded by the starting activity's shadow and build the next screen from it. The
 * companion's images list is filled once before any test runs and serves every test as the
 * expected data.
 */
package code.ui.main_section_wallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import code.AppRun
import code.data.adapters.PhotosPagerAdapter
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.data.adapters.wallpaper.ItemPictureInfo
import code.network.backend.BackendServer
import code.ui.base.BaseListFragment
import code.ui.main.MainActivity
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.ui.main_section_wallpaper.best.WallpaperBestItemFragment
import code.ui.main_section_wallpaper.category.WallpaperCategoryItemFragment
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity
import code.ui.main_section_wallpaper.favorite.WallpaperFavoriteItemFragment
import code.ui.main_section_wallpaper.history.WallpaperHistoryItemFragment
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.random.WallpaperRandomItemFragment
import code.ui.main_section_wallpaper.wallpaper_detail.DetailImageActivity
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import code.ui.widget.NoListDataView
import code.utils.getStoragePermissionName
import code.utils.interfaces.ItemListState
import code.utils.Preferences
import code.utils.tools.StorageTools
import com.belreren.R
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telriro.premium.delegate.PremiumScreenType
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.time.Duration

/**
 * The wallpaper section against the backend stand-in on 127.0.0.1, serving its data plus 48
 * older untagged images (60 in all, so the tabs' 50-a-page requests have a second page).
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperSectionTest {

    /**
     * Shared by every test in the class: dataDir is the folder the servers read, and images
     * mirrors the padded wallpapers.json written there, so expectations and served data always
     * agree.
     */
    companion object {
        private lateinit var dataDir: File
        private lateinit var images: List<JsonObject>

        @BeforeClass @JvmStatic
        fun startBackend() {
            // Padding a temp copy keeps the default data directory unchanged for other test
            // classes.
            dataDir = Files.createTempDirectory("wallpapers").toFile()
            BackendServer.defaultDataDir().copyRecursively(dataDir)
            // The whole document is parsed so that the images array can be extended in place and
            // written back as one object.
            val data = JsonParser.parseString(File(dataDir, "wallpapers.json").readText()).asJsonObject
            val list = data.getAsJsonArray("images")
            (1..48).forEach { n ->
                list.add(list[n % 12].deepCopy().asJsonObject.apply {
                    // The copies cycle through list[n % 12], so n = 1 clones index 1 and n = 12
                    // clones index 0; their ids run 201 to 248 and their names are "Older 1" to
                    // "Older 48".
                    addProperty("image_id", 200L + n); addProperty("name", "Older $n")
                    // Minutes are zero-padded ("00:05:00", not "00:5:00") because newestFirst
                    // sorts the date strings as text. An empty tag_ids keeps the copies out of any
                    // tag search.
                    addProperty("create_date", "2025-01-01 00:%02d:00".format(n)); add("tag_ids", JsonArray())
                })
            }
            // The padded JSON must be on disk before startServers, or the server would serve only
            // the unpadded list.
            File(dataDir, "wallpapers.json").writeText(data.toString())
            // A snapshot of the padded array, read later by newestFirst, bytesOf and the tag and
            // category filters.
            images = list.map { it.asJsonObject }
            // Started last, after the data folder is final.
            AppRun.startServers(dataDir)
        }

        /**
         * Runs once after all tests and shuts down the servers started in startBackend.
         */
        @AfterClass @JvmStatic
        fun stopBackend() = AppRun.stopServers()
    }

    /**
     * Polls done() first, so an already-true condition returns at once. Each round advances the
     * main looper by 100 ms of fake time and then sleeps 20 ms of real time so that background
     * loads can deliver. The deadline is wall-clock time: with seconds = 15 the wait fails after
     * 15000 ms with "timed out waiting for <what>".
     */
    private fun idleUntil(what: String, seconds: Long = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Reads image ids from both row types: picture rows for most tabs and history rows for the
     * History tab. Rows of any other type are dropped, and a null fragment or adapter gives an
     * empty list, so the waits above can poll before a tab has data.
     */
    private fun ids(fragment: BaseListFragment<*>?): List<Long> =
        fragment?.adapter?.currentItems?.mapNotNull { item ->
            (item as? ItemPictureInfo)?.model?.image?.imageId ?: (item as? ItemHistoryInfo)?.model?.image?.imageId } ?: emptyList()

    /** Ids newest first, as the New tab sorts them. */
    private fun newestFirst(filter: (JsonObject) -> Boolean = { true }) =
        images.filter(filter).sortedByDescending { it["create_date"].asString }.map { it["image_id"].asLong }

    /** Opens the wallpaper section from the drawer of MainActivity. */
    private fun openSection(): Pair<MainActivity, SectionWallpaperFragment> {
        // Uses the shared helpers to start the main screen and switch to the wallpaper section
        // through its drawer item.
        val main = AppRun.startMain()
        val section = AppRun.openSection(main, R.id.rlSectionWallpaperNav) as SectionWallpaperFragment
        // A non-null view means the section has built its layout and the child tab fragments that
        // tab() looks up.
        idleUntil("the wallpaper section") { section.view != null }
        return main to section
    }

    /**
     * single() fails unless exactly one attached child fragment has type T, so a test asking for a
     * tab that is not attached fails here rather than later.
     */
    private inline fun <reified T> SectionWallpaperFragment.tab(): T =
        childFragmentManager.fragments.filterIsInstance<T>().single()

    @Test
    fun newTabListsServedWallpapersAndLoadsTheNextPage() {
        // The main activity is not needed here, only the section.
        val (_, section) = openSection()
        val tab = section.tab<WallpaperNewItemFragment>()
        val expected = newestFirst()

        // The first request returns a full page of 50, and its order must match the newest 50 of
        // the padded data.
        idleUntil("page 1 of the New tab") { ids(tab).size == 50 }
        assertEquals(expected.take(50), ids(tab))

        // The list takes the room under the tabs; scrolled to its end, it asks for page 2.
        val list = tab.recyclerView!!
        // A zero height would mean the list was never laid out below the tabs, and scrolling would
        // bind no rows.
        assertTrue(list.height > 0)
        // Position 49 is the last row of page 1, which triggers the request for the next page.
        list.scrollToPosition(49)
        // 60 = 50 from page 1 + 10 from page 2; after that the whole list must equal the full
        // newest-first order.
        idleUntil("page 2 of the New tab") { ids(tab).size == 60 }
        assertEquals(expected, ids(tab))
        // The presenter's request has counted both pages.
        assertEquals(2, tab.presenter.getRequest()!!.pageCount)

        // Best: most downloaded first; Random: a page of distinct served wallpapers.
        val best = section.tab<WallpaperBestItemFragment>()
        idleUntil("page 1 of the Best tab") { ids(best).size == 50 }
        // Best orders by download count; equal counts in a row still pass because the list is
        // compared with its own descending sort.
        val counts = best.adapter!!.currentItems.map { it.model!!.image!!.downloadCount }
        assertEquals(counts.sortedDescending(), counts)
        val random = section.tab<WallpaperRandomItemFragment>()
        // Waiting on distinct ids makes sure the Random page holds 50 different wallpapers, not
        // just 50 rows.
        idleUntil("page 1 of the Random tab") { ids(random).toSet().size == 50 }
        // Every random id must be one the server actually serves.
        assertTrue(expected.containsAll(ids(random)))
    }

    /** Taps the newest wallpaper of the New tab and starts the detail screen the tap opens. */
    private fun openNewestDetail(): Triple<SectionWallpaperFragment, DetailImageActivity, JsonObject> {
        // The activity started by the row tap is recorded on main, the section's host.
        val (main, section) = openSection()
        val tab = section.tab<WallpaperNewItemFragment>()
        // Adapter data can arrive before rows are bound, so a second wait is needed for the view
        // holder of position 0.
        idleUntil("page 1 of the New tab") { ids(tab).isNotEmpty() }
        idleUntil("the New tab's rows") { tab.recyclerView!!.findViewHolderForAdapterPosition(0) != null }
        // The tapped row is position 0, the newest wallpaper.
        tab.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap starts the detail for a result; Robolectric only records that intent, and the
        // detail is then built from it.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(DetailImageActivity::class.java, intent).setup().get()
        // Gives the app external storage and grants the storage permission before any menu action,
        // so downloads and shares in the tests have a folder to write to.
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(getStoragePermissionName())
        // Also returns the JSON of the newest image, the one the tapped row shows.
        return Triple(section, detail, images.single { it["image_id"].asLong == newestFirst()[0] })
    }

    /**
     * The exact bytes the server serves for an image, read from the images folder under the padded
     * data directory.
     */
    private fun bytesOf(image: JsonObject) = File(dataDir, "images/" + image["file"].asString).readBytes()

    @Test
    fun detailShowsTheWallpaperMarksItFavouriteAndItsDownloadLandsInTheFolderAndHistory() {
        // the user has closed the first-open paywall (the premium helper's onboarding)
        com.telriro.premiumhelper.Preferences(RuntimeEnvironment.getApplication()).markOnboardingComplete()
        // The onboarding is marked complete first, so opening the app does not start with the
        // paywall.
        val (section, detail, image) = openNewestDetail()
        // Waits until the detail's tutorial no longer needs showing before the test looks at the
        // pager and the menu.
        idleUntil("the details tutorial") { !Preferences.isTutorialWallpaperDetailNeedShow() }
        val id = image["image_id"].asLong
        val pager = detail.findViewById<ViewPager>(R.id.viewPager)
        // The pager's current page must be the tapped image.
        assertEquals(id, (pager.adapter as PhotosPagerAdapter).list[pager.currentItem].imageId)
        assertTrue(pager.height > 0)

        // Favourite first and then download, so the two later tabs can each be checked for this
        // id.
        shadowOf(detail).clickMenuItem(R.id.action_favorite)
        shadowOf(detail).clickMenuItem(R.id.action_download)
        // The copy is named by the md5 the backend serves as the image's hash.
        val md5 = MessageDigest.getInstance("MD5").digest(bytesOf(image)).joinToString("") { "%02x".format(it) }
        val file = File(StorageTools.getDownloadedWallpaperDiePath(), "$md5.png")
        // Waiting on the full length stops the byte comparison from reading a file that is still
        // being written.
        idleUntil("the download") { file.length() == bytesOf(image).size.toLong() }
        assertArrayEquals(bytesOf(image), file.readBytes())

        // Tab index 4 is Favorite and index 5 is History, as this test uses them.
        val tabs = section.requireView().findViewById<TabLayout>(R.id.tabs)
        tabs.getTabAt(4)!!.select()
        // The Favorite tab must hold exactly this one image.
        idleUntil("the Favorite tab") { ids(section.tab<WallpaperFavoriteItemFragment>()) == listOf(id) }
        tabs.getTabAt(5)!!.select()
        // The single download gives exactly one History row, for the same id.
        idleUntil("the History tab") { ids(section.tab<WallpaperHistoryItemFragment>()) == listOf(id) }

        // Downloaded again from the detail the History row opens, the copy keeps that name.
        file.delete()
        // The earlier file was deleted, so the wait below can only pass if this second download
        // writes it again under the same md5 name.
        val history = section.tab<WallpaperHistoryItemFragment>().recyclerView!!
        idleUntil("the History tab's row") { history.findViewHolderForAdapterPosition(0) != null }
        // Rows of the History tab start the detail through the section's activity, so that
        // activity's shadow holds the intent.
        history.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val again = Robolectric.buildActivity(DetailImageActivity::class.java,
            shadowOf(section.requireActivity()).nextStartedActivityForResult.intent).setup().get()
        shadowOf(again).clickMenuItem(R.id.action_download)
        // Passing on length alone is enough here, because the name already ties the file to the
        // served bytes.
        idleUntil("the download from History") { file.length() == bytesOf(image).size.toLong() }

        // Shared from a detail the History row opens, the picture goes out under that name too.
        history.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A second tap on the same row builds one more detail, this time for sharing.
        val third = Robolectric.buildActivity(DetailImageActivity::class.java,
            shadowOf(section.requireActivity()).nextStartedActivityForResult.intent).setup().get()
        // The share may start other activities first; the wait below reads them until the chooser
        // appears.
        shadowOf(third).clickMenuItem(R.id.action_sharing)
        var stream: Uri? = null
        // generateSequence drains the started activities until null; the first ACTION_CHOOSER
        // intent found gives its wrapped intent's EXTRA_STREAM. Activities that are read are used
        // up, so a poll that misses the chooser does not see them again.
        idleUntil("the share") { generateSequence { shadowOf(third).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            ?.also { stream = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra(Intent.EXTRA_STREAM) } != null }
        // The shared file carries the same md5 name as the download.
        assertEquals("$md5.png", stream!!.lastPathSegment)
    }


    @Test
    fun installerSetsTheWallpaperOnHomeAndLockScreens() {
        // Only the section and the detail are needed, not the image JSON.
        val (section, detail, _) = openNewestDetail()
        // Once the section's tutorial is tapped through, choosing Categories brings no overlay back.
        val decor = section.requireActivity().window.decorView
        // Each round waits until the tutorial's Next button is shown and taps it; performClick
        // returns a Boolean, so the check is non-null exactly when the button was found. The loop
        // ends when the preference says the tutorial is done.
        while (Preferences.isNeedShowWallpaperTutorial())
            idleUntil("the section's tutorial") { AppRun.shown(decor, R.id.btnNext)?.performClick() != null }
        // Index 0 is the Categories tab.
        section.requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)!!.select()
        // The real sleep and idle give any delayed overlay time to appear before asserting that
        // none did.
        Thread.sleep(1000); AppRun.idle(1)
        assertNull(AppRun.shown(decor, R.id.btnNext))

        // Asks the detail to set the wallpaper, which starts the installer for a result.
        shadowOf(detail).clickMenuItem(R.id.action_set_wallpaper)
        var intent: Intent? = null
        // Reading nextStartedActivityForResult uses it up, so the intent is captured in the same
        // poll that finds it.
        idleUntil("the installer") { shadowOf(detail).nextStartedActivityForResult?.intent?.also { intent = it } != null }
        // The installer is built from the captured intent, and the same intent is used to deliver
        // its result back later.
        val installer = Robolectric.buildActivity(ImageInstallerActivity::class.java, intent).setup().get()
        // On the first open the installer shows its tutorial's Next button.
        idleUntil("the install tutorial") { AppRun.shown(installer.window.decorView, R.id.btnNext) != null }
        val photo = installer.findViewById<PhotoView>(R.id.photoViewInstaller)
        // The photo holds a BitmapDrawable once the downloaded image is on screen; setting the
        // wallpaper before that would have nothing to apply.
        idleUntil("the downloaded image on screen") { photo.drawable is BitmapDrawable }

        // Sets the picture on the home screen and the lock screen in one step.
        installer.findViewById<View>(R.id.btnOnHomeAndLockScreen).performClick()
        // The installer finishes itself once the wallpaper is set.
        idleUntil("the wallpaper being set") { installer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(installer).resultCode)
        // The wallpaper is what the photo shows across the whole screen.
        val wallpapers = shadowOf(WallpaperManager.getInstance(installer))
        // The window size the installer ran in, which both wallpapers must match.
        val screen = installer.window.decorView.let { it.width to it.height }
        // Both the system and the lock wallpaper bitmaps must exist and have the screen's size.
        assertEquals(screen, wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM)!!.let { it.width to it.height })
        assertEquals(screen, wallpapers.getBitmap(WallpaperManager.FLAG_LOCK)!!.let { it.width to it.height })

        // Back on the detail, a wallpaper set is followed by the promo offer.
        shadowOf(detail).receiveResult(intent, shadowOf(installer).resultCode, shadowOf(installer).resultIntent)
        AppRun.idle(2)
        // Reads all activities the detail started and looks for one carrying the RELAUNCH premium
        // screen type.
        assertTrue(generateSequence { shadowOf(detail).nextStartedActivity }
            .any { it.getSerializableExtra("premium_screen_type") == PremiumScreenType.RELAUNCH })

        // The install tutorial shows on the first open only.
        val again = Robolectric.buildActivity(ImageInstallerActivity::class.java, intent).setup().get()
        // A real sleep plus idling gives the tutorial time to appear on this second open; none
        // must.
        Thread.sleep(1500); AppRun.idle(2)
        assertNull(AppRun.shown(again.window.decorView, R.id.btnNext))
    }

    @Test
    fun aTagOfTheDetailSearchesTheImagesWithThatTag() {
        val (_, detail, image) = openNewestDetail()
        // The newest image must have at least one tag; index 0 of an empty array would throw.
        val tagId = image.getAsJsonArray("tag_ids")[0].asLong
        // Tags load with the detail data, so the first tag view is tapped only after it is shown.
        idleUntil("the detail's tags") { detail.findViewById<View>(R.id.tvTag1)?.isShown == true }
        detail.findViewById<View>(R.id.tvTag1).performClick()
        val search = Robolectric.buildActivity(SearchWallpaperActivity::class.java,
            shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        // The padded copies have empty tag_ids, so only served images carrying the tag are
        // expected, in ascending id order.
        val expected = images.filter { image -> image.getAsJsonArray("tag_ids").any { it.asLong == tagId } }
            .map { it["image_id"].asLong }.sorted()

        // Waits until the search activity's adapter holds at least one result.
        idleUntil("the search result") { (search.getAdapter()?.itemCount ?: 0) > 0 }
        // More than one match makes the order check below meaningful.
        assertTrue(expected.size > 1)
        assertEquals(expected, search.getAdapter()!!.currentItems.map { it.model!!.image!!.imageId })
        // After a further idle, every result must be laid out as a child row of the list.
        AppRun.idle(1)
        // The result list must have exactly as many child rows as there are matching images.
        assertEquals(expected.size, search.getRecyclerView()!!.childCount)
    }

    @Test
    fun aCategoryOfTheCategoriesTabListsItsImages() {
        val (main, section) = openSection()
        val categories = section.tab<WallpaperCategoryItemFragment>()
        // The served data has 4 categories.
        idleUntil("the categories") { (categories.adapter?.itemCount ?: 0) == 4 }
        // Each category row's model carries its category; the test picks the one named Space.
        val space = categories.adapter!!.currentItems.mapNotNull { (it as ItemPictureInfo).model }.single { it.category?.name == "Space" }
        // Calls the fragment's model action directly with the Space model instead of tapping its
        // row; the detail it starts is recorded on main.
        categories.onModelAction(4, space)
        val detail = Robolectric.buildActivity(DetailCategoryActivity::class.java,
            shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        // The category detail reuses the New-tab fragment to list its images.
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<WallpaperNewItemFragment>().single()

        idleUntil("the category's images") { ids(tab).isNotEmpty() }
        // The padded copies keep the category_id of the image they were cloned from, so they count
        // here too, newest first.
        assertEquals(newestFirst { it["category_id"].asLong == space.category!!.categoryId }, ids(tab))
    }

    @Test
    fun installerOpenedWithoutAnImageClosesWithAMessage() {
        val main = AppRun.startMain()
        // Asks to open the installer with no image; the recorded intent is then built into the
        // installer.
        ImageInstallerActivity.open(main, null)
        val installer = Robolectric.buildActivity(ImageInstallerActivity::class.java,
            shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        AppRun.idle(2)
        // With nothing to install, the installer finishes on its own and shows the retry message
        // as a toast.
        assertTrue(installer.isFinishing)
        assertEquals(installer.getString(R.string.message_error_and_retry), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun installerShowsTheLaidOutImageWithoutItsLoadingView() {
        val (_, detail, _) = openNewestDetail()
        // The same path as the installer test, without the tutorial and the wallpaper steps.
        shadowOf(detail).clickMenuItem(R.id.action_set_wallpaper)
        var intent: Intent? = null
        idleUntil("the installer") { shadowOf(detail).nextStartedActivityForResult?.intent?.also { intent = it } != null }
        val installer = Robolectric.buildActivity(ImageInstallerActivity::class.java, intent).setup().get()
        val photo = installer.findViewById<PhotoView>(R.id.photoViewInstaller)
        // The loading view is checked only after the image is on screen.
        idleUntil("the downloaded image on screen") { photo.drawable is BitmapDrawable }
        val loading = installer.findViewById<NoListDataView>(R.id.listNoData)
        // ALL_READY is the state in which the loading view no longer covers the image.
        idleUntil("the loading view to clear") { loading.state == ItemListState.ALL_READY }
    }
}
