/*
 * Every public track method builds a JSONObject through common, adds its own keys, and ends in
 * send. send is the single place that checks for a Mixpanel instance and for MPValidator's allow
 * list. withError, shield and merge mutate the object they receive and return it, so calls can be
 * nested. The mixpanel field is written by getInstance or setInstance and read by send, all
 * synchronized on the class. Null inputs never stop an event; they only leave out the keys they
 * would feed, and JSONException from put reaches the caller.
 */
package com.lorrovia.sdk.android;

import android.content.Context;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.sdk.android.shield.model.AtomShieldMPStats;
import com.lorrovia.sdk.android.utb.PingsStats;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's analytics events: each one carries the connection details' common properties plus
 * what the event is about, and goes to the Mixpanel project set with setInstance/getInstance.
 * Without a project nothing is sent.
 */
public final class MPAnalyticsManager {
    /**
     * Null until getInstance gets a non-empty token or setInstance is called. While it is null,
     * send drops every event.
     */
    private static MixpanelAPI mixpanel;

    private MPAnalyticsManager() {
    }

    /**
     * Creates the instance only once. Later calls return the existing instance whatever token they
     * pass, and a null or empty token with no instance yet returns null.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        if (mixpanel == null && token != null && !token.isEmpty()) {
            mixpanel = MixpanelAPI.getInstance(context, token, false);
        }
        return mixpanel;
    }

    /**
     * Replaces the instance unconditionally. Passing null turns tracking off, and a later
     * getInstance with a token then creates a new instance.
     */
    public static synchronized void setInstance(MixpanelAPI instance) {
        mixpanel = instance;
    }

    /**
     * Starts from whatever buildCommonParamsFromConnectionDetails adds, then writes the Sdk_ keys.
     * A put with a key already present overwrites the earlier value, so these keys win over any
     * same-named common ones.
     */
    private static JSONObject common(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        JSONObject properties = new JSONObject();
        AtomAnalytics.INSTANCE.buildCommonParamsFromConnectionDetails(connectionDetails, properties);
        if (connectionDetails != null) {
            properties.put("Sdk_SessionId", connectionDetails.getSessionId());
            // String.valueOf always yields a string, so this key is present even when the
            // connection type is null.
            properties.put("Sdk_ConnectionType", String.valueOf(connectionDetails.getConnectionType()));
            properties.put("Sdk_ServerAddress", connectionDetails.getServerAddress());
            // Guarded because the protocol can be null and its slug is read from it.
            if (connectionDetails.getProtocol() != null) properties.put("Sdk_Protocol", connectionDetails.getProtocol().getProtocol());
            // With org.json, putting a null value removes the key instead of storing null, so a
            // null country leaves Sdk_Country out.
            properties.put("Sdk_Country", connectionDetails.getCountry());
            properties.put("Sdk_ConnectionAttempts", connectionDetails.getConnectionAttempts());
        }
        if (timeTaken != null) {
            properties.put("Sdk_TimeTakenToOptimize", timeTaken.getTimeTakenToOptimize());
            properties.put("Sdk_TimeTakenToCheckInternet", timeTaken.getTimeTakenToCheckInternet());
            properties.put("Sdk_TimeTakenToBuildServerQueue", timeTaken.getTimeTakenToBuildServerQueue());
        }
        // Optimization comes from a getter and smart dialing from a public field, as VPNProperties
        // exposes them.
        if (vpnProperties != null) {
            properties.put("Sdk_UseOptimization", vpnProperties.isUseOptimization());
            properties.put("Sdk_SmartDialing", vpnProperties.useSmartDialing);
        }
        return properties;
    }

    /**
     * Adds nothing when the exception is null, so an error event can still go out without error
     * keys.
     */
    private static JSONObject withError(JSONObject properties, AtomException atomException) throws JSONException {
        if (atomException != null) {
            properties.put("Sdk_ErrorCode", atomException.getCode());
            properties.put("Sdk_ErrorMessage", atomException.getErrorMessage());
        }
        return properties;
    }

    /**
     * Synchronized so the null check and the track call see the same instance that setInstance
     * might be swapping. An event missing from the allow list is dropped after its properties have
     * already been built.
     */
    private static synchronized void send(String event, JSONObject properties) {
        if (mixpanel != null && MPValidator.isEventAllowed(event)) mixpanel.track(event, properties);
    }

