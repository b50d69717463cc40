// Stand-in for the SDK's internet kill switch (NetGuard-based firewall VPN, com.lorrovia.netguard),
// which needs a device to block traffic: it keeps the switch's state (active, enabled) that the
// SDK sets and reads, and blocks nothing.
package com.lorrovia.netguard;

import android.content.Context;

public final class IKSManager {
    private static IKSManager instance;

    private Object configuration;
    private boolean active;
    private boolean enabled;

    private IKSManager() {
    }

    public static synchronized IKSManager getInstance(Context context) {
        if (instance == null) instance = new IKSManager();
        return instance;
    }

    public synchronized void setConfiguration(Object configuration) {
        this.configuration = configuration;
    }

    /** Whether the app wants the kill switch used at all. */
    public synchronized void setActive(boolean active) {
        this.active = active;
        if (!active) enabled = false;
    }

    /** Turns the switch on when it is active; returns whether it is on. */
    public synchronized boolean enableIks() {
        if (active) enabled = true;
        return enabled;
    }

    public synchronized void disableIks() {
        enabled = false;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }
}
