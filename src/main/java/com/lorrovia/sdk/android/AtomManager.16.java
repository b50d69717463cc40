package com.lorrovia.sdk.android;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.common.AtomPreferences;
import com.lorrovia.sdk.android.common.AtomValidations;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.delegete.AtomCallback;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.multiport.portmanager.PortManager;
import com.lorrovia.sdk.android.multiport.portmanager.PortSearchInterface;
import com.lorrovia.sdk.android.state.PauseVPNServiceState;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener,
        InternetConnectivityListener, WireguardStateChangeListener {
    private static EventListener eventListener;
    private static final List<VPNStateListener> mVpnStateListeners;
    private CountDownTimer iKEVConnectionTimer;
    private String internetCheckTime;
    private boolean isLastConnectionWasUTB;
    public Context mContext;
    private boolean mIsCancel;
    List<InventoryProtocol> mProtocolInventoryList;
    Queue<Server> mServerQueue;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    private IP2LocationResponse sourceCountry;
    private VPNCredentials vpnCredentials;
    public VPNProperties vpnProperties;
    private String vpnType;
    private String initiatingCOCTime;
    private boolean isUserGenerationNeeded;
    boolean isPortScanFailed;
    private PauseVPNTimer pauseTimer;

    /**
     * This Callback Interface is notified regarding pause VPN
     */
    private final AtomCallback<PauseVPNServiceState> mPauseVPNServiceCallback;
    protected TimeTaken timeTaken;
    OfflineInventoryProvider offlineInventoryProvider;
    private ApiUrls mApiUrls;

    private void setupPropertiesToVpnProfileWithMultiPort(Context context, Server selectedServer,
                                                          de.blinkt.openvpn.VpnProfile vpnProfile, boolean isFromSmartDialing, int serverDialedPort) {
        if (selectedServer != null) {
            setConnectionDetails(selectedServer, vpnProperties);
            if(mProtocolInventoryList != null ) {
                InventoryProtocol inventoryProtocol = Linq.b(mProtocolInventoryList)
                        .f(inventoryProtocolObj -> inventoryProtocolObj.getProtocol().equals(selectedServer.getProtocol()))
                        .l1();
                if (inventoryProtocol != null) {
                    try {
                        // A dialed port is applied directly only when it is non-zero and the dial
                        // did not come from smart dialing. In every other case the port is found
                        // by scanning.
                        if (serverDialedPort != 0 && !isFromSmartDialing) {
                            try {
                                ConnectionDetails.getConnectionDetails().setDialedPort(serverDialedPort);
                                selectedServer.setPortNumber(String.valueOf(serverDialedPort));
                            } catch (Exception e) {
                                // If applying the dialed port throws, both the connection details
                                // and the server fall back to the protocol's default port.
                                ConnectionDetails.getConnectionDetails().setDialedPort(getDefaultPorNumber(inventoryProtocol));
                                selectedServer.setPortNumber(String.valueOf(getDefaultPorNumber(inventoryProtocol)));
                            }
                            setupPropertiesToVpnProfile(context, selectedServer);
                        } else {
                            if (!mIsCancel) {
                                isPortScanFailed = false;
                                String currentTime = Common.getCurrentTime(Calendar.getInstance());
                                new PortManager(context, selectedServer.getAcknowledgementServer(), selectedServer.getHost(), inventoryProtocol, vpnProfile, new PortSearchInterface() {
                                    @Override
                                    public void onScanSuccess(int port) {
                                        timeTaken.setTimeTakenToMultiPortScan(Common.getTimesDifferenceInDouble(currentTime, Common.getCurrentTime(Calendar.getInstance())));
                                        // The port the scan found is read from the last connection
                                        // entry of the profile. If that entry's port is empty, the
                                        // server keeps the port it already had.
                                        if (!TextUtils.isEmpty(vpnProfile.mConnections[vpnProfile.mConnections.length - 1].mServerPort)) {
                                            selectedServer.setPortNumber(vpnProfile.mConnections[vpnProfile.mConnections.length - 1].mServerPort);
                                        }
                                        // Scan results can arrive after the dial was cancelled, so
                                        // the profile is set up only while dialing is still
                                        // active.
                                        if (!AtomManager.isDialingCancelled(AtomManager.this)) {
                                            AtomManager.invokeSetupPropertiesToVpnProfile(AtomManager.this, context, selectedServer);
                                        }
                                    }

                                    @Override
                                    public void onScanFail() {
                                        // onScanFail can be reported more than once per scan. The
                                        // flag, reset to false before each scan starts, makes the
                                        // default-port fallback and the profile setup run only for
                                        // the first failure.
                                        if (!isPortScanFailed) {
                                            isPortScanFailed = true;
                                            timeTaken.setTimeTakenToMultiPortScan(Common.getTimesDifferenceInDouble(currentTime, Common.getCurrentTime(Calendar.getInstance())));
                                            if (!AtomManager.isDialingCancelled(AtomManager.this)) {
                                                if (inventoryProtocol != null) {
                                                    selectedServer.setPortNumber(String.valueOf(AtomManager.fetchDefaultPortNumber(AtomManager.this, inventoryProtocol)));
                                                    AtomManager.invokeSetupPropertiesToVpnProfile(AtomManager.this, context, selectedServer);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while choosing a port or starting the scan ends the dial
                        // with error 5040.
                        ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                        onDialError(new AtomException(5040, Errors.getErrorMessage(5040), new AtomException(0, "Exception while port scanning!")), connectionDetails, "Disconnected");
                    }
                } else {
                    // No inventory entry matches the server's protocol, so the dial ends with
                    // error 5040 wrapping 5036.
                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                    onDialError(new AtomException(5040, Errors.getErrorMessage(5040), new AtomException(5036, Errors.getErrorMessage(5036))), connectionDetails, "Disconnected");
                }
            }
        }
    }

    private boolean shouldProceedToLFODialing(int errorCode) {
        // LFO dialing needs an error code that does not match an API error, and at least one
        // configured protocol other than WireGuard.
        return !isApiErrorCodeMatches(errorCode) && Common.isAnyProtocolOtherThanWireGuard(getVPNProperties());
    }

    private List<MultipleDedicatedDNS> sortMultiDedicatedDNS(List<MultipleDedicatedDNS> multipleDediDNSList) {
        // The LinkedHashSet drops duplicates by equals/hashCode and keeps the first-seen order.
        LinkedHashSet<MultipleDedicatedDNS> uniqueValues = new LinkedHashSet<>(multipleDediDNSList);
        List<MultipleDedicatedDNS> multipleDediDNSUniqueList = new ArrayList<>(uniqueValues);

        // With protocol switching on, all unique entries are kept and sorted. Otherwise they are
        // filtered and keep their original order.
        if (getVPNProperties().isProtocolSwitchEnabled) {

            Collections.sort(multipleDediDNSUniqueList, (currentItem, nextItem) -> compareMultiDedicatedDNS(currentItem, nextItem));

            return multipleDediDNSUniqueList;

        } else {
            return Linq.b(multipleDediDNSUniqueList).f(dediDNS -> filterMultiDedicatedDNS(dediDNS)).toList();
        }

    }

    private void startConnect(final VPNProperties vpnProperties, final Context context) {
        if (vpnProperties != null && vpnProperties.isConnectionOverConnection) {
            // This is the time elapsed since the connection-over-connection dial began. It is
            // recorded as zero for a normal dial.
            double timeTakenToInitiateCOC = Common.getTimesDifferenceInDouble(initiatingCOCTime, Common.getCurrentTime(Calendar.getInstance()));
            this.timeTaken.setTimeTakenToInitiateCOC(timeTakenToInitiateCOC);
            Common.printTestLog("Total time taken to Initiate COC: " + timeTakenToInitiateCOC);
        } else {
            this.timeTaken.setTimeTakenToInitiateCOC(0);
        }

        this.onStateChange("Connecting");
        // The static listener list is iterated while holding its own lock.
        synchronized (mVpnStateListeners) {
            for (VPNStateListener listener : mVpnStateListeners) {
                listener.onConnecting(vpnProperties, getAtomConfiguration());
            }
        }
        try {
            vpnType = getVPNType(vpnProperties.getProtocol().getProtocol());
        } catch (Exception exception) {
            // If the protocol lookup throws, the dial proceeds as OpenVPN.
            vpnType = "OPEN_VPN";
        }
        Common.saveData(context, "start_time", Common.getCurrentTime(Calendar.getInstance()));
        Common.saveBoolean(mContext, "isReconnectingCalled", false);
        isLastConnectionWasUTB = false;
        mIsCancel = false;
        this.internetCheckTime = Common.getCurrentTime(Calendar.getInstance());

        if (vpnProperties.doCheckInternetConnectivity) {
            if (!mIsCancel) {
                // The state reads "no network" while connectivity is checked. The result resumes
                // the dial in onInternetConnectivityResult.
                onStateChange(mContext.getString(de.blinkt.openvpn.R.string.state_nonetwork));
                Common.internetConnectivityAvailable(mContext, 4000, AtomManager.getInstance().mApiUrls, vpnProperties,
                        status -> onInternetConnectivityResult(vpnProperties, status));
            }
        } else {
            // Skipping the internet check records its time as zero.
            this.timeTaken.setTimeTakenToCheckInternet(0);
            if (!mIsCancel) {
                connectVPN(mContext, vpnProperties);
            }
        }
    }

    private void startDialing(Context context) {
        if (!mIsCancel) {
            Intent intent = new Intent(context, de.blinkt.openvpn.LaunchVPN.class);
            intent.setAction(Intent.ACTION_MAIN);
            // LaunchVPN finds the OpenVPN profile by the UUID passed in this extra.
            intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", this.ovpnProfile.getUUID().toString());
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void startIKEVConnectionTimer() {
        try {
            // Start and stop both re-post themselves to the main thread. The timer field is
            // therefore only read or written on that thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(this::startIKEVConnectionTimer);
                return;
            }
            // Only one timer runs at a time. A start call while a timer exists is ignored.
            if (this.iKEVConnectionTimer == null) {
                int CONNECTION_TIMEOUT_INTERVAL_FOR_IKEV = 15 * 1000;
                if (this.offlineInventoryProvider != null && this.offlineInventoryProvider.getRemoteConfig() != null) {
                    // The remote value is in seconds. For example, 20 becomes 20000 ms; without
                    // remote config the timeout is 15000 ms, ticking every 1000 ms.
                    CONNECTION_TIMEOUT_INTERVAL_FOR_IKEV = this.offlineInventoryProvider.getRemoteConfig().getTimeoutForIKEVInSeconds() * 1000;
                }
                this.iKEVConnectionTimer = new CountDownTimer(CONNECTION_TIMEOUT_INTERVAL_FOR_IKEV, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        VpnStateService ikevStateService = AtomManager.getIkevStateService(AtomManager.this);
                        if (ikevStateService != null) {
                            VpnStateService.State vpnState = ikevStateService.getState();
                            // The IKEv state is polled on every tick, and the timer is stopped
                            // early once it reports CONNECTED.
                            if (vpnState == VpnStateService.State.CONNECTED) {
                                AtomManager.invokeStopIKEVConnectionTimer(AtomManager.this);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        VpnStateService ikevStateService = AtomManager.getIkevStateService(AtomManager.this);
                        if (ikevStateService != null) {
                            VpnStateService.State vpnState = ikevStateService.getState();
                            // If the timeout ends without a connection, the timer is cleared first
                            // and then a redial is attempted with error 5132.
                            if (vpnState != VpnStateService.State.CONNECTED) {
                                AtomManager.invokeStopIKEVConnectionTimer(AtomManager.this);
                                AtomException atomException = new AtomException(5132, Errors.getErrorMessage(5132));
                                ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                                AtomManager.invokeTryRedialing(AtomManager.this, AtomManager.this.mContext, atomException, connectionDetails);
                            }
                        }
                    }
                };
                this.iKEVConnectionTimer.start();
            }
        } catch (Exception e) {
            // Any failure while building or starting the timer leaves no timer behind.
            stopIKEVConnectionTimer();
        }
    }

    private void startPauseVPNTimerService() {
        PauseVPNTimerService.Companion companion = PauseVPNTimerService.Companion;
        // The callback and the last properties are placed on the companion before the service
        // starts, so they are ready when it runs.
        companion.setCallback(mPauseVPNServiceCallback);
        companion.keepLastVpnProperties(vpnProperties);
        Intent intent = new Intent(mContext, PauseVPNTimerService.class);
        intent.setAction("com.lorrovia.sdk.android.PAUSE_VPN");
        intent.putExtra("com.lorrovia.sdk.android.PAUSE_VPN_DURATION", pauseTimer.getTimeInMinutes());
        // On newer Android versions a service started this way must promptly call startForeground.
        ContextCompat.startForegroundService(mContext, intent);
    }

    private void stopIKEVConnectionTimer() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::stopIKEVConnectionTimer);
            return;
        }
        if (iKEVConnectionTimer != null) {
            iKEVConnectionTimer.cancel();
            iKEVConnectionTimer = null;
        }
    }

    static String fetchEncryptedMPKey(AtomManager manager) {
        return manager.getEncryptedMPKey();
    }

    private void trackVpnConnectEvent() {
        eventListener.onAnalyticsEvent("AnalyticsConnectEvent", null, ConnectionDetails.getConnectionDetails());
    }

    /**
     * Use this method to track VPN Resume Success Event
     */

    private void trackVpnResumeEvent(boolean isAutoResume) {
        // The resume event is sent only when connection details exist. The pause timer and
        // auto-resume flag are attached first.
        if (ConnectionDetails.getConnectionDetails() != null) {
            ConnectionDetails.getConnectionDetails().setPauseVPNTimer(pauseTimer);
            ConnectionDetails.getConnectionDetails().setIsVPNAutoResume(isAutoResume);
            eventListener.onAnalyticsEvent("AnalyticsResumeEvent", null, ConnectionDetails.getConnectionDetails());
        }
    }

    private void tryDialingUsingDefaultCredentials(VPNCredentials vpnCredentials, VPNProperties vpnProperties) {
        // Null credentials leave the current state untouched and start no connection.
        if (vpnCredentials != null) {
            this.isUserGenerationNeeded = true;
            this.vpnCredentials = vpnCredentials;
            this.connectVPN(this.mContext, vpnProperties);
        }
    }

    private void tryRedialing(Context context, AtomException atomException, ConnectionDetails connectionDetails) {
        // A redial needs an error whose code is not 5039 and a non-empty server queue. Otherwise
        // the connection is torn down and retrying stops.
        if (atomException != null && atomException.getCode() != 5039 && mServerQueue != null && !mServerQueue.isEmpty()) {
            // When the last connection was UTB, the OpenVPN stop and the redialing notice are
            // skipped, but the next server is still dialed.
            if (!connectionDetails.isLastConnectionWasUTB()) {
                if (connectionDetails.getProtocol() != null && ("TCP".equalsIgnoreCase(connectionDetails.getProtocol().getProtocol()) || "UDP".equalsIgnoreCase(connectionDetails.getProtocol().getProtocol()))) {
                    requestStopOpenVpnService();
                }
                onRedialing(atomException, connectionDetails);
            }
            Server server = mServerQueue.poll();
            if (server != null) {
                // The attempt counter only increments while below 6, so it never goes past 6.
                if (ConnectionDetails.getConnectionDetails().getConnectionAttempts() < 6)
                    ConnectionDetails.getConnectionDetails().setConnectionAttempts(ConnectionDetails.getConnectionDetails().getConnectionAttempts() + 1);
                setConnectionDetails(server, this.vpnProperties);
                // Smart dialing is marked only when the server's speed-test method is "LFO",
                // compared case-insensitively.
                ConnectionDetails.getConnectionDetails().setDialedWithSmartDialing(!TextUtils.isEmpty(server.getSpeedTestMethod()) && server.getSpeedTestMethod().equalsIgnoreCase("LFO"));
                if ("WireGuard".equalsIgnoreCase(server.getProtocol())) {
                    ConnectionDetails.getConnectionDetails().setServerIP(server.getHost());
                    // The port string must be numeric. Integer.parseInt throws
                    // NumberFormatException otherwise.
                    ConnectionDetails.getConnectionDetails().setDialedPort(Integer.parseInt(server.getPortNumber()));
                    setServerOnVpnProfile(this.mContext, server);
                } else {
                    String host = server.getHost();
                    if ("IKEV".equalsIgnoreCase(server.getProtocol())) {
                        // IKEv prefers the protocol IP over the host. If that is IPv4, it dials
                        // and returns so the generic check below does not dial a second time.
                        host = TextUtils.isEmpty(server.getProtocolIP()) ? server.getHost() : server.getProtocolIP();
                        if (Common.validateIPv4Address(host)) {
                            ConnectionDetails.getConnectionDetails().setServerIP(host);
                            setServerOnVpnProfile(context, server);
                            return;
                        }
                    }
                    if (Common.validateIPv4Address(host)) {
                        ConnectionDetails.getConnectionDetails().setServerIP(host);
                        setServerOnVpnProfile(context, server);
                    } else {
                        // Host is not an IPv4 address: resolve it in the background before dialing
                        boolean isIpv4Supported = Common.isIPv4SupportedDNS(ConnectionDetails.getConnectionDetails().getServerAddress(), this.offlineInventoryProvider.getRemoteConfig().getIpv4SupportedDNS());
                        AsyncTask<String, String, String> resolveIPInBackground = new GetIPTaskAsyncTask(ConnectionDetails.getConnectionDetails().getServerAddress(), isIpv4Supported,
                                (String bgIP) -> onRedialingIPResolved(context, server, bgIP));
                        // The lookup starts only if dialing was not cancelled. The resolved IP
                        // continues the redial in onRedialingIPResolved.
                        if (!mIsCancel) resolveIPInBackground.execute();
                    }
                }

            }
        } else {
            disconnectAndStopRetry(this.mContext, atomException, connectionDetails);
        }
    }

    private void tryRedialingIfAPIFails(AtomException atomException) {
        if (vpnProperties.getProtocol() != null) {
            File filesDir = new File(mContext.getFilesDir(), "localdata.json");
            if (offlineInventoryProvider.isLocalFileExistInApp(filesDir)) {
                // The queue is replaced with a new empty list before it is refilled from the local
                // data file.
                mServerQueue = new LinkedList<Server>();
                // When a PSK is set, nothing is dialed here and no error is raised.
                if (TextUtils.isEmpty(this.vpnProperties.getPSK())) {
                    String startLFODataCreation = Common.getCurrentTime(Calendar.getInstance());
                    if (vpnProperties.isUseFailoverEnabled) {
                        // Channel takes precedence over city, and city over country. If none is
                        // set, the queue stays empty.
                        if (vpnProperties.getChannel() != null) {
                            offlineInventoryProvider.populateServersFromLocalChannel(vpnProperties, getLocalSecondaryProtocol(), getLocalTertiaryProtocol(), this.mServerQueue);
                        } else if (vpnProperties.getCity() != null) {
                            offlineInventoryProvider.populateServersFromLocalCity(vpnProperties, getLocalSecondaryProtocol(), getLocalTertiaryProtocol(), this.mServerQueue);
                        } else if (vpnProperties.getCountry() != null) {
                            offlineInventoryProvider.populateServersFromLocalCountry(vpnProperties, getLocalSecondaryProtocol(), getLocalTertiaryProtocol(), this.mServerQueue);
                        }
                        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(startLFODataCreation, Common.getCurrentTime(Calendar.getInstance())));

                    }
                    // With failover disabled the queue is never filled, yet it is still handed to
                    // dialVpnUsingServers.
                    if (!mIsCancel)
                        dialVpnUsingServers(mContext, mServerQueue);
                }
            } else
                onDialError(atomException, ConnectionDetails.getConnectionDetails(), "Disconnected");
        } else
            onDialError(atomException, ConnectionDetails.getConnectionDetails(), "Disconnected");
    }

    static void invokeGetLocalDataFromS3Url(AtomManager manager, int i) {
        manager.getLocalDataFromS3Url(i);
    }

    private void updateUserSourceCountry(IP2LocationResponse sourceCountry) {
        if (sourceCountry != null) {
            this.sourceCountry = sourceCountry;
            String country = sourceCountry.getCountry();
            // The country is compared case-insensitively. An unchanged country keeps the last
            // successful protocol.
            if (country != null) {
                AtomPreferences preferences = AtomPreferences.INSTANCE;
                // A new source country invalidates the last successfully dialed protocol
                if (!country.equalsIgnoreCase(preferences.getUserLastCountry())) {
                    AtomValidations.INSTANCE.clearUseLastSuccessfulDialedProtocol(mContext);
                    preferences.saveUserLastCountry(country);
                }
            }
        }
    }

    static Protocol fetchLocalSecondaryProtocol(AtomManager manager) {
        return manager.getLocalSecondaryProtocol();
    }
}