    public static void trackVpnConnectEvent(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        send(EventListener.AnalyticsConnectEvent, common(connectionDetails, timeTaken, vpnProperties));
    }

    public static void trackVpnConnectedEvent(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        send(EventListener.AnalyticsConnectedEvent, common(connectionDetails, timeTaken, vpnProperties));
    }

    /**
     * The speed keys come only from a non-null connectionDetails. The timing key depends only on
     * timeTaken, so it can appear without them.
     */
    public static void trackVpnConnectedSpeedEvent(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        JSONObject properties = common(connectionDetails, timeTaken, vpnProperties);
        if (connectionDetails != null) {
            properties.put("Sdk_ConnectionSpeed", connectionDetails.getIperfConnectionSpeed());
            properties.put("Sdk_IperfServerAddress", connectionDetails.getIperfConnectionServerAddress());
            properties.put("Sdk_IperfPort", connectionDetails.getIperfConnectionPort());
        }
        if (timeTaken != null) properties.put("Sdk_TimeTakenToGetConnectionSpeed", timeTaken.getTimeTakenToGetConnectionSpeedResponse());
        send(EventListener.AnalyticsVPNConnectedSpeed, properties);
    }

    public static void trackVpnDisconnectedEvent(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        JSONObject properties = common(connectionDetails, timeTaken, vpnProperties);
        // String.valueOf keeps Sdk_DisconnectionMethod present, holding the text null when the
        // method is null.
        if (connectionDetails != null) properties.put("Sdk_DisconnectionMethod", String.valueOf(connectionDetails.getDisconnectionMethodType()));
        send(EventListener.AnalyticsDisconnectedEvent, properties);
    }

    /**
     * Overload without timing, so none of the Sdk_TimeTakenTo keys are added.
     */
    public static void trackVpnDisconnectedEvent(ConnectionDetails connectionDetails, VPNProperties vpnProperties) throws JSONException {
        trackVpnDisconnectedEvent(connectionDetails, null, vpnProperties);
    }

    public static void trackVpnPausedEvent(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        send(EventListener.AnalyticsPausedEvent, common(connectionDetails, timeTaken, vpnProperties));
    }

    public static void trackVpnResumeEvent(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        send(EventListener.AnalyticsResumeEvent, common(connectionDetails, timeTaken, vpnProperties));
    }

    public static void trackVPNConnectionCancelledEvent(ConnectionDetails connectionDetails, String atomState, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        // put returns the same object, so Sdk_State is added inline. A null state leaves the key
        // out.
        send(EventListener.AnalyticsCancelledEvent, common(connectionDetails, timeTaken, vpnProperties).put("Sdk_State", atomState));
    }

    public static void trackVpnCancelFailedEvent(ConnectionDetails connectionDetails, String atomState, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        send(EventListener.AnalyticsCancelFailedEvent, common(connectionDetails, timeTaken, vpnProperties).put("Sdk_State", atomState));
    }

    public static void trackVpnUnableToConnectEvent(AtomException atomException, ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        send(EventListener.AnalyticsUnableToConnectEvent, withError(common(connectionDetails, timeTaken, vpnProperties), atomException));
    }

    public static void trackVpnAttemptFailedEvent(AtomException atomException, ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties) throws JSONException {
        send(EventListener.AnalyticsVPNAttemptFailed, withError(common(connectionDetails, timeTaken, vpnProperties), atomException));
    }

    /**
     * Error keys go on first, then packet loss, and packet loss only when pingsStats is non-null.
     */
    public static void trackVpnUnableToBrowseEvent(AtomException atomException, ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties, PingsStats pingsStats) throws JSONException {
        JSONObject properties = withError(common(connectionDetails, timeTaken, vpnProperties), atomException);
        if (pingsStats != null) properties.put("Sdk_PacketLoss", pingsStats.getPacketsLoss());
        send(EventListener.AnalyticsUnableToBrowseEvent, properties);
    }

