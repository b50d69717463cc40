/*
 * Retrofit interface where @Url replaces the base url per call, so callers build every full url;
 * all calls return Call<Object>, leaving the reply untyped for the caller to map.
 */
package com.lorrovia.sdk.android.data;

import java.util.HashMap;
import java.util.Map;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Atom API as AtomRemoteDataSourceImpl calls it: every call takes the full url and the
 * bearer access token.
 */
public interface AtomApi {
    @GET
    Call<Object> getApiWebRequest(@Url String url, @Header("X-AccessToken") String accessToken, @Header("X-UserID") String userId,
                                  @Header("X-ServerLocation") String serverLocation, @Header("X-RefreshToken") String refreshToken);

    /**
     * Same GET as above, plus query parameters taken from the map.
     */
    @GET
    Call<Object> getApiWebRequest(@Url String url, @Header("X-AccessToken") String accessToken, @QueryMap Map<String, String> params,
                                  @Header("X-UserID") String userId, @Header("X-ServerLocation") String serverLocation,
                                  @Header("X-RefreshToken") String refreshToken);

    /**
     * Sends the map as form fields in the request body.
     */
    @POST
    @FormUrlEncoded
    Call<Object> postApiWebRequest(@Url String url, @Header("X-AccessToken") String accessToken, @FieldMap HashMap<String, String> params);

    /**
     * Sends a prebuilt body whose content type comes from the RequestBody.
     */
    @POST
    Call<Object> postApiWebRequestAsJson(@Url String url, @Header("X-AccessToken") String accessToken, @Body RequestBody body);

    @HTTP(method = "DELETE", hasBody = true)
    Call<Object> deleteApiWebRequestAsJson(@Url String url, @Header("X-AccessToken") String accessToken, @Body RequestBody body);
}
