package com.lorrovia.sdk.android.multiport.portmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorrovia.sdk.android.AtomManager;
import com.lorrovia.sdk.android.InventoryProtocol;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.multiport.Host;
import com.lorrovia.sdk.android.multiport.HostAsyncResponse;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ProfileManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * This is a port manager class responsible for scan the port against the server
 * for atom connection.
 * It scan the port if port is open the against an IP,if port is not open by the
 * given server it proceed to  multiport port start and end range
 * to find out a port from list of multiport.
 * <p>
 * It  control Scanning timeout if there is no port open against given host
 * multiport host it listener the callback as {@link PortSearchInterface} for failure case
 * if there is port open it listener the callback of port also for UDP and TCP
 * connectivity call respectively.
 */
public class PortManager {

    private VpnProfile mSelectedProfile;
    private Connection lastConnection;
    private String mHost;
    private String mIpAddress;
    private Context mContext;
    private ProfileManager mProfileManager;
    private PortSearchInterface mPortSearchInterface;
    private ArrayList<Integer> listOfOpenPorts;
    private Queue<String> queue;
    private Host portScanObject;
    private InventoryProtocol protocol;
    boolean isUdp;



    /**
     * Only UDP needs an address lookup first, because it scans the acknowledgement server. TCP
     * scans the given host directly, so its search starts synchronously here.
     */
    public PortManager(Context context, String udpAcknowledgementServer, String host, InventoryProtocol protocol, VpnProfile profile,
                       PortSearchInterface portSearchInterface) {
        this.mContext = context;
        this.mHost = host;
        this.protocol = protocol;
        this.mPortSearchInterface = portSearchInterface;
        mProfileManager = ProfileManager.getInstance(context);
        this.mSelectedProfile = profile;
        this.isUdp = isUdpProtocol(protocol);
        if(isUdp){
            new GetAddressAsyncTask(udpAcknowledgementServer, host, isUdp).execute();
        }else{
            portSearching(host);
        }

    }

    /**
     * No host or profile is passed in, so portSearching falls back to the profile named after the
     * configured VPN interface.
     */
    public PortManager(Context context, String udpAcknowledgementServer, InventoryProtocol protocol,
                       PortSearchInterface portSearchInterface) {
        this.mContext = context;
        this.protocol = protocol;
        this.mPortSearchInterface = portSearchInterface;
        mProfileManager = ProfileManager.getInstance(context);
        this.isUdp = isUdpProtocol(protocol);
        new GetAddressAsyncTask(udpAcknowledgementServer, mHost, isUdp).execute();
    }

    /**
     * Checks whether the given protocol is UDP
     *
     * @param protocol
     */
    private boolean isUdpProtocol(InventoryProtocol protocol) {
        // A null protocol counts as TCP. The match ignores case, so "udp" also counts as UDP.
        if (protocol != null) {
            return protocol.getProtocol().equalsIgnoreCase("UDP");
        }
        return false;
    }

