/*
 * Defines the callbacks an app implements to follow VPN sessions: connecting, connected,
 * disconnecting, disconnected, paused, state changes, traffic counters and error cases. Only
 * onSessionTraffic has a default empty body, so implementers must provide every other method,
 * including the deprecated overloads. The nested VPNState annotation holds the state text
 * constants.
 */
package com.lorrovia.sdk.android;

import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.AtomConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface VPNStateListener {

    void onConnected(ConnectionDetails connectionDetails);

    /**
     * Although deprecated, this overload is still abstract, so every implementer must still
     * provide it.
     */
    @Deprecated
    void onConnected();

    void onConnecting(VPNProperties vpnProperties, AtomConfiguration atomConfiguration);

    @Deprecated
    void onConnecting();

    @Deprecated
    void onDisconnected(boolean automatic);

    void onDisconnecting(ConnectionDetails connectionDetails);

    void onDisconnected(ConnectionDetails connectionDetails);

    void onPaused(AtomException exception, ConnectionDetails connectionDetails);

    void onStateChange(String state);

    /**
     * All four counters arrive as strings, unlike onSessionTraffic, which uses longs.
     */
    void onPacketsTransmitted(String vpnIn, String vpnOut, String byteIn, String byteOut);

    void onUnableToAccessInternet(AtomException exception, ConnectionDetails connectionDetails);

    void onRedialing(AtomException exception, ConnectionDetails connectionDetails);

    void onDialError(AtomException exception, ConnectionDetails connectionDetails);

    /**
     * The empty default lets existing implementers compile without overriding this method.
     */
    default void onSessionTraffic(long downloadPackets, long uploadPackets, long downloadBytes, long uploadBytes) {
    }

    /**
     * Specifies the current state
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface VPNState {
        /**
         * These fields are compile-time string constants, so code that uses them has the text
         * inlined.
         */
        String VALIDATING = "Validating";
        String GENERATING_NEW_USER = "Generating new user";
        String CONNECTING_DEDICATED_HOSTNAME = "Connecting dedicated hostname";
        String CONNECTING = "Connecting";
        String CONNECTED = "Connected";
        String DISCONNECTED = "Disconnected";
        String DISCONNECTING = "Disconnecting";
        String AUTHENTICATION_FAILED = "Authentication failed";
        String RECONNECTING = "Reconnecting";
        String WAITING_FOR_NETWORK = "Waiting for usable network";
        String NO_NETWORK_AVAILABLE = "No network available";
        String PAUSING = "Pausing";
        String PAUSED = "Paused";
        String GETTING_FASTEST_SERVER = "Getting fastest server";
        /**
         * The text of this constant, Optimizing connection, differs from what its name suggests.
         */
        String PINGING_SERVER = "Optimizing connection";
        String DIAL_ERROR = "dial_error";
        String GENERIC_VPN_ERROR = "Generic Vpn Error";
        String UNKNOWN = "unknown";
        String WAITING_FOR_SERVER_REPLY = "Waiting for server reply";
        String SERVER_REPLIED = "Server replied";
    }


}
