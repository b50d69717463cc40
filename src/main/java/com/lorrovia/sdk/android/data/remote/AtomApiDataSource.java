/*
 * Transport contract for the Atom API. Each method sends one HTTP request to apiServer plus
 * endPoint and reports through a raw Callback, so the result type is not checked at compile time.
 * uaEnabled is passed along on every call.
 */
package com.lorrovia.sdk.android.data.remote;

import com.lorrovia.sdk.android.data.callbacks.Callback;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/** The Atom API calls the repository makes; apiServer is the base url, endPoint the path. */
public interface AtomApiDataSource {
    void getApiWebRequest(String apiServer, String endPoint, String accessToken, String userId, String server_location, String refreshToken, Callback callback, boolean uaEnabled);

    /**
     * Overload of the GET above that also takes a params map.
     */
    void getApiWebRequest(String apiServer, String endPoint, String accessToken, Map<String, String> params, String userId, String server_location, String refreshToken, Callback callback, boolean uaEnabled);

    /**
     * body is a plain Object, so how it is turned into JSON is up to the implementation.
     */
    void postApiWebRequestAsJson(String apiServer, String endPoint, String accessToken, Object body, Callback callback, boolean uaEnabled);

    /**
     * A DELETE that carries a JSONObject body.
     */
    void deleteApiWebRequestAsJson(String apiServer, String endPoint, String token, JSONObject body, Callback callback, boolean uaEnabled);

    /**
     * Sends params as a HashMap rather than a JSON body.
     */
    void postApiWebRequest(String apiServer, String endPoint, String accessToken, HashMap<String, String> params, Callback callback, boolean uaEnabled);
}
