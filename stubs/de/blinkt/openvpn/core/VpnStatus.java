// Stand-in for the OpenVPN engine (ics-openvpn), which needs a device and a remote server: the
// engine's state and log, and the listeners told of each state change.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import java.util.ArrayList;
import java.util.List;

public class VpnStatus {
    private static final List<StateListener> stateListeners = new ArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastStateMessage = "";
    private static int lastStateResId;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String lastCleanLogMessage = "";

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastStateMessage, lastStateResId, lastLevel, null);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void removeStateListeners() {
        stateListeners.clear();
    }

    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        updateStateString(state, msg, resId, level, null);
    }

    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level, Intent intent) {
        List<StateListener> targets;
        synchronized (VpnStatus.class) {
            lastState = state;
            lastStateMessage = msg;
            lastStateResId = resId;
            lastLevel = level;
            if (msg != null && !msg.isEmpty()) lastCleanLogMessage = state + ":" + msg;
            targets = new ArrayList<>(stateListeners);
        }
        for (StateListener listener : targets) {
            listener.updateState(state, msg, resId, level, intent);
        }
    }

    public static synchronized void setConnectedVPN(String uuid) {
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.setConnectedVPN(uuid);
        }
    }

    /** The last log line, "STATE:message" ("CONNECTED:SUCCESS,10.8.0.2,<server>" once up). */
    public static synchronized String getLastCleanLogMessage(Context context) {
        return lastCleanLogMessage;
    }

    public static synchronized boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && lastLevel != ConnectionStatus.LEVEL_AUTH_FAILED;
    }

    public static synchronized ConnectionStatus getLastLevel() {
        return lastLevel;
    }

    public static void logException(Throwable e) {
        synchronized (VpnStatus.class) {
            lastCleanLogMessage = "ERROR:" + e;
        }
    }
}
