/*
 * Fetches server lists, inventory data, connection details, location, analytics events and
 * dedicated IP or DNS checks from a remote API, and turns each reply into either a typed result or
 * a coded AtomException for the caller's callback. Each public method first asks for an access
 * token through getAccessToken. It then decrypts that token with decAccessToken, resolves the host
 * with getDomainUrl and sends a GET, POST or DELETE through the AtomApiDataSource field. Replies
 * go through the same unwrapping: the raw body is turned into JSON and parsed as an Envelope, and
 * its Header code must equal 1. For most calls the envelope body is then parsed again into the
 * target model and checked for required content. Failures in the request step are mostly wrapped
 * in a method-specific error code and marked retryable, while token failures are usually forwarded
 * as received.
 */
package com.lorrovia.sdk.android.data.remote;

import android.content.Context;
import android.text.TextUtils;

import com.lorrovia.core.exceptions.AtomAPIException;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.AccessToken;
import com.lorrovia.sdk.android.AtomManager;
import com.lorrovia.sdk.android.ConnectionDetails;
import com.lorrovia.sdk.android.Errors;
import com.lorrovia.sdk.android.IP2LocationResponse;
import com.lorrovia.sdk.android.InventoryBody;
import com.lorrovia.sdk.android.InventoryProtocol;
import com.lorrovia.sdk.android.MultipleDedicatedDNSBody;
import com.lorrovia.sdk.android.VPNCredentials;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.Envelope;
import com.lorrovia.sdk.android.data.model.ErrorMask;
import com.lorrovia.sdk.android.data.model.Header;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.mixpanel.MPBody;
import com.lorrovia.sdk.android.data.model.protocol.ProtocolBody;
import com.lorrovia.sdk.android.data.model.speedtest.SpeedTestBody;
import com.lorrovia.sdk.android.data.model.user.VpnUserModel;
import com.lorrovia.sdk.android.data.model.verifyhost.VerifyHost;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Holds no state besides the data source, so one instance can serve several requests at once. The
 * rawtypes suppression covers the untyped Response callbacks and the untyped callback taken by
 * disconnectWireGuardAPI.
 */
@SuppressWarnings("rawtypes")
public class AtomRepository {

    /**
     * Transport for every outgoing request. It stays null when the no-argument constructor is
     * used, so any method that gets past the token step needs an instance built with the other
     * constructor.
     */
    private AtomApiDataSource atomApiDataSource;
    /**
     * Form or JSON keys that the methods below put into request maps: the uuid for generateUser,
     * the username for getServers and getLastConnectionDetail, and the reseller id and device type
     * added to the current getServers request.
     */
    private static final String PRM_UUID = "uuid";
    private static final String PRM_RESELLER_ID = "iResellerId";
    private static final String PRM_DEVICE_TYPE = "sDeviceType";
    private static final String PRM_USERNAME = "sUsername";
    /**
     * Key for the preshared key sent by the deprecated getServers variant, which places this
     * single entry in its request map.
     */
    private static final String PRM_PSK = "sPsk";

    @SuppressWarnings("unused")
    public AtomRepository() {
    }

    /**
     * Stores the transport that every request method passes its URL, decrypted token and
     * parameters to.
     */
    public AtomRepository(AtomApiDataSource atomApiDataSource) {
        this.atomApiDataSource = atomApiDataSource;

    }

