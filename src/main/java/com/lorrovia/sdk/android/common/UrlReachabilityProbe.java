/*
 * Worker thread that makes one HTTP check of its watcher's host: the watcher's flag is set to true
 * if checkUrlReachable returns, and to false if it throws.
 */
package com.lorrovia.sdk.android.common;

class UrlReachabilityProbe extends Thread {

    final UrlReachabilityWatcher watcher;

    UrlReachabilityProbe(UrlReachabilityWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        try {
            Common.checkUrlReachable(watcher.host);
            UrlReachabilityWatcher.setResponded(watcher, true);
        } catch (Exception e) {
            UrlReachabilityWatcher.setResponded(watcher, false);
        }
    }
}