    public static void trackPingStatsEvent(PingsStats pingsStats, ConnectionDetails connectionDetails) throws JSONException {
        // Uses only the connection's common keys, with no timing or VPN properties.
        JSONObject properties = common(connectionDetails, null, null);
        // pingsStats and its host type are dereferenced without a check, so callers must pass both
        // non-null.
        properties.put("Sdk_PingHost", pingsStats.getPingHost());
        properties.put("Sdk_PingHostType", pingsStats.getPingHostType().name());
        properties.put("Sdk_PacketsSent", pingsStats.getPacketsSent());
        properties.put("Sdk_PacketsReceived", pingsStats.getPacketsReceived());
        properties.put("Sdk_PacketLoss", pingsStats.getPacketsLoss());
        properties.put("Sdk_RoundTripTimeAvg", pingsStats.getRoundTripTimeAvg());
        // The event name is a literal here, not an EventListener constant. When an allow list is
        // loaded, it must contain exactly this text for the event to be sent.
        send("PingStatsEvent", properties);
    }

    public static void trackRecommendedLocationEvent(ConnectionDetails connectionDetails) throws JSONException {
        send(EventListener.AnalyticsRecommendedLocationEvent, common(connectionDetails, null, null));
    }

    public static void trackApiSuccessEvent(ConnectionDetails connectionDetails, JSONObject httpParams) throws JSONException {
        // The name is derived by replacing every occurrence of Error in the API error constant
        // with Success. For example, a constant reading ApiError yields ApiSuccess. The keys from
        // httpParams are merged over the common keys.
        send(EventListener.AnalyticsApiErrorEvent.replace("Error", "Success"), merge(common(connectionDetails, null, null), httpParams));
    }

    public static void trackApiErrorEvent(ConnectionDetails connectionDetails, JSONObject httpParams, int responseCode, String responseMessage) throws JSONException {
        // httpParams is merged over the common keys first. The response code and message are put
        // last, so they override any key with the same name in httpParams.
        JSONObject properties = merge(common(connectionDetails, null, null), httpParams);
        properties.put("Sdk_APIResponseCode", responseCode);
        properties.put("Sdk_APIResponseMessage", responseMessage);
        send(EventListener.AnalyticsApiErrorEvent, properties);
    }

    public static void trackApiFailureEvent(ConnectionDetails connectionDetails, JSONObject httpParams, int responseCode, String responseMessage) throws JSONException {
        JSONObject properties = merge(common(connectionDetails, null, null), httpParams);
        properties.put("Sdk_APIResponseCode", responseCode);
        properties.put("Sdk_APIResponseMessage", responseMessage);
        // Another literal event name, which an allow list must match exactly.
        send("AnalyticsApiFailureEvent", properties);
    }

    public static void trackAtomShieldSuccess(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties, AtomShieldMPStats stats) throws JSONException {
        // The shield stats are added after the common keys, so the shield error values replace any
        // common ones with the same names.
        send("AtomShieldEstablished", shield(common(connectionDetails, timeTaken, vpnProperties), stats));
    }

    public static void trackAtomShieldFailed(ConnectionDetails connectionDetails, AtomManager.TimeTaken timeTaken, VPNProperties vpnProperties, AtomShieldMPStats stats) throws JSONException {
        send("AtomShieldFailed", shield(common(connectionDetails, timeTaken, vpnProperties), stats));
    }

    /**
     * Writes nothing when stats is null. The socket is joined as ip:port, so host h with port 443
     * gives h:443, and a null IP gives the text null before the colon.
     */
    private static JSONObject shield(JSONObject properties, AtomShieldMPStats stats) throws JSONException {
        if (stats != null) {
            properties.put("Sdk_AtomShieldSocket", stats.getSocketIP() + ":" + stats.getSocketPort());
            properties.put("Sdk_AtomShieldMessage", stats.getMessage());
            properties.put("Sdk_ErrorCode", stats.getErrorCode());
            properties.put("Sdk_ErrorMessage", stats.getErrorMessage());
            // String.valueOf stores the features as their text form rather than as a JSON
            // structure.
            properties.put("Sdk_AtomShieldFeatures", String.valueOf(stats.getFeatures()));
        }
        return properties;
    }

    /**
     * Copies every key of extra into properties, replacing existing values. A null extra leaves
     * properties unchanged, and extra itself is not modified.
     */
    private static JSONObject merge(JSONObject properties, JSONObject extra) throws JSONException {
        if (extra != null) {
            java.util.Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, extra.get(key));
            }
        }
        return properties;
    }
}
