/*
 * Worker thread that pings its watcher's host once and reports back on that watcher: responded
 * becomes true whenever pingIp returns, whatever it returned, and false when it throws.
 */
package com.lorrovia.sdk.android.common;

import timber.log.Timber;

class PingProbe extends Thread {

    final PingWatcher watcher;

    PingProbe(PingWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        try {
            Common.pingIp(watcher.host);
            PingWatcher.setResponded(watcher, true);
        } catch (Exception e) {
            Timber.e(e);
            PingWatcher.setResponded(watcher, false);
        }
    }
}
