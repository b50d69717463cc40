/*
 * Runs a URL check with a deadline: it starts a UrlReachabilityProbe on itself and waits on the
 * shared volatile flag. Then it posts 1 if the probe succeeded in time, otherwise 0, to the
 * caller's Handler.
 */
package com.lorrovia.sdk.android.common;

import android.os.Handler;

class UrlReachabilityWatcher extends Thread {

    final String host;
    final int timeout;
    final Handler handler;
    private volatile boolean responded = false;

    UrlReachabilityWatcher(String host,
                           int timeout,
                           Handler handler) {
        super();
        this.host = host;
        this.timeout = timeout;
        this.handler = handler;
    }

    @Override
    public void run() {
        new UrlReachabilityProbe(this).start();

        // Poll every 100 ms until the probe responds or the timeout is reached
        int reach = 0;
        try {
            // Only true ends the wait early. A probe that failed still waits out the full timeout;
            // for example, a timeout of 250 runs three sleeps, about 300 ms, before 0 is sent.
            while (!responded && reach < timeout) {
                Thread.sleep(100);
                if (!responded) {
                    reach += 100;
                }
            }
        } catch (InterruptedException e) {

        } finally {
            if (!responded) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    static void setResponded(UrlReachabilityWatcher reachabilityWatcher, boolean b) {
        reachabilityWatcher.responded = b;
    }
}
