/*
 * Pings one data center's ping address once over ICMP, with a 1000 ms timeout and 24-byte packets,
 * then writes reachability and response time back into that same object and returns it, so it can
 * run as a pool task.
 */
package com.lorrovia.sdk.android;

import android.text.TextUtils;

import java.util.concurrent.Callable;

import org.icmp4j.IcmpPingRequest;
import org.icmp4j.IcmpPingResponse;
import org.icmp4j.IcmpPingUtil;

/**
 * Ping related threading specific functionality.
 */
class PingCallable implements Callable<InventoryDataCenter> {

    /**
     * The object passed in is changed in place and is also the return value.
     */
    private final InventoryDataCenter dataCenter;
    private static final IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();

    public InventoryDataCenter call() {
        try {
            final IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();
            request.setTimeout(1000L);
            request.setPacketSize(24);

            if (!Thread.currentThread().isInterrupted()) {
                // An empty address is marked unreachable without pinging, and its response time is
                // left as it was.
                if (TextUtils.isEmpty(dataCenter.getPingIpAddress())) {
                    dataCenter.setReachable(false);
                } else {
                    try {
                        request.setHost(dataCenter.getPingIpAddress());
                        IcmpPingResponse response = IcmpPingUtil.executePingRequest(request);
                        // An answer marks it reachable and stores its round trip as the response time.
                        dataCenter.setReachable(response.getSuccessFlag());
                        // A failed reply stores 0, which PingManager's filters treat as no
                        // response; for example an RTT of 42 is stored as 42.
                        dataCenter.setResponseTime(response.getSuccessFlag() ? (int) response.getRtt() : 0);
                    } catch (Exception e) {
                        dataCenter.setReachable(false);
                    }
                }
            } else {
                // An interrupted thread marks the data center unreachable without sending
                // anything.
                dataCenter.setReachable(false);
            }

        } catch (Exception e) {
            dataCenter.setReachable(false);
        }

        return dataCenter;
    }


    PingCallable(InventoryDataCenter dataCenter) {
        this.dataCenter = dataCenter;
    }

}
