/*
 * Host and ScanPortsIperfRunnable call these methods from their worker threads, possibly several
 * at once, so implementations must tolerate concurrent calls.
 */
package com.lorrovia.sdk.android.multiport;

/** Told of each port a Host scan finds open or closed. */
public interface HostAsyncResponse {
    void onPortOpenSuccess(int portNumber);

    void onPortOpenFail(int portNumber);

    void onPortOpenFail(int portNumber, Exception e);

    /** Every port of a single-port scan failed. */
    default void onSinglePortFail() {
    }

    /** The iperf scan task has finished handing out its ports. */
    default void processFinish(boolean output) {
    }
}
