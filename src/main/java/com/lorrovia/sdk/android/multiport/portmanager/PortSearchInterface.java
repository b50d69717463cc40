/*
 * A two-way outcome: a port number on success, nothing on failure.
 */
package com.lorrovia.sdk.android.multiport.portmanager;

/** The result of a PortManager search: the open port found, or none. */
public interface PortSearchInterface {
    void onScanSuccess(int port);

    void onScanFail();
}