    /**
     * Start port searching
     *
     * @param host name
     */
    private void portSearching(String host) {
        // Any failure below, such as a missing profile, an empty connection list or a range
        // without "-", ends in onScanFail instead of propagating.
        try {
            if (mSelectedProfile == null) {
                mSelectedProfile = mProfileManager.getProfileByName(AtomManager.getInstance().getAtomConfiguration().getVpnInterfaceName());
            }
            if (mHost == null) {
                mHost = mSelectedProfile.mServerName;
            }
            //Setting default port against UDP or TCP protocol as 53 or 80 respectively. Also, setting udpFlag.
            Connection[] list = mSelectedProfile.mConnections;

            if (protocol != null) {
                // Only the profile's last connection is edited. setUpDefaultPortAndProtocol then
                // overwrites this flag from isUdp, so isUdp decides the final value.
                list[list.length - 1].mUseUdp = !protocol.getProtocol().equals("TCP");
                // This must be set before setUpDefaultPortAndProtocol, which writes the default
                // port into it.
                lastConnection = list[list.length - 1];
                setUpDefaultPortAndProtocol(protocol);
            }

            listOfOpenPorts = new ArrayList<>();
            portScanObject = new Host();
            // Without a protocol or a multiport range there is nothing to scan, so the search
            // fails at once.
            if (protocol != null && protocol.getMultiportRange() != null)
            {
                List<String> manipulatedList = Common.portManipulation(protocol.getMultiportRange());
                // The remaining ranges wait here. onSinglePortFail takes the next one each time a
                // range is used up.
                queue = new LinkedList<>(manipulatedList);

                String portRangeVal = queue.poll();
                if (portRangeVal != null && !TextUtils.isEmpty(portRangeVal)) {
                    // A range such as "1000-2000" gives portFrom 1000 and portTo 2000.
                    String[] portRange = portRangeVal.split("-");
                    // The timeout clock starts per range and restarts for each later range.
                    String portScanningStartTime = Common.getCurrentTime(Calendar.getInstance());
                    proceedToScanPorts(portScanningStartTime, host, Integer.parseInt(portRange[0]), Integer.parseInt(portRange[1]), isUdp);
                } else {
                    mPortSearchInterface.onScanFail();
                }
                return;
            }
            mPortSearchInterface.onScanFail();
        }
        catch (Exception e)
        {
            mPortSearchInterface.onScanFail();
        }
    }

    /**
     * Proceed for scan a port in given range
     *
     * @param portScanningStartTime time
     * @param host                  address scanned for UDP
     * @param portFrom              first port of the range
     * @param portTo                last port of the range
     * @param isUDP                 :
     *                              true means udp port scanning
     *                              false means TCP port scanning
     */
    private void proceedToScanPorts(final String portScanningStartTime, String host,
                                    int portFrom, int portTo, boolean isUDP)
    {
        // UDP probes the resolved address passed in, while TCP always probes mHost.
        portScanObject.scanPorts(isUDP ? host : mHost, portFrom, portTo, isUDP, new HostAsyncResponse()
        {
            /**
             * This is get callback when port are opened in
             * scanned port range
             * @param portOpened : port which is opened
             */
            @Override
            public void onPortOpenSuccess(int portOpened)
            {
                listOfOpenPorts.add(portOpened);
                // Only the first open port is used. Ports reported after it are recorded but cause
                // no second save or callback.
                if (listOfOpenPorts.size() == 1)
                {
                    portScanObject.stopExecution(false);
                    lastConnection.mServerPort = listOfOpenPorts.get(0).toString();

                    // Change host..
                    lastConnection.mServerName = mHost;

                    // The profile and its last connection both get the found port and mHost as
                    // server, replacing the default port set earlier.
                    mSelectedProfile.mServerPort = listOfOpenPorts.get(0).toString();

                    // Change profile...
                    mSelectedProfile.mServerName = mHost;

                    mProfileManager.saveProfile(mContext, mSelectedProfile);
                    mPortSearchInterface.onScanSuccess(portOpened);
                }
            }

                /**
                 * This call back return when port scanning is not successful
                 */
                @Override
                public void onSinglePortFail()
                {
                    // Ranges are tried in the order portManipulation returned them. onScanFail
                    // fires only once none remain.
                    if (queue != null && !queue.isEmpty()) {
                        String[] portRange = queue.poll().split("-");
                        String portScanningStartTime = Common.getCurrentTime(Calendar.getInstance());
                        proceedToScanPorts(portScanningStartTime, host, Integer.parseInt(portRange[0]), Integer.parseInt(portRange[1]), isUDP);
                    } else {
                        mPortSearchInterface.onScanFail();
                    }
                }

            /**
             * This callback is  return when port scanning is not successful
             * for port opening
             * If 15 seconds or more have passed since scanning started,
             * scanning is considered as failure case
             * @param port ;
             */
            @Override
            public void onPortOpenFail(int port)
            {
                double timeDifference = Common.getTimesDifferenceInDouble(portScanningStartTime,
                        Common.getCurrentTime(Calendar.getInstance()));
                // A failing port before the limit is ignored, so only elapsed time turns failures
                // into a scan failure. The listener is told before the scan is stopped.
                if (timeDifference >= 15) {
                    mPortSearchInterface.onScanFail();
                    portScanObject.stopExecution(true);
                }

            }

            /**
             * responsible for send call back in case exception has occured
             * while scanning port
             * @param port ;
             * @param e
             */
            @Override
            public void onPortOpenFail(int port, Exception e)
            {
                double timeDifference = Common.getTimesDifferenceInDouble(portScanningStartTime,
                        Common.getCurrentTime(Calendar.getInstance()));
                // This uses the same timeout rule as onPortOpenFail(int), and the exception itself
                // is not passed on.
                if (timeDifference >= 15) {
                    mPortSearchInterface.onScanFail();
                    portScanObject.stopExecution(true);
                }

            }


            @Override
            public void processFinish(boolean isSuccess)
            {

            }
        });
    }

