package code.ui.main_section_wallpaper

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import code.data.ImageTag
import code.data.adapters.wallpaper.ItemHistoryInfo
import code.data.adapters.wallpaper.ItemPictureInfo
import code.network.backend.BackendServer
import code.ui.base.BaseListFragment
import code.ui.main.MainActivity
import code.ui.main_section_wallpaper._self.SectionWallpaperFragment
import code.ui.main_section_wallpaper.category_detail.DetailCategoryActivity
import code.ui.main_section_wallpaper.new_wallpapers.WallpaperNewItemFragment
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import com.belreren.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The wallpaper section against the backend stand-in on 127.0.0.1, serving its data plus 48
 * older untagged images (60 in all, so the tabs' 50-a-page requests have a second page).
 */
@RunWith(RobolectricTestRunner::class)
class WallpaperSectionTest {

    companion object {
        private lateinit var backend: BackendServer
        private lateinit var images: List<JsonObject>

        @BeforeClass @JvmStatic
        fun startBackend() {
            val dir = Files.createTempDirectory("wallpapers").toFile()
            BackendServer.defaultDataDir().copyRecursively(dir)
            val data = JsonParser.parseString(File(dir, "wallpapers.json").readText()).asJsonObject
            val list = data.getAsJsonArray("images")
            (1..48).forEach { n ->
                list.add(list[n % 12].deepCopy().asJsonObject.apply {
                    addProperty("image_id", 200L + n); addProperty("name", "Older $n")
                    addProperty("create_date", "2025-01-01 00:%02d:00".format(n)); add("tag_ids", JsonArray())
                })
            }
            File(dir, "wallpapers.json").writeText(data.toString())
            images = list.map { it.asJsonObject }
            backend = BackendServer(dir)
            System.setProperty("app.api.base_url", "http://127.0.0.1:${backend.start(0)}/")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun idleUntil(what: String, seconds: Long = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun ids(fragment: BaseListFragment<*>?): List<Long> =
        fragment?.adapter?.currentItems?.mapNotNull { item ->
            (item as? ItemPictureInfo)?.model?.image?.imageId ?: (item as? ItemHistoryInfo)?.model?.image?.imageId } ?: emptyList()

    /** Ids newest first, as the New tab sorts them. */
    private fun newestFirst(filter: (JsonObject) -> Boolean = { true }) =
        images.filter(filter).sortedByDescending { it["create_date"].asString }.map { it["image_id"].asLong }

    /** Opens the wallpaper section from the drawer of MainActivity. */
    private fun openSection(): Pair<MainActivity, SectionWallpaperFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Robolectric draws no frames, so the drawer moves without its slide animation.
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer)
        drawer.openDrawer(GravityCompat.START, false)
        main.findViewById<View>(R.id.rlSectionWallpaperNav).performClick()
        drawer.closeDrawer(GravityCompat.START, false)
        var section: SectionWallpaperFragment? = null
        idleUntil("the wallpaper section") {
            section = main.supportFragmentManager.fragments.filterIsInstance<SectionWallpaperFragment>().firstOrNull()
            section?.view != null
        }
        return main to section!!
    }

    private inline fun <reified T> SectionWallpaperFragment.tab(): T =
        childFragmentManager.fragments.filterIsInstance<T>().single()

    @Test
    fun newTabListsServedWallpapersAndLoadsTheNextPage() {
        val (_, section) = openSection()
        val tab = section.tab<WallpaperNewItemFragment>()
        val expected = newestFirst()

        idleUntil("page 1 of the New tab") { ids(tab).size == 50 }
        assertEquals(expected.take(50), ids(tab))

        tab.presenter.loadPage(2)
        idleUntil("page 2 of the New tab") { ids(tab).size == 60 }
        assertEquals(expected, ids(tab))
        assertEquals(2, tab.presenter.getRequest()!!.pageCount)
    }

    @Test
    fun searchByTagListsTheImagesWithThatTag() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchWallpaperActivity::class.java)
            .putExtra("SEARCH_TAG", ImageTag(tagId = 1, name = "forest"))
        val search = Robolectric.buildActivity(SearchWallpaperActivity::class.java, intent).setup().get()
        val expected = images.filter { image -> image.getAsJsonArray("tag_ids").any { it.asLong == 1L } }
            .map { it["image_id"].asLong }.sorted()

        idleUntil("the search result") { (search.getAdapter()?.itemCount ?: 0) > 0 }
        assertTrue(expected.isNotEmpty())
        assertEquals(expected, search.getAdapter()!!.currentItems.map { it.model!!.image!!.imageId })
    }

    @Test
    fun categoryDetailListsTheImagesOfThatCategory() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailCategoryActivity::class.java)
            .putExtra("CATEGORY_ID", 3L).putExtra("CATEGORY_NAME", "Space")
        val detail = Robolectric.buildActivity(DetailCategoryActivity::class.java, intent).setup().get()
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<WallpaperNewItemFragment>().single()

        idleUntil("the category's images") { ids(tab).isNotEmpty() }
        assertEquals(newestFirst { it["category_id"].asLong == 3L }, ids(tab))
    }
}
