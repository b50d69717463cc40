/*
 * Runs the app's REST calls against a local BackendServer, one started per test, whose base URL
 * RestClient reads from a system property. Each test calls the Api interface and blocks on the Rx
 * result, checking values the server derives from the request: caller address, install source,
 * wallpaper paging and filters, purchase checks and posted logs. The property is set before
 * RestClient is built and cleared after the server stops, so a client built later by another test
 * never targets a stopped server.
 */
package code.network.api

import android.app.Application
import code.SuperCleanerApp
import code.data.ImageTag
import code.data.RequestImages
import code.data.adapters.wallpaper.IWallPaperItem
import code.network.backend.BackendServer
import code.utils.interfaces.ISupportApi
import code.utils.managers.SessionManager
import code.utils.managers.StatisticManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's calls reach the backend stand-in through the real RestClient, Retrofit and Api, and
 * each answer is computed from the request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiTest {

    private val server = BackendServer()
    private lateinit var api: Api

    @Before
    fun setUp() {
        server.start(0)
        System.setProperty(RestClient.BASE_URL_PROPERTY, server.baseUrl)
        // Built after the property is set, so its Retrofit instance targets this test's server.
        api = RestClient().api
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(RestClient.BASE_URL_PROPERTY)
    }

    /**
     * The values are spliced into the JSON text unescaped, so ids and tokens passed here must not
     * contain quotes or backslashes.
     */
    private fun purchaseBody(productId: String, token: String) =
        """{"product_id":"$productId","purchase_token":"$token"}""".toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

    @Test
    fun ipAndLocationAreThoseOfTheCaller() {
        val location = api.getIP().blockingFirst().data!!
        assertEquals("127.0.0.1", location.ip)
        assertEquals("Local network", location.location)
        // Two calls give two different ids, so each request gets a new one.
        assertNotEquals(api.getUniqueId().blockingFirst().data!!.uid, api.getUniqueId().blockingFirst().data!!.uid)
    }

    @Test
    fun appParamsFollowTheInstallSource() {
        assertEquals("google_play", api.getAppParams("com.android.vending").blockingFirst().data!!.typeApp)
        // The string "null", not a Kotlin null, is sent as the install source and yields the type
        // unknown.
        val params = api.getAppParams("null").blockingFirst().data!!
        assertEquals("unknown", params.typeApp)
        assertEquals(listOf("com.belreren"), AppParams.parseOurApps(params.ourApps))
        assertEquals(3, api.getAppParamsRetention().blockingFirst().data!!.periodDays)
    }

    @Test
    fun bestWallpapersArePagedByDownloads() {
        // Page 2 at two per page under BEST: a page count of 6 means 11 or 12 images, and 109 and
        // 104 are the third and fourth most downloaded.
        val request = RequestImages(type = IWallPaperItem.From.BEST, perPage = 2).setPage(2)
        val response = api.getImages(request.getQueryFromRequest()).blockingFirst()
        assertEquals("2", response.headers()["X-Pagination-Current-Page"])
        assertEquals("6", response.headers()["X-Pagination-Page-Count"])
        assertEquals(listOf(109L, 104L), response.body()!!.data!!.map { it.imageId })

        // Downloading moves an image up the list.
        repeat(60) { api.incrementDownloadCountImage(112).blockingFirst() }
        // After 60 downloads of image 112, a one-item first page holds only 112, so BEST order
        // follows the download count.
        val first = api.getImages(RequestImages(type = IWallPaperItem.From.BEST, perPage = 1).getQueryFromRequest()).blockingFirst()
        assertEquals(112L, first.body()!!.data!!.single().imageId)
    }

    @Test
    fun searchFindsWallpapersByTagName() {
        // Results come in ascending id order, and each one carries a tag named night.
        val images = api.getImages(RequestImages(searchTagName = "night").getQueryFromRequest()).blockingFirst().body()!!.data!!
        assertEquals(listOf(104L, 105L, 107L, 112L), images.map { it.imageId })
        assertTrue(images.all { image -> image.tags!!.any { it.name == "night" } })
    }

    @Test
    fun categoryAndTagsFilterWallpapers() {
        // Category 3 and tag 8 apply together: only image 109 matches both.
        val request = RequestImages(categoryId = 3, tags = listOf(ImageTag(8, "blue")))
        val images = api.getImages(request.getQueryFromRequest()).blockingFirst().body()!!.data!!
        assertEquals(listOf(109L), images.map { it.imageId })

        val categories = api.getImagesCategories(1).blockingFirst().data!!
        assertEquals(listOf("Nature", "City", "Space", "Abstract"), categories.map { it.name })
        assertEquals(3, categories.first { it.categoryId == 3L }.imageCount)
    }

    @Test
    fun purchaseCheckGivesThePlanOnceThenCode103() {
        val offers = api.getOffersVPNPlan().blockingFirst().data!!
        // The six-month plan; its storeId is the product id the purchase check is given.
        val sixMonths = offers.first { it.vipDays == 6 }

        val account = api.checkPurchasesVPN(purchaseBody(sixMonths.storeId, "token-1")).blockingFirst().data!!
        assertEquals(sixMonths.id.toInt(), account.vpnPlanOfferId)
        assertTrue(account.vpnPlanExpDate > System.currentTimeMillis())

        // The same token a second time is refused with code 103, and an unknown product with 102;
        // test().await() waits for the error before the predicate is checked.
        api.checkPurchasesVPN(purchaseBody(sixMonths.storeId, "token-1")).test().await()
            .assertError { it is ClientException && it.code == 103 }
        api.checkPurchasesVPN(purchaseBody("no.such.plan", "token-2")).test().await()
            .assertError { it is ClientException && it.code == 102 }
    }

    @Test
    @Config(application = SuperCleanerApp::class)
    fun postedStatisticsAndLogsAreStored() {
        // Copied to a local first: inside the object below, api names the object's own property,
        // so it would not reach this test's field.
        val restApi = api
        val parent = object : ISupportApi {
            override val api: Api = restApi
        }
        // The statistic is posted in the background, so the server's record is polled every 20 ms
        // for up to five seconds.
        StatisticManager.sendOpenStatistic(parent, SessionManager.OpeningAppType.OPEN_FROM_SPLASH)
        val deadline = System.currentTimeMillis() + 5_000
        while (server.postedLogs("statistics").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // single() also fails if the open was posted more than once.
        val statistic = server.postedLogs("statistics").single()
        assertEquals("OPEN_FROM_SPLASH", statistic["type_open_app"].asString)
        assertEquals("open", statistic["event"].asString)

        // sendLog is awaited directly, so its record is present without polling.
        api.sendLog(LogBody(type = "rating", label = "rating = 4")).blockingFirst()
        assertEquals("rating = 4", server.postedLogs("logs").single()["label"].asString)
    }
}