    private int noOfFailPorts = 0;
    private int noOfFailPortsWithException = 0;


    /**
     * This is responsible for setting up udp and tcp values
     * if udp flag is true so we fetch the default port for UDP
     * default port for UDP protocol is 53
     * default port for TCP protocol is 80
     */
    private void setUpDefaultPortAndProtocol(InventoryProtocol inventoryProtocol)
    {
        // The port chosen here is only a default, and a successful scan replaces it with the first
        // open port.
        if (isUdp)
        {
            //Setting udp protocol to udp flag in profile.
            Connection[] list = mSelectedProfile.mConnections;
            list[list.length - 1].mUseUdp = true;

            // A configured default port above zero wins, otherwise UDP falls back to 53.
            if (inventoryProtocol != null && inventoryProtocol.getDefaultPortNumber() > 0) {
                lastConnection.mServerPort = String.valueOf(inventoryProtocol.getDefaultPortNumber());
            } else {
                lastConnection.mServerPort = "53";
            }
        }
        else
        {
            //Setting TCP protocol to tcp flag in profile.
            Connection[] list = mSelectedProfile.mConnections;
            list[list.length - 1].mUseUdp = false;

            // TCP likewise prefers a configured port above zero and falls back to 80.
            if (inventoryProtocol != null && inventoryProtocol.getDefaultPortNumber() > 0) {
                lastConnection.mServerPort = String.valueOf(inventoryProtocol.getDefaultPortNumber());
            } else {
                lastConnection.mServerPort = "80";
            }
        }
    }


    /**
     * Resolves the UDP acknowledgement server (for UDP) or the host (for TCP)
     * to an IP address and starts port searching against it.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetAddressAsyncTask extends AsyncTask<String, String, String> {

        String udpAcknowledgementServer;
        /**
         * These fields shadow the outer mHost and isUdp, and the task reads only its own copies.
         */
        String mHost;
        boolean isUdp;

        GetAddressAsyncTask(String acknowledgementSrvr, String host, boolean udp){
            this.udpAcknowledgementServer = acknowledgementSrvr;
            this.mHost = host;
            this.isUdp = udp;
        }

        /**
         * This runs off the main thread because Android forbids network access, including this DNS
         * lookup, on it.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                InetAddress address;
                if (isUdp) {
                    address = InetAddress.getByName(udpAcknowledgementServer);
                } else {
                    address = InetAddress.getByName(mHost);
                }
                // The address is stored on the outer instance, and onPostExecute searches with
                // this field rather than its argument.
                mIpAddress = address.getHostAddress();
                return mIpAddress;
            } catch (Exception e) {
            }
            // A failed lookup returns null, which onPostExecute turns into onScanFail.
            return null;
        }

        @Override
        protected void onPostExecute(String ipAddress) {
            super.onPostExecute(ipAddress);
            // Exceptions thrown by the listener's own onScanFail are swallowed here.
            try {
                if (!TextUtils.isEmpty(ipAddress)) {
                    portSearching(mIpAddress);
                } else
                    mPortSearchInterface.onScanFail();
            } catch (Exception exception) {
                //Do nothing here
            }
        }
    }
}
