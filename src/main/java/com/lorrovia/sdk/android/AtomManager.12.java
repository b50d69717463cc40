package com.lorrovia.sdk.android;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.DataCenter;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AtomPreferences;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {

    /**
     * These lists are shared by all instances. Code that iterates them locks on the list object
     * itself.
     */
    private static final List<VPNStateListener> mVpnStateListeners = new ArrayList<>();
    private static final List<ConnectedLocationListener> mConnectedLocationListener = new ArrayList<>();

    /**
     * The last VPN state reported to the listeners.
     */
    static String atomState;
    private static EventListener eventListener;
    private static AtomManager sInstance;
    AtomVPNRepository atomVPNRepository;
    List<Protocol> mProtocolList;
    List<InventoryDataCenter> mInventoryDataCenterList;
    List<DataCenter> mDataCenterList;
    List<InventoryOvpnConfiguration> mOvpnConfigurationList;
    List<com.lorrovia.core.models.Country> mCountryList;
    List<com.lorrovia.core.models.City> mCityList;
    List<Channel> mChannelList;
    List<InventorySmartConnect> mSmartConnectInventoryList;
    List<InventoryAcknowledgementServer> mAcknowledgementServerInventoryList;
    public String vpnState;
    protected TimeTaken timeTaken;
    public WireGuardVPNConfiguration wireGuardVPNConfiguration;
    public Context mContext;
    private ApiUrls mApiUrls;
    private PingManager mPingManager;
    private boolean isPausingVPN = false;
    private boolean mIsCancel;

    private boolean isConnectingCalled = false;

    /**
     * It is being called when VPN disconnection event is called.
     *
     * @param isCancelled the is cancelled
     */
    private void onDisconnected(boolean isCancelled) {
        List<VPNStateListener> listeners = mVpnStateListeners;
        Common.printTestLog("AtomManager.onDisconnected isCancelled: "+isCancelled+" - vpnStateListener: "+listeners.size());
        atomVPNRepository.cancelConnectedLocationInfoApiRequest();
        // A disconnect that follows a pause request is reported as a pause. Listeners never get a
        // Disconnected callback for it, and the cancel and disconnect events are not sent.
        if (isPausingVPN) {
            onPaused();
            return;
        }
        synchronized (listeners) {
            vpnState = "Disconnected";
            for (VPNStateListener vpnStateListener : listeners) {
                if (isCancelled) {
                    eventListener.onAnalyticsEvent("AnalyticsCancelledEvent", null, ConnectionDetails.getConnectionDetails());
                } else {
                    // The disconnect event is sent only when the "disconnect_event_sent" flag is
                    // unset.
                    if (!Common.getSavedBoolean(mContext, "disconnect_event_sent")) {
                        Common.printTestLog("Sending Disconnect Event, AtomManager.onDisconnected");
                        eventListener.onAnalyticsEvent("AnalyticsDisconnectedEvent", null, ConnectionDetails.getConnectionDetails());
                        Common.saveBoolean(mContext, "disconnect_event_sent", false);
                    }
                }
                ConnectionDetails.getConnectionDetails().setCancelled(isCancelled);
                // Each listener is notified 200 ms later on the main thread, not within this loop.
                new Handler(Looper.getMainLooper()).postDelayed(() -> notifyListenerAfterDisconnect(vpnStateListener, isCancelled), 200);
                if (sInstance != null) {
                    sInstance.isConnectingCalled = false;
                }
            }
        }
        // This runs only after a connection-over-connection teardown that was not cancelled. Iks
        // is enabled again before the follow-up handling runs.
        if (!isCancelled && ConnectionDetails.getConnectionDetails() != null &&
                ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == DisconnectionMethodType.COCDisconnected) {
            enableIks();
            disconnectedOnConnectionOverConnection();
        }
    }

    /**
     * It is being called when disconnecting VPN connection.
     */
    private void onDisconnecting() {
        vpnState = "Disconnecting";
        AutomationLogs.INSTANCE.printVPNStatus("Disconnecting");
        for (VPNStateListener vpnStateListener : mVpnStateListeners) {
            if(vpnStateListener != null) {
                vpnStateListener.onDisconnecting(ConnectionDetails.getConnectionDetails());
            }
        }
    }

    /**
     * It is being called when the VPN is paused; starts the pause VPN timer service.
     */
    private void onPaused() {
        // The flag is cleared first, so the next disconnect is handled as a real disconnect and
        // not as another pause.
        isPausingVPN = false;
        vpnState = "Paused";
        AutomationLogs.INSTANCE.printVPNStatus("Paused");
        List<VPNStateListener> listeners = mVpnStateListeners;
        synchronized (listeners) {
            ConnectionDetails.getConnectionDetails().setCancelled(false);
            eventListener.onAnalyticsEvent("AnalyticsPausedEvent", null, ConnectionDetails.getConnectionDetails());
            for (VPNStateListener vpnStateListener : listeners) {
                if (vpnStateListener != null) {
                    vpnStateListener.onPaused(null,ConnectionDetails.getConnectionDetails());
                }
            }
        }
        isConnectingCalled = false;
        checkUTBDetection("Paused");
        UtilsKt.logD("Start PauseVPNTimerService now", "_Pause");
        // The pause timer service starts 300 ms after listeners are told the VPN is paused.
        new Handler(Looper.getMainLooper()).postDelayed(() -> startPauseVPNTimerService(), 300);

    }

    /**
     * It is being called when atom auto-redials after a failed attempt.
     *
     * @param atomException      the atom exception
     * @param connectionDetails the connection details
     */
    private void onRedialing(AtomException atomException, ConnectionDetails connectionDetails) {
        List<VPNStateListener> listeners = mVpnStateListeners;
        synchronized (listeners) {
            for (VPNStateListener vpnStateListener : listeners) {
                eventListener.onAnalyticsEvent("AnalyticsVPNAttemptFailed", atomException, ConnectionDetails.getConnectionDetails());
                vpnStateListener.onRedialing(atomException, connectionDetails);
            }
        }
    }

    /**
     * It is being executed when vpnState changes (VPN connecting/connected/disconnecting etc).
     *
     * @param stateChangeType the state change type
     */
    private void onStateChange(String stateChangeType) {
        vpnState = stateChangeType;
        List<VPNStateListener> listeners = mVpnStateListeners;
        synchronized (listeners) {
            for (VPNStateListener vpnStateListener : listeners) {
                if (stateChangeType.equalsIgnoreCase("Reconnecting")) {
                    Common.saveBoolean(mContext, "isReconnectingCalled", true);
                }
                // atomState and the "isReconnectingCalled" flag are updated only inside the loop.
                // With no registered listeners, both keep their old values.
                atomState = stateChangeType;
                vpnStateListener.onStateChange(stateChangeType);
            }
        }
        // The details are saved after every listener has been notified. The UTB check runs last,
        // outside the lock.
        ConnectionDetails.saveConnectionDetails();
        checkUTBDetection(stateChangeType);
    }

    /**
     * It is being executed when VPN connected successfully.
     */
    private static void onConnected() {
        if(sInstance != null) {
            sInstance.resetPauseVPNServiceWhenConnected();
        }
        AutomationLogs.INSTANCE.printConnectedLogs();
        List<VPNStateListener> listeners = mVpnStateListeners;
        synchronized (listeners) {
            for (VPNStateListener vpnStateListener : listeners) {
                try {
                    // vpnState becomes "Connected" only if it already had a value. Errors from
                    // disabling Iks or resetting the redial count are swallowed, so listeners are
                    // still notified.
                    if (sInstance != null && sInstance.vpnState != null) {
                        sInstance.vpnState = "Connected";

                        if (getInstance() != null) {
                            try {
                                AtomManager.getInstance().disableIks();

                                AtomManager.getInstance().getVPNProperties().autoRedialCount = 0;
                            }catch (Exception e){
                            }
                        }
                    }
                    // The connected event needs onConnecting to have run with at least one
                    // listener, and the "connected_event_sent" flag must be unset.
                    if(sInstance != null && sInstance.isConnectingCalled) {
                        if (!Common.getSavedBoolean(sInstance.mContext, "connected_event_sent")) {
                            eventListener.onAnalyticsEvent("AnalyticsConnectedEvent", null, ConnectionDetails.getConnectionDetails());
                        }
                    }
                } catch (Exception ignore) {}
                ConnectionDetails.getConnectionDetails().setLastStateConnected(true);
                vpnStateListener.onConnected(ConnectionDetails.getConnectionDetails());
                vpnStateListener.onConnected();
                if(ConnectionDetails.getConnectionDetails().getProtocol() != null ) {
                    ConnectionDetails.getConnectionDetails().setLastDialedProtocolSlug(ConnectionDetails.getConnectionDetails().getProtocol().getProtocol());
                }
                if (AtomManager.getInstance() != null) {
                    // For each listener, the internet is checked twice, at 5 s and 15 s after
                    // connecting, with a 4000 ms timeout each time. The attempt numbers recorded
                    // are 1 and 2.
                    int[] durations = {5000, 15000};
                    for (int attempt = 0; attempt < durations.length; attempt++) {
                        final int currentAttempt = attempt;
                        final int duration = durations[attempt];

                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            Common.internetConnectivityAvailable(
                                    AtomManager.getAppInstance().getApplicationContext(),
                                    4000,
                                    AtomManager.getInstance().mApiUrls,
                                    AtomManager.getInstance().getVPNProperties(),
                                    isInternetAvailable -> {
                                        if (!isInternetAvailable) {
                                            ConnectionDetails.getConnectionDetails().setLastConnectionWasUTB(true);
                                            ConnectionDetails.getConnectionDetails().setInternetCheckingAttempt(currentAttempt + 1);

                                            AtomException atomException = new AtomException(
                                                    5097,
                                                    Errors.getErrorMessage(5097)
                                            );

                                            // An unable-to-browse result is reported only while
                                            // the VPN still reads CONNECTED. A check that finishes
                                            // after a disconnect only sets the UTB flag.
                                            if (sInstance != null && sInstance.getCurrentVpnStatus(getAppInstance()).equalsIgnoreCase("CONNECTED")) {
                                                eventListener.onAnalyticsEvent("AnalyticsUnableToBrowseEvent", atomException, ConnectionDetails.getConnectionDetails());
                                                vpnStateListener.onUnableToAccessInternet(atomException, ConnectionDetails.getConnectionDetails());
                                            }
                                            return;
                                        }

                                        // A later successful check clears a UTB flag set by the
                                        // earlier attempt.
                                        ConnectionDetails.getConnectionDetails().setLastConnectionWasUTB(false);
                                    }
                            );
                        }, duration);
                    }


                    for (ConnectedLocationListener connectedLocationListener : mConnectedLocationListener) {
                        try {
                            AtomManager atomManager = getInstance();
                            // The location is requested only while the VPN reads CONNECTED. The
                            // callbacks check this again, because the state may change before the
                            // reply arrives.
                            if (atomManager != null && "CONNECTED".equalsIgnoreCase(atomManager.getCurrentVpnStatus(atomManager.mContext))) {
                                atomManager.getConnectedLocation(new Callback<com.lorrovia.core.models.Location>() {
                                    @Override
                                    public void onError(AtomException error) {
                                        if (AtomManager.getInstance() != null && AtomManager.getInstance().getCurrentVpnStatus(AtomManager.getAppInstance()).equalsIgnoreCase("CONNECTED")) {
                                            // Any failed lookup is reported as error 5110 with a
                                            // null location.
                                            connectedLocationListener.onConnectedLocation(null, new AtomException(5110, Errors.getErrorMessage(5110)));
                                        }
                                    }

                                    @Override
                                    public void onNetworkError(AtomException networkError) {
                                        if (AtomManager.getInstance() != null && AtomManager.getInstance().getCurrentVpnStatus(AtomManager.getAppInstance()).equalsIgnoreCase("CONNECTED")) {
                                            connectedLocationListener.onConnectedLocation(null, new AtomException(5110, Errors.getErrorMessage(5110)));
                                        }
                                    }

                                    @Override
                                    public void onSuccess(com.lorrovia.core.models.Location location) {

                                        if (atomManager != null && atomManager.getCurrentVpnStatus(AtomManager.getCurrentInstance().getContext()).equalsIgnoreCase("CONNECTED")) {
                                            if (location != null) {
                                                IP2LocationResponse ip2LocationResponse = new IP2LocationResponse();
                                                ip2LocationResponse.setIp(location.getIp());

                                                if (location.getCity() != null) {
                                                    ip2LocationResponse.setCity(location.getCity().getName());
                                                }

                                                if (location.getCountry() != null) {
                                                    ip2LocationResponse.setCountry(location.getCountry().getName());
                                                    ip2LocationResponse.setIso2(location.getCountry().getIsoCode());
                                                    // Latitude and longitude come from the country, not
                                                    // the city.
                                                    ip2LocationResponse.setLatitude("" + location.getCountry().getLatitude());
                                                    ip2LocationResponse.setLongitude("" + location.getCountry().getLongitude());
                                                }

                                                ConnectionDetails.getConnectionDetails().setLocationAPISuccess(true);
                                                ConnectionDetails.getConnectionDetails().setIp2LocationResponse(ip2LocationResponse);
                                                // Error code 0 with an empty message marks a
                                                // successful lookup.
                                                connectedLocationListener.onConnectedLocation(location, new AtomException(0, ""));
                                            } else {
                                                connectedLocationListener.onConnectedLocation(null, new AtomException(5110, Errors.getErrorMessage(5110)));
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // These steps run even when no listener is registered. The server queue is reset only for
        // manual connections with dedicated DNS.
        if (sInstance != null) {
            IperfTest iperfTest = new IperfTest(sInstance);
            iperfTest.performIperfTest();
            sInstance.initializeAtomShield();
            if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.MANUAL_WITH_DEDICATED_DNS) {
                sInstance.resetServerQueue();
            }
        }


    }

    /**
     * It is being executed when VPN is connecting.
     */
    private void onConnecting() {
        List<VPNStateListener> listeners = mVpnStateListeners;
        synchronized (listeners) {
            for (VPNStateListener vpnStateListener : listeners) {
                // isConnectingCalled becomes true only if at least one listener is registered.
                // Disconnect and pause set it back to false.
                isConnectingCalled = true;
                vpnStateListener.onConnecting();
            }
        }
    }

    /**
     * It is being executed when Disconnected WireGuard protocol VPN.
     */
    private void onWireGuardDisconnected() {
        Common.printTestLog("AtomManager.onWireguardDisconnected called");
        clearLastConnectedTime();
        // The state is published before the notification update. It reads "Paused" while a pause
        // is pending.
        onStateChange(isPausingVPN ? "Paused" : "Disconnected");
        wireGuardVPNConfiguration.updateNotification("DISCONNECTED");
        // A cancelled WireGuard disconnect skips onDisconnected, so no disconnect event is sent
        // and no listener disconnect callback is posted.
        if(!mIsCancel){
            synchronized (mVpnStateListeners) {
                onDisconnected(mIsCancel);
            }
        }
        // The follow-up tasks are posted to the main thread, so they run after this method
        // returns.
        new Handler(Looper.getMainLooper()).post(() -> runPostWireGuardDisconnectTasks());
    }

    /**
     * Gives access to the decrypted MP key of the given manager.
     */
    static String decryptedMPKeyOf(AtomManager manager) {
        // This gives static code in this package access to the decrypted MP key of a given
        // instance.
        return manager.getDecryptedMPKey();
    }

    /**
     * It is being executed to ping all data centers and refresh the inventory list with the results.
     */
    private void pingAllDataCenters() {
        // Nothing is pinged until the data center inventory has been loaded.
        if (mInventoryDataCenterList != null) {
            // The start time is taken before pinging. Both success and error record the elapsed
            // time as the optimization time.
            String currentTime = Common.getCurrentTime(Calendar.getInstance());
            if (mPingManager == null) {
                mPingManager = new PingManager();
            }
            mPingManager.doPingOnAllDataCenters(getDataCentersHashMap(mInventoryDataCenterList), new PingContract.AllDataCentersPing() {
                @Override
                public void onSuccess(HashMap<Integer, InventoryDataCenter> inventoryDataCenterHashMap) {

                    timeTaken.setTimeTakenToOptimize(Common.getTimesDifferenceInDouble(currentTime, Common.getCurrentTime(Calendar.getInstance())));
                    if (inventoryDataCenterHashMap != null) {
                        try {
                            // The inventory is replaced by the ping results. The new order follows
                            // the HashMap, not the previous list. When the map is null, the old
                            // list is kept.
                            mInventoryDataCenterList = new ArrayList<>();
                            mInventoryDataCenterList.addAll(inventoryDataCenterHashMap.values());
                            AtomManager.setPingOptimizationSuccessful(AtomManager.this, true);
                            AtomManager.setLastSuccessfulPingTime(AtomManager.this, Common.getCurrentTime(Calendar.getInstance()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPingError(String error) {

                    timeTaken.setTimeTakenToOptimize(Common.getTimesDifferenceInDouble(currentTime, Common.getCurrentTime(Calendar.getInstance())));
                }
            });
        }
    }

    /**
     * Parses the virtual IP installed by IKEv2 from the charon log.
     */
    private String parsedIpFromLogIKev() {
        try {
            String log = Common.getStringFromFile(getAppInstance().getFilesDir().getAbsolutePath() + File.separator + "charon.log");
            String parsedIp= "";
            if (!TextUtils.isEmpty(log)) {
                String[] splitIP = log.split("installing new virtual IP");
                if (splitIP.length > 0) {
                    String pattern = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

                    Pattern regex = Pattern.compile(pattern);
                    // The text after the first "installing new virtual IP" marker is scanned for
                    // the first dotted IPv4 address with every octet in 0-255. If the log is
                    // missing, empty or has no marker, the method returns "".
                    Matcher matcher = regex.matcher(splitIP[1]);
                    if (matcher.find()) {
                        parsedIp = matcher.group();
                    } else {
                        // The log has the marker but no address after it, so the device's own IP
                        // address is used instead.
                        parsedIp = Common.getIPAddress(true);
                    }

                    return parsedIp;
                }
            }
        } catch (Exception ignore) {
        }

        return "";
    }

    private void persistAtomNotificationConfig(AtomConfiguration atomConfig) {
        // A null configuration or notification leaves any stored notification unchanged.
        if(atomConfig != null){
            if(atomConfig.getAtomNotification() != null){
                AtomPreferences.INSTANCE.saveAtomNotification(atomConfig.getAtomNotification());
            }
        }
    }

    private void populateProtocols() {
        getProtocols(new CollectionCallback<Protocol>() {
                         @Override
                         public void onError(AtomException error) {
                         }

                         @Override
                         public void onNetworkError(AtomException networkError) {
                         }

                         @Override
                         public void onSuccess(List<Protocol> result) {
                             // Errors are ignored, so the list stays null and the next
                             // populateInventoryFromAPI call requests it again.
                             mProtocolList = result;
                         }
                     }
        );
    }

    private void populateConfigurations() {
        getAllConfigurations(new CollectionCallback<InventoryOvpnConfiguration>() {
                         @Override
                         public void onError(AtomException error) {

                         }

                         @Override
                         public void onNetworkError(AtomException networkError) {

                         }

                         @Override
                         public void onSuccess(List<InventoryOvpnConfiguration> result) {
                             // Errors are ignored, so the list stays null and the next
                             // populateInventoryFromAPI call requests it again.
                             mOvpnConfigurationList = result;
                         }
                     }
        );
    }

    /**
     * Only lists that are still null are requested. Each request fills its list asynchronously
     * when it succeeds.
     */
    private void populateInventoryFromAPI() {
        if (mProtocolList == null)
            populateProtocols();
        if (mDataCenterList == null)
            populateDataCenters();
        if (mCountryList == null)
            populateCountries();
        if (mOvpnConfigurationList == null)
            populateConfigurations();
        if (mCityList == null)
            populateCities();
        if (mChannelList == null)
            populateChannels();
        if (mSmartConnectInventoryList == null)
            populateSmartConnect();
        if (mAcknowledgementServerInventoryList == null)
            populateAcknowledgmentServers();
    }
}
