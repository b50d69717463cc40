// Stand-in for the strongSwan Android app's state service (org.strongswan.android): it holds the
// IKEv2 tunnel's state and tells its listeners of each change. CharonVpnService's stand-in drives
// it; no traffic moves.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    public static final String DISCONNECT_ACTION = "org.strongswan.android.logic.VpnStateService.DISCONNECT";

    private static volatile VpnStateService current;
    private static volatile State currentState = State.DISABLED;

    private final List<VpnStateListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;
    private boolean atomManagerListening;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged(State state);
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public void onDestroy() {
        if (current == this) current = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DISCONNECT_ACTION.equals(intent.getAction())) {
            disconnect();
        }
        return START_NOT_STICKY;
    }

    static VpnStateService getCurrent() {
        return current;
    }

    public static State getCurrentVPNState() {
        return currentState;
    }

    public synchronized void registerListener(VpnStateListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        if (listener.getClass().getName().equals("com.lorrovia.sdk.android.AtomManager")) atomManagerListening = true;
    }

    public synchronized void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
        if (listener.getClass().getName().equals("com.lorrovia.sdk.android.AtomManager")) atomManagerListening = false;
    }

    public synchronized boolean isListenerAddedForAtomManager() {
        return atomManagerListening;
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    /** Ends the tunnel: DISCONNECTING, then DISABLED once the engine has stopped. */
    public void disconnect() {
        // Both states are set at once here, while strongSwan passes the disconnect to its charon
        // service and reports DISABLED only after that service has stopped.
        if (state == State.DISABLED) return;
        setState(State.DISCONNECTING, ErrorState.NO_ERROR);
        CharonVpnService.stopTunnel();
        setState(State.DISABLED, ErrorState.NO_ERROR);
    }

    void setState(State newState, ErrorState newError) {
        List<VpnStateListener> targets;
        synchronized (this) {
            state = newState;
            errorState = newError;
            currentState = newState;
            targets = new ArrayList<>(listeners);
        }
        handler.post(() -> {
            for (VpnStateListener listener : targets) {
                listener.stateChanged(newState);
            }
        });
    }
}
