/*
 * Sends every Atom API request asynchronously through the injected AtomApi and turns each outcome
 * into a call on the caller's Callback. Each public method joins server and endpoint into one URL,
 * logs the request payload (when it has one), enqueues the call, and logs the raw response. Every
 * response goes to handleSuccessResponse and every transport failure goes to
 * handlerFailureResponse. Only HTTP 200 counts as success. Failures are split into three cases:
 * parse errors, errors while the device is online, and errors while it is offline.
 */
package com.lorrovia.sdk.android.data.remote;

import com.lorrovia.core.exceptions.AtomAPIException;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.sdk.android.AtomManager;
import com.lorrovia.sdk.android.Errors;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.Utils;
import com.lorrovia.sdk.android.data.AtomApi;
import com.lorrovia.sdk.android.data.callbacks.Callback;

import dagger.internal.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.QueryMap;

public class AtomRemoteDataSourceImpl implements AtomApiDataSource {
    /**
     * Retrofit-backed API that every request method enqueues on; it is set once by injection and
     * never reassigned.
     */
    private final AtomApi mAtomApi;

    @Inject
    public AtomRemoteDataSourceImpl(AtomApi mAtomApi) {
        this.mAtomApi = mAtomApi;
    }


    /***
    * Sends a GET request to the Atom API.
    * */
    @Override
    public void getApiWebRequest(String apiServer, String endPoint, String accessToken, String userId, String server_location, String refreshToken, final Callback callback, boolean uaEnabled) {
        // Fails fast with a NullPointerException before anything is enqueued, so the response
        // handlers can always call the callback.
        Preconditions.checkNotNull(callback, "callback cannot be null");
        // Plain concatenation with no separator added, so the caller must supply the slash, e.g. a
        // server ending in "/" plus "v1/servers".
        String apiUrl = apiServer + endPoint;

        // enqueue returns at once; the callback fires later on Retrofit's callback executor, so
        // this method's caller never sees the result directly.
        mAtomApi.getApiWebRequest(apiUrl, accessToken, userId, server_location, refreshToken).enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Logs before classifying, so non-200 responses are logged too.
                AutomationLogs.INSTANCE.printAPIResponse(response);
                handleSuccessResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handlerFailureResponse(t, callback);
            }
        });
    }

    /***
    * Sends a GET request to the Atom API with the given query parameters.
    * */
    @Override
    public void getApiWebRequest(String apiServer, String endPoint, String accessToken, @QueryMap Map<String, String> params, String userId, String server_location, String refreshToken, final Callback callback, boolean uaEnabled) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        String apiUrl = apiServer + endPoint;
        // Query parameters are logged via toString; a null map throws here before any request is
        // made.
        AutomationLogs.INSTANCE.printAPIRequest(params.toString());

        mAtomApi.getApiWebRequest(apiUrl, accessToken, params, userId, server_location, refreshToken).enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                AutomationLogs.INSTANCE.printAPIResponse(response);

                handleSuccessResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handlerFailureResponse(t, callback);
            }
        });
    }

    /***
    * Sends the given object as a JSON body to the Atom API.
    * */
    @Override
    public void postApiWebRequestAsJson(String apiServer, String endPoint, String accessToken, Object body, final Callback callback, boolean uaEnabled) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        String apiUrl = apiServer + endPoint;

        // The same JSON string is both logged and sent, so the log shows exactly what went over
        // the wire.
        String json = Common.getJSON(body);
        RequestBody requestBody = getRequestBody(json, MediaType.parse("application/json; charset=utf-8"));

        AutomationLogs.INSTANCE.printAPIRequest(json);

        mAtomApi.postApiWebRequestAsJson(apiUrl, accessToken, requestBody).enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                AutomationLogs.INSTANCE.printAPIResponse(response);
                handleSuccessResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handlerFailureResponse(t, callback);
            }
        });
    }

    /***
    * Sends a delete request with a JSON body to the Atom API.
    * */
    @Override
    public void deleteApiWebRequestAsJson(String apiServer, String endPoint, String token, JSONObject body, final Callback callback, boolean uaEnabled) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        String apiUrl = apiServer + endPoint;
        // JSONObject.toString gives compact JSON; a null body throws before the request is built.
        String requestBodyJson = body.toString();
        RequestBody requestBody = getRequestBody(requestBodyJson, MediaType.parse("application/json; charset=utf-8"));
        AutomationLogs.INSTANCE.printAPIRequest(requestBodyJson);
        mAtomApi.deleteApiWebRequestAsJson(apiUrl, token, requestBody).enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                AutomationLogs.INSTANCE.printAPIResponse(response);
                handleSuccessResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handlerFailureResponse(t, callback);
            }
        });
    }

    /***
     * Sends a post request with the given parameters to the Atom API.
     * */
    @Override
    public void postApiWebRequest(String apiServer, String endPoint, String accessToken, HashMap<String, String> params, final Callback callback, boolean uaEnabled) {
        Preconditions.checkNotNull(callback, "callback cannot be null");
        String apiUrl = apiServer + endPoint;

        // Logs the parameter map as it is passed to AtomApi.postApiWebRequest.
        AutomationLogs.INSTANCE.printAPIRequest(params.toString());

        mAtomApi.postApiWebRequest(apiUrl, accessToken, params).enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                AutomationLogs.INSTANCE.printAPIResponse(response);
                handleSuccessResponse(response, callback);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handlerFailureResponse(t, callback);
            }
        });
    }


    /**
     * OkHttp encodes the string with the charset named in the media type, which is UTF-8 for every
     * caller here.
     */
    private RequestBody getRequestBody(String json, MediaType mediaType) {
        return RequestBody.create(json, mediaType);
    }

    /**
     * Only exactly 200 reaches onSuccess; 201, 204, redirects and all error codes go to onError as
     * code 5081. For example, a 404 "Not Found" becomes AtomException(5081, …) wrapping
     * AtomAPIException(404, "Not Found").
     */
    private void handleSuccessResponse(Response<Object> response, Callback callback) {
        switch (response.code()) {
            case 200:
                callback.onSuccess(response);
                break;
            default:
                callback.onError(new AtomException(5081, Errors.getErrorMessage(5081), new AtomAPIException(response.code(), response.message())));
                break;
        }
    }


    /**
     * Order matters: a JSON failure is checked first, so it is reported as 5074/5154 even when the
     * device is offline. Only other failures are split by connectivity.
     */
    private void handlerFailureResponse(Throwable t, Callback mCallback) {
        if (Utils.INSTANCE.isJsonException(t)) {
            mCallback.onError(new AtomException(5074, Errors.getErrorMessage(5074), new AtomAPIException(5154, Utils.INSTANCE.getLocalizedMessage(t))));
            return;
        }
        // Connectivity is read when the failure arrives, not when the request started. Online
        // failures go to onError (5029/5156); offline ones go to onNetworkError (5041/5157).
        if (Utils.INSTANCE.getInternetInfo(AtomManager.getAppInstance()).isConnected()) {
            mCallback.onError(new AtomException(5029, Errors.getErrorMessage(5029), new AtomAPIException(5156, Utils.INSTANCE.getLocalizedMessage(t))));
        } else {
            mCallback.onNetworkError(new AtomException(5041, Errors.getErrorMessage(5041), new AtomAPIException(5157, Utils.INSTANCE.getLocalizedMessage(t))));
        }
    }
}
