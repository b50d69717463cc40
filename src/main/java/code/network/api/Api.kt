/*
 * Retrofit description of the backend endpoints, built into a working Api by RestClient. Each
 * method returns an RxJava Observable that sends its request when subscribed, with paths resolved
 * against RestClient's base URL.
 */
package code.network.api

import code.data.Image
import code.data.database.category.ImageCategory
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The app's REST backend. Every answer arrives wrapped as {"status":code,"data":body}
 * (BaseRetrofitClient); an error answer becomes a ClientException (RestClient).
 */
interface Api {

    //region ========================== Device =========================

    @GET("get-my-ip")
    fun getIP(): Observable<ApiResponse<LocationInfo>>

    /**
     * Takes no parameters; the id comes back inside ApiResponse.data.
     */
    @GET("unique-id")
    fun getUniqueId(): Observable<ApiResponse<UniqueId>>
    //endregion

    //region ========================== App params =========================

    /**
     * [source] is the installer package of the app ("null" when unknown).
     */
    @GET("app-params")
    fun getAppParams(@Query("source") source: String): Observable<ApiResponse<AppParams>>

    /**
     * Fetches only the retention reminder, which is the same type that AppParams carries.
     */
    @GET("app-params/retention")
    fun getAppParamsRetention(): Observable<ApiResponse<RetentionNotification>>
    //endregion

    //region ========================== Wallpapers =========================

    /**
     * [query] comes from RequestImages.getQueryFromRequest(); the page and the page count come back
     * in the X-Pagination-Current-Page and X-Pagination-Page-Count headers.
     */
    @GET("images")
    fun getImages(@QueryMap query: Map<String, String>): Observable<Response<ApiResponse<List<Image>>>>

    /**
     * Categories come one page at a time; page is sent as the query parameter page.
     */
    @GET("images/categories")
    fun getImagesCategories(@Query("page") page: Int): Observable<ApiResponse<List<ImageCategory>>>

    /**
     * The id fills the path, e.g. 42 posts to images/42/download; the answer's data is typed Any
     * and is not parsed into a model.
     */
    @POST("images/{id}/download")
    fun incrementDownloadCountImage(@Path("id") id: Long): Observable<ApiResponse<Any>>
    //endregion

    //region ========================== VPN plans =========================

    @GET("vpn/offers")
    fun getOffersVPNPlan(): Observable<ApiResponse<List<Offer>>>

    /**
     * [body] is {"product_id":..., "purchase_token":...}; the answer is the account with its new
     * VPN plan, or the error code 103 when the purchase was already counted.
     */
    @POST("vpn/check-purchase")
    fun checkPurchasesVPN(@Body body: RequestBody): Observable<ApiResponse<Account>>
    //endregion

    //region ========================== Statistics and logs =========================

    @POST("statistics/{type_app}/open")
    fun openAppLog(@Path("type_app") typeApp: String, @Body body: OpenLogBody): Observable<ApiResponse<Any>>

    /**
     * typeApp fills the path segment, as in openAppLog; only the body type differs.
     */
    @POST("statistics/{type_app}/ad-action")
    fun adActionLog(@Path("type_app") typeApp: String, @Body body: ActionLogBody): Observable<ApiResponse<Any>>

    /**
     * Sends a LogBody; as with the statistics calls, the answer's data is typed Any.
     */
    @POST("logs")
    fun sendLog(@Body body: LogBody): Observable<ApiResponse<Any>>

    /**
     * Crash reports go to their own endpoint with a CrashBody.
     */
    @POST("crash-logs")
    fun sendCrash(@Body body: CrashBody): Observable<ApiResponse<Any>>
    //endregion
}
