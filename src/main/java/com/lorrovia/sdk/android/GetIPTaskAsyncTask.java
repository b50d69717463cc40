/*
 * Resolves a host name to an IP address string on a background thread, then passes the result to a
 * callback on the main thread. The host and the IPv4-only choice are fixed in the constructor, and
 * the execute arguments are ignored. getIpAddress is static, so it can be called directly. It
 * returns "" on any failure, so the callback sees "" both for an empty host and for a failed
 * lookup.
 */
package com.lorrovia.sdk.android;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;

public class GetIPTaskAsyncTask extends AsyncTask<String, String, String> {
    private String host;
    boolean isIPv4OnlySupportedDNS;
    private GetIPTaskInterface getIPTaskInterface;

    @Override
    protected String doInBackground(String... strings) {
        if (!TextUtils.isEmpty(host))
            return getIpAddress(host, isIPv4OnlySupportedDNS);
        return "";
    }

    @Override
    protected void onPostExecute(String ipAddr) {
        // Called for an empty result too; a null callback would throw here.
        getIPTaskInterface.onSuccess(ipAddr);
    }

    public GetIPTaskAsyncTask(String host, boolean isIPv4OnlySupportedDNS, GetIPTaskInterface getIPTaskInterface) {
        this.host = host;
        this.isIPv4OnlySupportedDNS = isIPv4OnlySupportedDNS;
        this.getIPTaskInterface = getIPTaskInterface;
    }

    public static String getIpAddress(String address, boolean isIPv4OnlySupportedDNS) {
        String result = "";
        try {
            // In IPv4-only mode, the first non-loopback IPv4 result is returned; if there is none, "".
            if (isIPv4OnlySupportedDNS) {
                for (InetAddress byName : InetAddress.getAllByName(address)) {
                    if (!byName.isLoopbackAddress()) {
                        if (byName instanceof Inet4Address) {
                            return byName.getHostAddress();
                        }
                    }
                }
                return "";
            } else {
                // Otherwise the first address the resolver returns is used, which may be IPv6 or
                // loopback.
                return InetAddress.getByName(address).getHostAddress();
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface GetIPTaskInterface {
        void onSuccess(String result);
    }
}
