/*
 * Turns ConnectivityManager network callbacks into a deduplicated connected or disconnected signal
 * for a list of listeners. init builds the single instance on the application context; that
 * registers one callback for networks with the internet capability, and getInstance throws until
 * it has run. publish records the last state and notifies a snapshot of the listeners outside the
 * lock, so a listener may add or remove listeners while it is being called.
 */
package com.lorrovia.sdk.android.internetavailabilitychecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device's default connectivity and tells every registered listener when internet
 * becomes available or is lost. One instance per process, set up with init.
 */
public class InternetAvailabilityChecker {
    private static InternetAvailabilityChecker instance;

    private final List<InternetConnectivityListener> listeners = new ArrayList<>();
    /**
     * Null until the first callback, so the first event is always published, whichever way it
     * goes.
     */
    private Boolean lastConnected;

    private InternetAvailabilityChecker(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        // Each matching network reports on its own, and publish keeps only the latest event, so
        // the state reflects whichever network changed last.
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                publish(true);
            }

            @Override
            public void onLost(Network network) {
                publish(false);
            }
        });
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // Uses the application context, so passing an Activity does not keep it alive; later
            // calls are ignored.
            instance = new InternetAvailabilityChecker(context.getApplicationContext());
        }
    }

    /** The instance set up by init; throws before init has run. */
    public static synchronized InternetAvailabilityChecker getInstance() {
        if (instance == null) {
            throw new IllegalStateException("InternetAvailabilityChecker.init must be called first");
        }
        return instance;
    }

    public synchronized void addInternetConnectivityListener(InternetConnectivityListener listener) {
        // Null and duplicate listeners are dropped, so each listener hears every change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeInternetConnectivityListener(InternetConnectivityListener listener) {
        listeners.remove(listener);
    }

    /** Only changes are published, so a repeated onAvailable does not reach the listeners twice. */
    private void publish(boolean connected) {
        List<InternetConnectivityListener> targets;
        synchronized (this) {
            // Example: available, available, lost publishes true and then false; the second
            // available is swallowed here.
            if (lastConnected != null && lastConnected == connected) return;
            lastConnected = connected;
            targets = new ArrayList<>(listeners);
        }
        // Listeners run on ConnectivityManager's callback thread, after the lock is released.
        for (InternetConnectivityListener listener : targets) {
            listener.onInternetConnectivityChanged(connected);
        }
    }
}
