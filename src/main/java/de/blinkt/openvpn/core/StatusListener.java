/*
 * Registers itself with VpnStatus on init and turns each engine ConnectionStatus into registry
 * states, analytics events and VPNStateListener calls. Collaborators arrive through setters, and
 * each is null-checked before use, so a missing one is just skipped. wasActive gates the
 * disconnect path: a NOTCONNECTED level is reported only after some connecting or connected level,
 * and the static shouldCallDisconnect lets outside code silence one such report. The static time
 * fields give the rest of the SDK the connection timing.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.sdk.android.ConnectedLocationListener;
import com.lorrovia.sdk.android.ConnectionDetails;
import com.lorrovia.sdk.android.Errors;
import com.lorrovia.sdk.android.EventListener;
import com.lorrovia.sdk.android.RemoteConfig;
import com.lorrovia.sdk.android.VPNStateListener;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.delegete.StatusListenerRegistry;
import com.lorrovia.sdk.android.state.StatusListenerState;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The SDK's bridge from the OpenVPN engine: it listens to VpnStatus and turns each engine level
 * into the SDK's states for AtomManager (through the registry) and for the VPN state listeners.
 */
public class StatusListener implements VpnStatus.StateListener {
    /** Time the tunnel came up (Common.getCurrentTime format), "" while not connected. */
    public static String mLastConnectedTime = "";
    /** Time the dial to the server started, set by AtomManager. */
    public static String mConnectToServerStartTime = "";
    /** Cleared by AtomManager while it disconnects itself, so the drop is not reported twice. */
    public static boolean shouldCallDisconnect = true;

    /** Told when the engine gives up on a server, so AtomManager can redial. */
    public interface UnableToConnectListener {
        /**
         * Receives an exception that wraps the engine's cause, together with the current
         * connection details.
         */
        void onUnableToConnect(AtomException atomException, ConnectionDetails connectionDetails);
    }

    private Context context;
    private StatusListenerRegistry registry;
    private EventListener eventListener;
    private UnableToConnectListener unableToConnectListener;
    private List<VPNStateListener> vpnStateListeners = new ArrayList<>();
    private List<ConnectedLocationListener> connectedLocationListeners = new ArrayList<>();
    private RemoteConfig remoteConfig;
    private boolean isCancel;
    private boolean wasActive;

    public void init(Context context) {
        // Keeps only the application context, so this long-lived listener does not hold an
        // activity.
        this.context = context.getApplicationContext();
        // From here on the engine reports each level change through updateState.
        VpnStatus.addStateListener(this);
    }

    public void setStatusListenerRegistry(StatusListenerRegistry registry) {
        this.registry = registry;
    }

    public void setAnalyticsEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setUnableToConnectListener(UnableToConnectListener listener) {
        this.unableToConnectListener = listener;
    }

    /**
     * Stores the caller's list itself rather than a copy, so notifyConnected locks and iterates
     * that same list.
     */
    public void setVPNStateListeners(List<VPNStateListener> listeners) {
        this.vpnStateListeners = listeners;
    }

    public void setConnectedLocationListeners(List<ConnectedLocationListener> listeners) {
        this.connectedLocationListeners = listeners;
    }

    public void setRemoteConfig(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    /**
     * Passed unchanged into OnDisconnected, telling listeners whether the drop followed a
     * cancellation.
     */
    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * Publishes the pause state straight to the registry, outside any engine level change.
     */
    public void pauseFromNotification() {
        publish(StatusListenerState.OnPausingFromNotification.INSTANCE);
    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
        switch (level) {
            // Both early connecting levels report one waiting state; an engine state string of
            // "RECONNECTING", in any case, selects the reconnecting text instead.
            case LEVEL_START:
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                // Marks a connection attempt, which arms the later NOTCONNECTED report.
                wasActive = true;
                publish(new StatusListenerState.OnStateChange("RECONNECTING".equalsIgnoreCase(state) ? "Reconnecting" : "Waiting for server reply"));
                break;
            case LEVEL_CONNECTING_SERVER_REPLIED:
                wasActive = true;
                publish(new StatusListenerState.OnStateChange("Server replied"));
                break;
            // NONETWORK leaves wasActive as it is, so whether a later drop is reported still
            // depends only on an earlier attempt.
            case LEVEL_NONETWORK:
                publish(new StatusListenerState.OnStateChange("No network available"));
                break;
            case LEVEL_CONNECTED:
                wasActive = true;
                // The time goes both into the static field and into default shared preferences,
                // the latter only once init has supplied a context.
                mLastConnectedTime = Common.getCurrentTime(Calendar.getInstance());
                if (context != null) {
                    Preferences.getDefaultSharedPreferences(context).edit().putString("lastConnectedTime", mLastConnectedTime).apply();
                }
                // A text state comes first, then the connected state, then listeners and analytics
                // through notifyConnected.
                publish(new StatusListenerState.OnStateChange("Connected"));
                publish(StatusListenerState.OnConnected.INSTANCE);
                notifyConnected();
                break;
            case LEVEL_AUTH_FAILED:
                // An authentication failure goes only to the unable-to-connect listener, as an
                // exception wrapping an inner AUTH_FAILED one; no registry state is published for
                // it.
                if (unableToConnectListener != null) {
                    unableToConnectListener.onUnableToConnect(new AtomException(5038, Errors.getErrorMessage(5038),
                            new AtomException(0, "AUTH_FAILED")), ConnectionDetails.getConnectionDetails());
                }
                break;
            case LEVEL_NOTCONNECTED:
                // A NOTCONNECTED with no attempt since the last one, e.g. a second one in a row,
                // is ignored, so listeners hear one Disconnected per session.
                if (!wasActive) break;
                wasActive = false;
                mLastConnectedTime = "";
                // When outside code has cleared shouldCallDisconnect both states are withheld, and
                // the flag is set back to true right after, so only this one drop is silenced.
                if (shouldCallDisconnect) {
                    publish(new StatusListenerState.OnStateChange("Disconnected"));
                    publish(new StatusListenerState.OnDisconnected(isCancel));
                }
                shouldCallDisconnect = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    private void notifyConnected() {
        ConnectionDetails details = ConnectionDetails.getConnectionDetails();
        // Marks the details connected before the analytics event and the listeners receive them.
        details.setLastStateConnected(true);
        if (eventListener != null) {
            eventListener.onAnalyticsEvent("AnalyticsConnectedEvent", null, details);
        }
        synchronized (vpnStateListeners) {
            for (VPNStateListener listener : vpnStateListeners) {
                // Each listener gets both onConnected overloads, the one with details first.
                listener.onConnected(details);
                listener.onConnected();
            }
        }
    }

    private void publish(StatusListenerState state) {
        // With no registry set, states are dropped rather than queued.
        if (registry != null) registry.onStatusListenerState(state);
    }
}