    /**
     * Older server fetch that sends only the preshared key. Unlike the other methods, a header
     * code other than 1 reaches the caller as an AtomAPIException carrying the server's own code
     * and message, not a wrapped local code. A reply is accepted only when its server queue is
     * present and non-empty.
     */
    @SuppressWarnings("unused")
    @Deprecated(since = "6.0.0", forRemoval = true)
    public void getServers(String baseUrl, String clientId, String clientSecret, String psk, Callback<SpeedTestBody> callback) {
        // getAccessToken is called with clientId and clientSecret in its baseUrl and clientId
        // positions. Token errors come back through the two outer overrides below and are passed
        // on without being wrapped or marked.
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // A new map is built for each call, so nothing from an earlier request carries
                // over.
                HashMap<String, String> queries_param = new HashMap<String, String>();
                queries_param.put(PRM_PSK, psk);
                // The request is saved before it is sent, so it is recorded even when the call
                // later fails.
                saveSpeedTestRequestResponse("key_speed_test_request", Common.getJSON(queries_param));
                // The host comes from getDomainUrl and the token is decrypted just before use.
                // baseUrl acts as the path relative to that host.
                atomApiDataSource.postApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), queries_param, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        // The body is written back out as JSON through a LinkedTreeMap so that it
                        // can be reparsed into the typed Envelope below.
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        // The raw reply is saved before any checks, so malformed or failing
                        // replies are recorded as well.
                        saveSpeedTestRequestResponse("key_speed_test_response", httpResponse);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // A header code of 1 is the only value treated as success. Any
                                // other value, including 0, goes to the else branch.
                                if (header.getCode() == 1) {
                                    // The envelope body is serialized again and parsed as
                                    // SpeedTestBody, which is a two-step conversion from a generic
                                    // map to a typed model.
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    SpeedTestBody servers = Common.getObjectFromGSON(body, SpeedTestBody.class);
                                    // All three checks must pass. For example, a reply whose
                                    // server queue is an empty list fails the last check and ends
                                    // in error 5014.
                                    if (servers != null && servers.getServerQueue() != null && !servers.getServerQueue().isEmpty()) {
                                        // The header is copied onto the result so that the caller
                                        // can read the server's code and message next to the
                                        // server list.
                                        servers.setHeader(header);
                                        callback.onSuccess(servers);
                                    } else
                                        callback.onError(getAtomException(new AtomException(5014, Errors.getErrorMessage(5014))));
                                } else {
                                    // The server code and message are passed on unchanged, as
                                    // described for this method.
                                    callback.onError(getAtomException(new AtomAPIException(header.getCode(), header.getMessage())));
                                }
                            } else
                                callback.onError(getAtomException(new AtomException(5012, Errors.getErrorMessage(5012))));
                        } else {
                            // A reply that does not parse into an Envelope gives 5013.
                            callback.onError(getAtomException(new AtomException(5013, Errors.getErrorMessage(5013))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors become 5015, and the original error is kept as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5015, Errors.getErrorMessage(5015), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network errors are passed on as the same object, now marked retryable.
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Current server fetch. The caller's map is changed in place: three keys are added to it, so
     * reusing the same map for another call overwrites those entries, and the caller can see them
     * after this returns. The request is sent as a JSON body and not as form fields.
     */
    public void getServers(String baseUrl, String clientId, String clientSecret, HashMap<String, Object> queries_param, VPNCredentials vpnCredentials, Callback<SpeedTestBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // The device type is always sent as the fixed string "android", whatever the
                // caller placed under this key.
                queries_param.put(PRM_DEVICE_TYPE, "android");
                // The username comes from vpnCredentials, which must not be null once the token
                // arrives, because it is dereferenced here.
                queries_param.put(PRM_USERNAME, vpnCredentials.getUsername());
                // The reseller id is taken from the token response, so this value is only known
                // after authentication succeeds.
                queries_param.put(PRM_RESELLER_ID, accessToken.getResellerId());
                // The request is saved after the three keys are added, so the stored copy matches
                // what is sent.
                saveSpeedTestRequestResponse("key_speed_test_request", Common.getJSON(queries_param));
                // Uses the JSON variant of the POST, so values of any type in the Object map are
                // serialized by the data source.
                atomApiDataSource.postApiWebRequestAsJson(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), queries_param, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        response.toString();
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        // The response is stored before parsing, so failing replies can still be
                        // inspected later under the response key.
                        saveSpeedTestRequestResponse("key_speed_test_response", httpResponse);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 leads to parsing the server list. All other
                                // codes are reported with the server's code below.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    SpeedTestBody servers = Common.getObjectFromGSON(body, SpeedTestBody.class);
                                    // Requires a non-null, non-empty server queue. A null body, a
                                    // missing queue or an empty one all end in 5014.
                                    if (servers != null && servers.getServerQueue() != null && !servers.getServerQueue().isEmpty()) {
                                        // Attaches the envelope header to the result so the caller
                                        // can see the server's status alongside the queue.
                                        servers.setHeader(header);
                                        callback.onSuccess(servers);
                                    } else
                                        callback.onError(getAtomException(new AtomException(5014, Errors.getErrorMessage(5014))));
                                } else {
                                    // Non-success codes reach the caller as an AtomAPIException
                                    // holding the server's own code and message.
                                    callback.onError(getAtomException(new AtomAPIException(header.getCode(), header.getMessage())));
                                }
                            } else
                                callback.onError(getAtomException(new AtomException(5012, Errors.getErrorMessage(5012))));
                        } else {
                            // A reply that cannot be parsed as an Envelope ends in 5013.
                            callback.onError(getAtomException(new AtomException(5013, Errors.getErrorMessage(5013))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        atomException.getMessage();
                        // Transport errors here use 5014, the same code used for an empty server
                        // queue, and keep the original error as the cause.
                        callback.onError(getAtomException(new AtomException(5014, Errors.getErrorMessage(5014), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network failures keep their original code and are only marked retryable
                        // before being passed on.
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Gets a token by handing the callback to the shared Authentication instance. Neither string
     * argument reaches that call. When AtomManager has no instance, nothing is called at all, so
     * the callback receives neither a token nor an error and the dependent request is never sent.
     */
    @SuppressWarnings("unused")
    public void getAccessToken(String baseUrl, String clientId, Callback<AccessToken> callback) {
        // Authentication is attempted only after AtomManager has been created.
        if (AtomManager.getInstance() != null) {
            Authentication.Companion.getInstance().authenticate(callback);
        }

    }

    /**
     * Fetches the acknowledgement server list from baseUrl. A reply is accepted only when that
     * list is present and non-empty. Every failure while handling the reply uses code 5056, the
     * same code getCountries and getSmartConnect use.
     */
    @SuppressWarnings("unchecked")
    public void getAcknowledgementServers(String baseUrl, String clientId, String clientSecret, String apiPath, Callback<InventoryBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // The GET targets baseUrl on its own, joined to the host from getDomainUrl.
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Header code 1 is the only success value. Every other code is
                                // wrapped below.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    InventoryBody inventoryBody = Common.getObjectFromGSON(body, InventoryBody.class);
                                    // An inventory with a missing or empty acknowledgement list
                                    // ends in 5056 with no cause attached.
                                    if (inventoryBody != null && inventoryBody.getAcknowledgementServer() != null && !inventoryBody.getAcknowledgementServer().isEmpty())
                                        callback.onSuccess(inventoryBody);
                                    else
                                        callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                                } else {
                                    // The server's code and message are kept inside an
                                    // AtomAPIException that becomes the cause of the 5056 error,
                                    // so the caller can still reach the original values.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056), atomAPIException)));
                                }
                            } else {
                                // A parsed envelope with no header is reported as 5056 with no
                                // cause.
                                callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                            }
                        } else {
                            // A reply that does not parse as an Envelope also ends in 5056.
                            callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Unlike the sibling methods, a transport error is not rewrapped under
                        // 5056. The same object is marked retryable and forwarded.
                        callback.onError(getAtomException(atomException));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network failures keep their code and are only marked retryable.
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Fetches the OVPN configuration list. The request path joins baseUrl and apiPath with a
     * slash, so base "a" and path "b" give "a/b", and a null apiPath gives "a/null" through string
     * concatenation. Every failure is reported as 5080.
     */
    @SuppressWarnings("unchecked")
    public void getAllConfigurations(String baseUrl, String clientId, String clientSecret, String apiPath, Callback<InventoryBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl + "/" + apiPath, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 leads to parsing the configurations.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    InventoryBody inventoryBody = Common.getObjectFromGSON(body, InventoryBody.class);
                                    // Success needs a non-null inventory with a non-empty OVPN
                                    // configuration list. Otherwise the result is 5080 with no
                                    // cause.
                                    if (inventoryBody != null && inventoryBody.getOvpnConfiguration() != null && !inventoryBody.getOvpnConfiguration().isEmpty())
                                        callback.onSuccess(inventoryBody);
                                    else
                                        callback.onError(getAtomException(new AtomException(5080, Errors.getErrorMessage(5080))));
                                } else {
                                    // The server's code and message become the cause of the 5080
                                    // error.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5080, Errors.getErrorMessage(5080), atomAPIException)));
                                }
                            } else {
                                // A missing header is reported as 5080 without a cause.
                                callback.onError(getAtomException(new AtomException(5080, Errors.getErrorMessage(5080))));
                            }
                        } else {
                            // A reply that does not parse as an Envelope is also reported as 5080.
                            callback.onError(getAtomException(new AtomException(5080, Errors.getErrorMessage(5080))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5080 with the original kept as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5080, Errors.getErrorMessage(5080), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Here the network error is forwarded without being marked retryable,
                        // unlike most methods in this class.
                        callback.onNetworkError(atomException);
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Fetches the channel list from baseUrl joined to apiPath with a slash. A reply counts only
     * when at least one channel is present, and all failures use code 5093.
     */
    @SuppressWarnings("unchecked")
    public void getChannels(String baseUrl, String clientId, String clientSecret, String apiPath, Callback<InventoryBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl + "/" + apiPath, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to channel parsing.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    InventoryBody inventoryBody = Common.getObjectFromGSON(body, InventoryBody.class);
                                    // Uses size() greater than 0 as the emptiness test, so an
                                    // empty or missing channel list ends in 5093.
                                    if (inventoryBody != null && inventoryBody.getChannels() != null && inventoryBody.getChannels().size() > 0)
                                        callback.onSuccess(inventoryBody);
                                    else
                                        callback.onError(getAtomException(new AtomException(5093, Errors.getErrorMessage(5093))));
                                } else {
                                    // The server's header code and message are kept as the cause
                                    // under 5093.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5093, Errors.getErrorMessage(5093), atomAPIException)));
                                }
                            } else {
                                // A missing header or unparseable envelope gives 5093 without a
                                // cause.
                                callback.onError(getAtomException(new AtomException(5093, Errors.getErrorMessage(5093))));
                            }
                        } else {
                            callback.onError(getAtomException(new AtomException(5093, Errors.getErrorMessage(5093))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5093 with the original as the cause.
                        callback.onError(getAtomException(new AtomException(5093, Errors.getErrorMessage(5093), atomException)));

                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network errors during the request are forwarded unchanged and not marked
                        // retryable.
                        callback.onNetworkError(atomException);
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                // A network failure while getting the token reaches the caller through onError,
                // not onNetworkError.
                callback.onError(atomException);
            }
        });
    }

    /**
     * Fetches the city list from baseUrl joined to apiPath with a slash. A non-empty city list is
     * required, and every failure is reported as 5055.
     */
    @SuppressWarnings("unchecked")
    public void getCities(String baseUrl, String clientId, String clientSecret, String apiPath, Callback<InventoryBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl + "/" + apiPath, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to city parsing.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    InventoryBody inventoryBody = Common.getObjectFromGSON(body, InventoryBody.class);
                                    // A null inventory, or a missing or empty city list, ends in
                                    // 5055.
                                    if (inventoryBody != null && inventoryBody.getCities() != null && !inventoryBody.getCities().isEmpty())
                                        callback.onSuccess(inventoryBody);
                                    else
                                        callback.onError(getAtomException(new AtomException(5055, Errors.getErrorMessage(5055))));
                                } else {
                                    // The server's code and message are kept as the cause of the
                                    // 5055 error.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5055, Errors.getErrorMessage(5055), atomAPIException)));
                                }
                            } else {
                                // A missing header or unparseable envelope gives 5055 with no
                                // cause.
                                callback.onError(getAtomException(new AtomException(5055, Errors.getErrorMessage(5055))));
                            }
                        } else {
                            callback.onError(getAtomException(new AtomException(5055, Errors.getErrorMessage(5055))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5055 and keep the original error as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5055, Errors.getErrorMessage(5055), atomException)));

                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network failures during the request are marked retryable and passed on.
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                // A network failure while getting the token is reported through onError here.
                callback.onError(atomException);
            }
        });
    }

    /**
     * Fetches the country list from baseUrl joined to apiPath with a slash. A non-empty list is
     * required. Failures use 5056, the same code as the acknowledgement and smart-connect fetches,
     * so the code alone does not show which call failed.
     */
    @SuppressWarnings("unchecked")
    public void getCountries(String baseUrl, String clientId, String clientSecret, String apiPath, Callback<InventoryBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl + "/" + apiPath, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to country parsing.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    InventoryBody inventoryBody = Common.getObjectFromGSON(body, InventoryBody.class);
                                    // A null inventory, or a missing or empty country list, ends
                                    // in 5056.
                                    if (inventoryBody != null && inventoryBody.getCountries() != null && !inventoryBody.getCountries().isEmpty())
                                        callback.onSuccess(inventoryBody);
                                    else
                                        callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                                } else {
                                    // The server's code and message become the cause of the 5056
                                    // error.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056), atomAPIException)));
                                }
                            } else {
                                // A missing header or unparseable envelope gives 5056 with no
                                // cause.
                                callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                            }
                        } else {
                            callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5056 with the original as the cause.
                        callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056), atomException)));

                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network errors during the request are forwarded unchanged.
                        callback.onNetworkError(atomException);
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Fetches data centers for the reseller named in the access token. The path is baseUrl, a
     * slash and the reseller id, so base "a" with reseller id 12 gives "a/12". Because of this the
     * path is only known once authentication succeeds. Failures use 5054.
     */
    @SuppressWarnings("unchecked")
    public void getDataCenters(String baseUrl, String clientId, String clientSecret, Callback<InventoryBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // The reseller id comes from the token response, so each reseller receives its own
                // list without the caller passing an id.
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl + "/" + accessToken.getResellerId(), decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to data center parsing.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    InventoryBody inventoryBody = Common.getObjectFromGSON(body, InventoryBody.class);
                                    // At least one data center is required. Otherwise the result
                                    // is 5054 with no cause.
                                    if (inventoryBody != null && inventoryBody.getDataCenters() != null && inventoryBody.getDataCenters().size() > 0)
                                        callback.onSuccess(inventoryBody);
                                    else
                                        callback.onError(getAtomException(new AtomException(5054, Errors.getErrorMessage(5054))));
                                } else {
                                    // The server's code and message are kept as the cause under
                                    // 5054.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5054, Errors.getErrorMessage(5054), atomAPIException)));
                                }
                            } else {
                                // A missing header or unparseable envelope gives 5054.
                                callback.onError(getAtomException(new AtomException(5054, Errors.getErrorMessage(5054))));
                            }
                        } else {
                            callback.onError(getAtomException(new AtomException(5054, Errors.getErrorMessage(5054))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5054 with the original kept as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5054, Errors.getErrorMessage(5054), atomException)));

                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network failures during the request are marked retryable and passed on.
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                // A token network failure is delivered through onError for this method.
                callback.onError(atomException);
            }
        });
    }

    /**
     * Resolves the host for every request. The base URL from the running AtomManager's
     * configuration wins when it is not null. Otherwise, or when no AtomManager exists, the URL
     * comes from ApiUrls for the given context, so the context is used only for that fallback.
     */
    String getDomainUrl(Context context) {
        if (AtomManager.getInstance() != null) {
            String url = AtomManager.getInstance().getAtomConfiguration().getBaseUrl();
            // Only null triggers the fallback, so an empty configured URL is still returned as it
            // is.
            if (url != null)
                return url;
        }
        return ApiUrls.getInstance(context).getBaseUrl();
    }

    /**
     * POSTs the username and returns the last connection details. Any non-null parsed
     * ConnectionDetails is accepted without checking its fields, and every failure is reported as
     * 5044.
     */
    public void getLastConnectionDetail(String baseUrl, String clientId, String clientSecret, String username, Callback<ConnectionDetails> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // Each call builds its own map that holds only the username entry.
                HashMap<String, String> queries_param = new HashMap<String, String>();
                queries_param.put(PRM_USERNAME, username);
                atomApiDataSource.postApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), queries_param, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to parsing the connection details.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    ConnectionDetails connectionDetails = Common.getObjectFromGSON(body, ConnectionDetails.class);
                                    // Unlike the list fetches, there is no content check: a parsed
                                    // object with all fields empty still counts as success.
                                    if (connectionDetails != null)
                                        callback.onSuccess(connectionDetails);
                                    else
                                        callback.onError(getAtomException(new AtomException(5044, Errors.getErrorMessage(5044))));
                                } else {
                                    // The server's code and message become the cause of the 5044
                                    // error.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5044, Errors.getErrorMessage(5044), atomAPIException)));
                                }
                            } else {
                                // A missing header or unparseable envelope gives 5044 with no
                                // cause.
                                callback.onError(getAtomException(new AtomException(5044, Errors.getErrorMessage(5044))));
                            }
                        } else {
                            callback.onError(getAtomException(new AtomException(5044, Errors.getErrorMessage(5044))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5044 and keep the original error as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5044, Errors.getErrorMessage(5044), atomException)));

                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Looks up location data from baseUrl. A reply counts only when its ISO2 value is non-empty,
     * and failures use 5114.
     */
    @SuppressWarnings("unchecked")
    public void getLocationFromIP(String baseUrl, String clientId, String clientSecret, Callback<IP2LocationResponse> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to location parsing.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    IP2LocationResponse ip2LocationResponse = Common.getObjectFromGSON(body, IP2LocationResponse.class);
                                    // TextUtils.isEmpty treats both null and "" as empty, so
                                    // either value rejects the reply with 5114.
                                    if (ip2LocationResponse != null && !TextUtils.isEmpty(ip2LocationResponse.getIso2()))
                                        callback.onSuccess(ip2LocationResponse);
                                    else
                                        callback.onError(getAtomException(new AtomException(5114, Errors.getErrorMessage(5114))));
                                } else {
                                    // The server's code and message are kept as the cause under
                                    // 5114.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5114, Errors.getErrorMessage(5114), atomAPIException)));
                                }
                            } else
                                callback.onError(getAtomException(new AtomException(5114, Errors.getErrorMessage(5114))));
                        } else {
                            callback.onError(getAtomException(new AtomException(5114, Errors.getErrorMessage(5114))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5114 with the original as the cause.
                        callback.onError(getAtomException(new AtomException(5114, Errors.getErrorMessage(5114), atomException)));

                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network errors during the request are forwarded without being marked
                        // retryable.
                        callback.onNetworkError(atomException);
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Fetches analytics event data from baseUrl. Reply handling sits inside a try block, so
     * exceptions thrown while reading the header or parsing the body become 5029. Envelope parsing
     * happens before the try block, so errors from that step are not caught here.
     */
    public void getMPAnalyticsEvents(String baseUrl, String clientId, String clientSecret, Callback<MPBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        // Catches exceptions from header access and body parsing so they reach the
                        // caller as a coded error and do not escape the network callback.
                        try {
                            if (envelope != null) {
                                Header header = envelope.getHeader();
                                if (header != null) {
                                    // Only header code 1 continues to event parsing.
                                    if (header.getCode() == 1) {
                                        String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                        MPBody mpBody = Common.getObjectFromGSON(body, MPBody.class);
                                        // When the parsed body is null or has no event, neither
                                        // onSuccess nor onError is called, so the caller gets no
                                        // reply for that request.
                                        if (mpBody != null && mpBody.getMpEvent() != null)
                                            callback.onSuccess(mpBody);
                                    } else {
                                        // A non-success header is kept as the cause of a 5029
                                        // error.
                                        AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                        callback.onError(getAtomException(new AtomException(5029, Errors.getErrorMessage(5029), atomAPIException)));
                                    }

                                } else {
                                    // A missing header is reported as 5081 with an explicit null
                                    // cause.
                                    callback.onError(getAtomException(new AtomException(5081, Errors.getErrorMessage(5081), null)));
                                }
                            } else {
                                // A reply that does not parse as an Envelope is reported as 5029.
                                callback.onError(getAtomException(new AtomException(5029, Errors.getErrorMessage(5029), null)));
                            }
                        } catch (Exception e) {
                            // Any exception caught while handling the reply becomes the cause of a
                            // 5029 error.
                            callback.onError(getAtomException(new AtomException(5029, Errors.getErrorMessage(5029), e)));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are not rewrapped. The same object is marked retryable
                        // and passed on.
                        callback.onError(getAtomException(atomException));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        callback.onNetworkError(atomException);
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Fetches the protocol list from baseUrl joined to apiPath with a slash and delivers the list
     * itself to a CollectionCallback, not the ProtocolBody wrapper. Failures use 5068.
     */
    @SuppressWarnings("unchecked")
    public void getProtocols(String baseUrl, String clientId, String clientSecret, String apiPath, CollectionCallback<InventoryProtocol> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl + "/" + apiPath, decAccessToken(accessToken.getAccessToken()), null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to protocol parsing.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    ProtocolBody protocolBody = Common.getObjectFromGSON(body, ProtocolBody.class);
                                    // At least one protocol is required. On success only the list
                                    // is handed over, so the wrapper's other fields are not passed
                                    // on.
                                    if (protocolBody != null && protocolBody.getProtocols() != null && protocolBody.getProtocols().size() > 0)
                                        callback.onSuccess(protocolBody.getProtocols());
                                    else
                                        callback.onError(getAtomException(new AtomException(5068, Errors.getErrorMessage(5068))));
                                } else {
                                    // The server's code and message become the cause of the 5068
                                    // error.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5068, Errors.getErrorMessage(5068), atomAPIException)));
                                }
                            } else {
                                // A missing header or unparseable envelope gives 5068.
                                callback.onError(getAtomException(new AtomException(5068, Errors.getErrorMessage(5068))));
                            }
                        } else {
                            callback.onError(getAtomException(new AtomException(5068, Errors.getErrorMessage(5068))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5068 and keep the original error as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5068, Errors.getErrorMessage(5068), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        callback.onNetworkError(atomException);
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Older smart-connect fetch that sends the caller's query map with the GET. A non-empty
     * smart-connect list is required, and failures use 5056.
     */
    @SuppressWarnings("unchecked")
    @Deprecated(since = "6.0.0", forRemoval = true)
    public void getSmartConnect(String baseUrl, String clientId, Map<String, String> query_param, String clientSecret, Callback<InventoryBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // This overload of getApiWebRequest takes the query map as its fourth argument,
                // ahead of the null arguments the other GET calls pass.
                atomApiDataSource.getApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), query_param, null, null, null, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to smart-connect parsing.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    InventoryBody inventoryBody = Common.getObjectFromGSON(body, InventoryBody.class);
                                    // A null inventory, or a missing or empty smart-connect list,
                                    // ends in 5056.
                                    if (inventoryBody != null && inventoryBody.getSmartConnect() != null && !inventoryBody.getSmartConnect().isEmpty())
                                        callback.onSuccess(inventoryBody);
                                    else
                                        callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                                } else {
                                    // The server's code and message become the cause of the 5056
                                    // error.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056), atomAPIException)));
                                }
                            } else {
                                callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                            }
                        } else {
                            callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5056 with the original kept as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5056, Errors.getErrorMessage(5056), atomException)));

                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        callback.onNetworkError(atomException);
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * POSTs the caller's parameters to check a dedicated IP. Any non-null parsed VerifyHost counts
     * as success. A missing envelope or header is reported through onNetworkError, not onError.
     */
    @SuppressWarnings("unchecked")
    public void validateDedicatedIp(String baseUrl, String clientId, String clientSecret, HashMap<String, String> queryParam, Callback<VerifyHost> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.postApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), queryParam, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to parsing the verification result.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    VerifyHost verifyHost = Common.getObjectFromGSON(body, VerifyHost.class);
                                    // No field of the parsed result is checked, so a non-null
                                    // object always reaches onSuccess.
                                    if (verifyHost != null) {
                                        callback.onSuccess(verifyHost);
                                    } else {
                                        callback.onError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085))));
                                    }
                                } else {
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    // Server codes from 70301 to 70400 inclusive may be remapped
                                    // through Errors.getMappedError. For example, 70350 becomes
                                    // the mapped code and message when a mapping exists, and 5085
                                    // with its message when none does.
                                    if (header.getCode() >= 70301 && header.getCode() <= 70400) {
                                        int code = 5085;
                                        String errorMsg = Errors.getErrorMessage(5085);
                                        final ErrorMask errorMasking = Errors.getMappedError(header.getCode());
                                        if (errorMasking != null) {
                                            code = errorMasking.getCode();
                                            errorMsg = errorMasking.getMessage();
                                        }
                                        // The server's original code and message stay available as
                                        // the cause, whichever code is reported.
                                        callback.onError(getAtomException(new AtomException(code, errorMsg, atomAPIException)));
                                    } else {
                                        // Codes outside the range keep the server's own number but
                                        // take the message for 5085. For example, a header code of
                                        // 80000 reaches the caller as code 80000 with the 5085
                                        // message text.
                                        callback.onError(getAtomException(new AtomException(header.getCode(), Errors.getErrorMessage(5085), atomAPIException)));
                                    }
                                }
                            } else {
                                // A parsed envelope without a header is reported as a retryable
                                // network error with code 5085.
                                callback.onNetworkError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085))));
                            }
                        } else {
                            // A reply that does not parse as an Envelope is also reported through
                            // onNetworkError as 5085.
                            callback.onNetworkError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5085 with the original kept as the
                        // cause.
                        callback.onError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Sends the caller's body as JSON to check several dedicated DNS hosts. A reply counts when
     * its host list is non-null, so an empty list is still a success. Failures use 5085, and
     * several failure paths go to onNetworkError.
     */
    public void validateMultipleDedicatedDNS(String baseUrl, String clientId, String clientSecret, Object body, Callback<MultipleDedicatedDNSBody> callback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                atomApiDataSource.postApiWebRequestAsJson(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), body, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to parsing the host list.
                                if (header.getCode() == 1) {
                                    String jsonBody = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    MultipleDedicatedDNSBody dedicatedDNS = Common.getObjectFromGSON(jsonBody, MultipleDedicatedDNSBody.class);
                                    // Only the presence of the host list is checked, not its size.
                                    if (dedicatedDNS != null && dedicatedDNS.getHosts() != null) {
                                        callback.onSuccess(dedicatedDNS);
                                    } else {
                                        callback.onError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085))));
                                    }
                                } else {
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    // Only 70301 to 70315 inclusive are looked up through
                                    // Errors.getMappedError here, a narrower range than in
                                    // validateDedicatedIp. For example, 70320 skips the lookup and
                                    // becomes a plain 5085.
                                    if (header.getCode() >= 70301 && header.getCode() <= 70315) {
                                        int code = 5085;
                                        String errorMsg = Errors.getErrorMessage(5085);
                                        final ErrorMask errorMasking = Errors.getMappedError(header.getCode());
                                        if (errorMasking != null) {
                                            code = errorMasking.getCode();
                                            errorMsg = errorMasking.getMessage();
                                        }
                                        // The server's code and message are kept as the cause,
                                        // whether or not a mapping replaced the reported code.
                                        callback.onError(getAtomException(new AtomException(code, errorMsg, atomAPIException)));
                                    } else {
                                        // Codes outside the range are reported as 5085 with the
                                        // server's values as the cause.
                                        callback.onError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085), atomAPIException)));
                                    }
                                }
                            } else {
                                // A missing header or unparseable envelope is reported through
                                // onNetworkError as 5085.
                                callback.onNetworkError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085))));
                            }
                        } else {
                            callback.onNetworkError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are also reported through onNetworkError, wrapped as
                        // 5085 with the original as the cause.
                        callback.onNetworkError(getAtomException(new AtomException(5085, Errors.getErrorMessage(5085), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        callback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomException) {
                callback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Sends a DELETE with a JSON body to end a WireGuard session. On success the callback receives
     * the Envelope Header itself, because there is no body model to parse. The callback is
     * untyped, so the unchecked suppression covers passing the Header to it. Failures use 5029.
     */
    @SuppressWarnings("unchecked")
    public void disconnectWireGuardAPI(String baseUrl, String clientId, String clientSecret, JSONObject body, Callback disconnectCallback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // Uses the DELETE variant of the data source with the JSON object as the request
                // body.
                atomApiDataSource.deleteApiWebRequestAsJson(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), body, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 counts as a completed disconnect. The header
                                // is then handed to the callback as the result.
                                if (header.getCode() == 1) {
                                    disconnectCallback.onSuccess(header);
                                } else {
                                    // The server's code and message become the cause of a 5029
                                    // error.
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                    disconnectCallback.onError(getAtomException(new AtomException(5029, Errors.getErrorMessage(5029), atomAPIException)));
                                }
                            } else {
                                // A missing header is reported as 5029, with a nested
                                // AtomAPIException 5081 as the cause that marks what was missing.
                                disconnectCallback.onError(getAtomException(new AtomException(5029, Errors.getErrorMessage(5029), new AtomAPIException(5081, Errors.getErrorMessage(5081)))));
                            }
                        } else {
                            // A reply that does not parse as an Envelope gives 5029 with no cause.
                            disconnectCallback.onError(getAtomException(new AtomException(5029, Errors.getErrorMessage(5029))));
                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5029 with the original kept as the
                        // cause.
                        disconnectCallback.onError(getAtomException(new AtomException(5029, Errors.getErrorMessage(5029), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        // Network failures during the DELETE are marked retryable and passed on.
                        disconnectCallback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                disconnectCallback.onError(atomException);

            }

            @Override
            public void onNetworkError(AtomException atomException) {
                disconnectCallback.onNetworkError(atomException);
            }
        });
    }

    /**
     * Older user creation call that POSTs a uuid and expects a VPN username and password back.
     * Unlike the other methods, token errors here are wrapped as AtomAPIException 5034 before
     * reaching the caller. A listed set of server codes is passed through, and
     * Errors.getMappedError can override the final code.
     */
    @SuppressWarnings("unchecked")
    @Deprecated(since = "6.0.0", forRemoval = true)
    public void generateUser(String baseUrl, String clientId, String clientSecret, String uUid, Callback<VpnUserModel> generateUserCallback) {
        getAccessToken(clientId, clientSecret, new Callback<AccessToken>() {
            @Override
            public void onSuccess(AccessToken accessToken) {
                // A new map is built for each call and holds only the uuid entry.
                HashMap<String, String> query_param = new HashMap<String, String>();
                query_param.put(PRM_UUID, uUid);
                atomApiDataSource.postApiWebRequest(getDomainUrl(AtomManager.getAppInstance()), baseUrl, decAccessToken(accessToken.getAccessToken()), query_param, new Callback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        String httpResponse = Common.getJSON(response.body(), LinkedTreeMap.class);
                        Envelope envelope = Common.getObjectFromGSON(httpResponse, Envelope.class);
                        if (envelope != null) {
                            Header header = envelope.getHeader();
                            if (header != null) {
                                // Only header code 1 continues to parsing the created user.
                                if (header.getCode() == 1) {
                                    String body = Common.getJSON(envelope.getBody(), LinkedTreeMap.class);
                                    VpnUserModel body1 = Common.getObjectFromGSON(body, VpnUserModel.class);
                                    // Both the username and the password must be non-empty.
                                    // TextUtils.isEmpty rejects null and "", so a reply missing
                                    // either one fails.
                                    if (body1 != null && !TextUtils.isEmpty(body1.getVpnUsername()) && !TextUtils.isEmpty(body1.getVpnPassword())) {
                                        generateUserCallback.onSuccess(body1);
                                    } else {
                                        // An incomplete user reply is reported as 5034. The
                                        // success header is kept as the cause, so its code is 1.
                                        AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());
                                        generateUserCallback.onError(getAtomException(new AtomException(5034, Errors.getErrorMessage(5034), atomAPIException)));
                                    }
                                } else {
                                    AtomAPIException atomAPIException = new AtomAPIException(header.getCode(), header.getMessage());

                                    // Default code for any server failure not listed below.
                                    int code = 5034;

                                    // These header codes are passed on as they are
                                    if (header.getCode() == 100016 ||
                                            header.getCode() == 100019 ||
                                            header.getCode() == 100023 ||
                                            header.getCode() == 100027 ||
                                            header.getCode() == 100028 ||
                                            header.getCode() == 100029 ||
                                            header.getCode() == 60001 ||
                                            header.getCode() == 60002 ||
                                            header.getCode() == 60003)
                                        code = header.getCode();
                                    // The message is looked up for the chosen code. For example,
                                    // header code 100019 gives code 100019 and its message, while
                                    // header code 42 falls back to 5034 and the 5034 message.
                                    String errorMsg = Errors.getErrorMessage(code);
                                    // The mapping lookup uses the server's header code, not the
                                    // chosen code, and when it returns a mapping, both the code
                                    // and the message from that mapping replace the values chosen
                                    // above.
                                    final ErrorMask errorMasking = Errors.getMappedError(header.getCode());
                                    if (errorMasking != null){
                                        code = errorMasking.getCode();
                                        errorMsg = errorMasking.getMessage();
                                    }
                                    // The server's original code and message stay reachable as the
                                    // cause.
                                    generateUserCallback.onError(getAtomException(new AtomException(code, errorMsg, atomAPIException)));
                                }
                            } else {
                                // A missing header or unparseable envelope gives 5034 with no
                                // cause.
                                generateUserCallback.onError(getAtomException(new AtomException(5034, Errors.getErrorMessage(5034))));

                            }
                        } else {
                            generateUserCallback.onError(getAtomException(new AtomException(5034, Errors.getErrorMessage(5034))));

                        }
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Transport errors are wrapped as 5034 with the original as the cause.
                        generateUserCallback.onError(getAtomException(new AtomException(5034, Errors.getErrorMessage(5034), atomException)));
                    }

                    @Override
                    public void onNetworkError(AtomException atomException) {
                        generateUserCallback.onNetworkError(getAtomThrowableException(atomException));
                    }
                }, true);
            }

            @Override
            public void onError(AtomException atomException) {
                // Token errors are wrapped as AtomAPIException 5034 and are not marked retryable.
                generateUserCallback.onError(new AtomAPIException(5034, Errors.getErrorMessage(5034), atomException));

            }

            @Override
            public void onNetworkError(AtomException atomException) {
                // Token network errors are wrapped the same way, so the caller sees 5034 with the
                // token failure as its cause.
                generateUserCallback.onNetworkError(new AtomAPIException(5034, Errors.getErrorMessage(5034), atomException));

            }
        });

    }

    /**
     * Turns the stored token into the form sent with requests, using the running AtomManager's
     * decrypt method. Without an AtomManager instance, the input is returned unchanged.
     */
    private String decAccessToken(String encAccessToken) {
        if (AtomManager.getInstance() != null) {
            return AtomManager.getInstance().decrypt(encAccessToken);
        }
        return encAccessToken;
    }

    /**
     * Marks the given exception retryable and returns that same object, so the flag is set on the
     * instance the caller receives and no copy is made.
     */
    private AtomException getAtomException(AtomException atomException) {
        atomException.setRetryable(true);
        return atomException;
    }

    /**
     * Has the same effect as getAtomException: it sets the retryable flag on the given instance
     * and returns it. The methods above call it in their network-error paths.
     */
    private AtomException getAtomThrowableException(AtomException atomException) {
        atomException.setRetryable(true);
        return atomException;
    }

    /**
     * Stores a speed-test request or response string under the given key through Common.saveData.
     * It runs only when an AtomManager and its context exist. Any exception is printed and
     * swallowed, so a failed save never interrupts the server fetch that called it.
     */
    private void saveSpeedTestRequestResponse(final String identifier, final String data) {
        try {
            if (AtomManager.getInstance() != null && AtomManager.getInstance().mContext != null) {
                Common.saveData(AtomManager.getInstance().mContext, identifier, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
