package com.lorrovia.sdk.android;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.DedicatedDNS;
import com.lorrovia.core.models.DedicatedVPS;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.netguard.IKSManager;
import com.lorrovia.sdk.android.common.AndroidUtilsKt;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.model.user.VpnUserModel;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.wireguard.crypto.KeyPair;
import de.blinkt.openvpn.core.StatusListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.strongswan.android.logic.VpnStateService;

public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {

    private static AtomConfiguration mAtomConfiguration;
    private String uUID;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    /**
     * Generated credentials keyed by UUID, reused on later connects with the same UUID.
     */
    private final HashMap<String, VPNCredentials> credentialsHashMap;
    AtomRepository atomRepository;
    /**
     * properties for VPN Connection
     */
    public VPNProperties vpnProperties;
    /**
     * credentials for VPN Connection
     */
    private VPNCredentials vpnCredentials;
    /**
     * Checked before dialing and in the user generation callbacks. When set, work stops without
     * reporting an error.
     */
    private boolean mIsCancel;

    Queue<Server> mServerQueue;

    public Context mContext;

    /**
     * Api dynamic urls
     */
    private ApiUrls mApiUrls;
    private VpnStateService mIkevStateService;
    public WireGuardVPNConfiguration wireGuardVPNConfiguration;
    private String vpnType;
    /**
     * Guards the IKEV disconnect in disconnectAndStopRetry so it runs at most once.
     */
    private boolean isIKEVDisconnectAndStopRetryCalled;

    OfflineInventoryProvider offlineInventoryProvider;
    MultipleDedicatedDNSRequest multipleDedicatedDNSBody;

    KeyPair wireGuardKeyPairForDedicatedVPS;

    /**
     * Validates the given properties and starts a VPN connection. When only a UUID is set,
     * a VPN user is generated first.
     *
     * @param context     Calling activity.
     * @param properties  VPN properties object
     */

    private void connectVPN(Context context, VPNProperties properties) {


        // A null properties object is ignored, with no state change and no error.
        if (properties != null) {

            // mAtomConfiguration is static and is dereferenced here, so it must be set before any
            // connect.
            ConnectionDetails.getConnectionDetails().setAtomUserType(mAtomConfiguration.getSDKUserType());


            onStateChange("Validating");

            vpnProperties = properties;

            boolean isValidated;
            try {
                isValidated = validate();
            } catch (AtomValidationException e) {
                e.printStackTrace();
                // A validation failure is reported as a dial error and returns before connection
                // details are reset or the session saved.
                onDialError(e, ConnectionDetails.getConnectionDetails(), "Disconnected");
                return;
            }

            if (isValidated) {
                resetConnectionDetails(properties);
                ConnectionDetails.getConnectionDetails().setTrackerAndAdBlockerRequested(isTrackerAndAdBlockerRequestedByUser());

                if (vpnProperties.getChannel() != null) {
                    mapChannelForVPN();
                }

                Common.saveData(context, "session_id", ConnectionDetails.getConnectionDetails().getSessionId());
                resetServerQueue();
                // Every fresh connect starts counting attempts at 1.
                ConnectionDetails.getConnectionDetails().setConnectionAttempts(1);

                // When no credentials are held yet (before user generation), the failure is
                // ignored and the username is left unset.
                try {
                    ConnectionDetails.getConnectionDetails().setUsername(vpnCredentials.getUsername());
                } catch (Exception ignored) {

                }

                if (vpnProperties.dedicatedVPS != null) {

                    // A dedicated VPS host that is not a valid domain fails with 5085 before any
                    // queue is built.
                    if(AndroidUtilsKt.isValidDomain(vpnProperties.dedicatedVPS.getDedicatedHostName())) {
                        mServerQueue = buildServerQueueForDedicatedVPS(vpnProperties.dedicatedVPS);

                        // Keys are set only for a WireGuard dedicated VPS. Other protocols leave
                        // them unchanged.
                        if(vpnProperties.dedicatedVPS.getProtocol() != null && "WireGuard".equals(vpnProperties.dedicatedVPS.getProtocol().getProtocol())) {
                            vpnProperties.setWireguardPrivateKey(getWireGuardConnectionPrivateKey());
                            vpnProperties.setWireguardPublicKey(getWireGuardConnectionPublicKey());
                        }


                        if (mServerQueue != null && !mServerQueue.isEmpty()) {
                            dialOVPNFromQueue(context, mServerQueue);
                        } else {
                            // An empty or null dedicated VPS queue is reported as 5014 wrapping
                            // 5205.
                            AtomException atomException = new AtomException(5014, Errors.getErrorMessage(5014), new AtomException(5205, Errors.getErrorMessage(5205)));
                            onDialError(atomException, ConnectionDetails.getConnectionDetails(), "Disconnected");
                        }
                    }else{
                        AtomException atomException = new AtomException(5085, Errors.getErrorMessage(5085));
                        onDialError(atomException, ConnectionDetails.getConnectionDetails(), "Disconnected");
                    }
                    // Cleared after every dedicated VPS attempt, whether it dialed, found an empty
                    // queue or failed the domain check.
                    wireGuardKeyPairForDedicatedVPS = null;
                } else {
                    if (vpnProperties.dedicatedHosts != null) {
                        multipleDedicatedDNSBody = new MultipleDedicatedDNSRequest();

                        // The username is sent only when credentials exist and hold a non-empty
                        // username.
                        if (vpnCredentials != null && !TextUtils.isEmpty(vpnCredentials.getUsername())) {
                            multipleDedicatedDNSBody.setUsername(vpnCredentials.getUsername());
                        }
                        multipleDedicatedDNSBody.setDeviceType("android");


                        List<MultipleDedicatedDNSRequest.DedicatedDNSRequest> hosts = new ArrayList<>();
                        for (DedicatedDNS dedicatedDNS : vpnProperties.dedicatedHosts) {
                            MultipleDedicatedDNSRequest.DedicatedDNSRequest dedicatedDNSRequest = new MultipleDedicatedDNSRequest.DedicatedDNSRequest();
                            dedicatedDNSRequest.setHost(dedicatedDNS.getDedicatedHostName());
                            dedicatedDNSRequest.setProtocol(dedicatedDNS.getProtocol().getProtocol());
                            dedicatedDNSRequest.setSDedicatedIp(dedicatedDNS.getDedicatedHostIP());
                            dedicatedDNSRequest.setPortNumber(dedicatedDNS.getPortNumber());

                            if ("WireGuard".equals(dedicatedDNS.getProtocol().getProtocol())) {
                                dedicatedDNSRequest.setSClientPublicKey(getWireGuardConnectionPublicKey());


                                // Set again for each WireGuard host in the loop, so the last
                                // assignment stands.
                                vpnProperties.setWireguardPrivateKey(getWireGuardConnectionPrivateKey());
                                vpnProperties.setWireguardPublicKey(getWireGuardConnectionPublicKey());
                            }


                            hosts.add(dedicatedDNSRequest);
                        }

                        multipleDedicatedDNSBody.setHosts(hosts);
                        com.lorrovia.sdk.android.common.Utils.INSTANCE.objectToString(multipleDedicatedDNSBody, new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String result) {
                                // The serialized request is kept in the connection details as the
                                // user-provided DNS list.
                                ConnectionDetails.getConnectionDetails().userProvidedDNSList = result;
                                return null;
                            }
                        });


                    } else {
                        // Cleared so that a request from an earlier connect is not passed on.
                        multipleDedicatedDNSBody = null;
                    }

                    ConnectionDetails.getConnectionDetails().setProtocol(vpnProperties.getProtocol());

                    // IKS is marked active on every non-VPS connect, before the enableIKS check.
                    IKSManager.getInstance(mContext).setActive(true);
                    if(vpnProperties.enableIKS) {
                        boolean isEnableIKS = enableIks();
                        ConnectionDetails.getConnectionDetails().setIKSEnabled(isEnableIKS);
                    }

                    // Without a set profile the connect ends with 5016.
                    if (isProfileSet(context)) {
                        try {

                            if (!TextUtils.isEmpty(uUID) && credentialsHashMap.get(uUID) != null) {
                                vpnCredentials = credentialsHashMap.get(uUID);
                            }
                            // With an empty UUID, the credentials already held are used as they
                            // are. With a UUID set, any non-null credentials let the connect
                            // proceed, so a new user is generated only when none are held.
                            if (TextUtils.isEmpty(uUID) || vpnCredentials != null) {

                                // A cancelled connect stops here silently.
                                if (!mIsCancel) {
                                    proceedConnection(context, vpnCredentials.getUsername(), vpnProperties, multipleDedicatedDNSBody);
                                }
                            } else {

                                // The request time is taken before the call so that every callback
                                // (success, error or network error) can store the elapsed time.
                                String generateUserReqTime = Common.getCurrentTime(Calendar.getInstance());
                                onStateChange("Generating new user");

                                ConnectionDetails.getConnectionDetails().setUUID(uUID);

                                if (atomRepository != null) {
                                    atomRepository.generateUser(mApiUrls.getVam_generate(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), uUID, new Callback<VpnUserModel>() {


                                        @Override
                                        public void onSuccess(VpnUserModel data) {


                                            String generateUserResTime = Common.getCurrentTime(Calendar.getInstance());
                                            double timeDifference = Common.getTimesDifferenceInDouble(generateUserReqTime, generateUserResTime);
                                            ConnectionDetails.getConnectionDetails().setTimeTakenToGenerateUser(timeDifference);

                                            // A cancel during user generation drops the response,
                                            // and nothing is cached. The elapsed time is still
                                            // recorded.
                                            if (!AtomManager.isCancel(AtomManager.this)) {

                                                AtomManager.setVpnCredentials(AtomManager.this, new VPNCredentials(data.getVpnUsername(), data.getVpnPassword()));
                                                // Caching under the UUID lets the next connect with
                                                // the same UUID skip generation through the lookup
                                                // above.
                                                AtomManager.getCredentialsHashMap(AtomManager.this).put(AtomManager.getUUID(AtomManager.this), new VPNCredentials(data.getVpnUsername(), data.getVpnPassword()));
                                                try {
                                                    AtomManager.invokeProceedConnection(AtomManager.this, context, data.getVpnUsername(), AtomManager.this.vpnProperties, AtomManager.this.multipleDedicatedDNSBody);
                                                } catch (Exception ex) {
                                                    if (ex instanceof AtomException)
                                                        AtomManager.dispatchDialError(AtomManager.this, (AtomException) ex, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                                    else
                                                        AtomManager.dispatchDialError(AtomManager.this, new AtomException(5016, Errors.getErrorMessage(5016), ex), ConnectionDetails.getConnectionDetails(), "Disconnected");

                                                }

                                            }

                                        }


                                        @Override
                                        public void onError(AtomException error) {

                                            String generateUserResTime = Common.getCurrentTime(Calendar.getInstance());
                                            double timeDifference = Common.getTimesDifferenceInDouble(generateUserReqTime, generateUserResTime);
                                            ConnectionDetails.getConnectionDetails().setTimeTakenToGenerateUser(timeDifference);

                                            if (!AtomManager.isCancel(AtomManager.this)) {
                                                VPNCredentials vpnCredentials = offlineInventoryProvider.getDefaultAccount();

                                                // The listed error codes go straight to a dial
                                                // error. Any other code falls back to the offline
                                                // default account when one exists.
                                                if (vpnCredentials != null && error.getCode() != 100016 && error.getCode() != 100019 && error.getCode() != 100023 && error.getCode() != 100027 && error.getCode() != 100028 && error.getCode() != 100029 && error.getCode() != 60001 && error.getCode() != 60002 && error.getCode() != 60003) {
                                                    AtomManager.invokeTryDialingUsingDefaultCredentials(AtomManager.this, vpnCredentials, AtomManager.this.vpnProperties);
                                                } else {
                                                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                                                    AtomManager.dispatchDialError(AtomManager.this, error, connectionDetails, "Disconnected");
                                                }


                                            }


                                        }

                                        @Override
                                        public void onNetworkError(AtomException exception) {


                                            String generateUserResTime = Common.getCurrentTime(Calendar.getInstance());
                                            double timeDifference = Common.getTimesDifferenceInDouble(generateUserReqTime, generateUserResTime);
                                            ConnectionDetails.getConnectionDetails().setTimeTakenToGenerateUser(timeDifference);

                                            if (!AtomManager.isCancel(AtomManager.this)) {
                                                VPNCredentials vpnCredentials = offlineInventoryProvider.getDefaultAccount();

                                                // Network errors fall back to the default account
                                                // whatever their code. Only a missing default
                                                // account ends in a dial error.
                                                if (vpnCredentials != null) {
                                                    AtomManager.invokeTryDialingUsingDefaultCredentials(AtomManager.this, vpnCredentials, AtomManager.this.vpnProperties);
                                                } else {

                                                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                                                    AtomManager.dispatchDialError(AtomManager.this, exception, connectionDetails, "Disconnected");
                                                }


                                            }


                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            // Non-Atom exceptions are wrapped as 5016 so callers always get an
                            // AtomException.
                            if (ex instanceof AtomException)
                                onDialError((AtomException) ex, ConnectionDetails.getConnectionDetails(), "Disconnected");
                            else
                                onDialError(new AtomException(5016, Errors.getErrorMessage(5016), ex), ConnectionDetails.getConnectionDetails(), "Disconnected");

                        }
                    } else {

                        onDialError(new AtomException(5016, Errors.getErrorMessage(5016)), ConnectionDetails.getConnectionDetails(), "Disconnected");

                    }
                }
            }

        }

    }

    private void connectWireGuard(Server fastestServer1) {

        // A server without a WireGuard configuration goes to redialing rather than straight to a
        // dial error.
        if (TextUtils.isEmpty(fastestServer1.getWireguardConfiguration())) {
            AtomException atomException = new AtomException(5130, Errors.getErrorMessage(5130));
            tryRedialing(mContext, atomException, ConnectionDetails.getConnectionDetails());
            return;
        }


        onStateChange("Connecting");
        onConnecting();
        ConnectionDetails.getConnectionDetails().setDialedServer(fastestServer1.getHost());

        wireGuardVPNConfiguration.setProperties(mContext, fastestServer1, vpnProperties, this);
        try {
            wireGuardVPNConfiguration.startWireGuard();
            // The remote config value is in seconds, for example 30 becomes 30000 ms. The clearing
            // is posted to the main looper.
            int timeOutInMS = offlineInventoryProvider.getRemoteConfig().getTimeoutForWireGuardInSeconds() * 1000;
            new Handler(Looper.getMainLooper()).post(() -> clearStateServiceHandler(timeOutInMS));
        } catch (Exception e) {
            // A null exception message becomes an empty string for the nested exception.
            String message = e.getMessage() != null ? e.getMessage() : "";
            AtomException oAtomException = new AtomException(5012, Errors.getErrorMessage(5102), new AtomException(5213, message));
            onDialError(oAtomException, ConnectionDetails.getConnectionDetails(), "Disconnected");
            wireGuardVPNConfiguration.updateNotification("DISCONNECTED");

        }
    }

    /**
     * Static forwarder that lets code outside this instance build the dedicated host queue.
     */
    static Queue buildDedicatedHostQueue(AtomManager atomManager, String protocol, Protocol protocol1) {
        return atomManager.buildServerQueueForDedicatedHost(protocol,protocol1);
    }



    private void dialIkevVPN(Context context, VPNProperties vpnProperties) {
        // Builds a single linux server from the dedicated host name for IKEV dedicated IP dialing.
        // The configuration version is left empty.
        Server server = new Server();
        server.setHost(vpnProperties.getDedicatedHostName());
        server.setProtocol(vpnProperties.getProtocol().getProtocol());
        server.setServerType("linux");
        server.setSpeedTestMethod("DedicatedIP");
        server.setConfigurationVersion("");
        setupPropertiesForDedicatedIp();
        setupPropertiesToVpnProfile(context, server);
    }

    private void dialOVPNFromQueue(Context context, Queue<Server> serverQueue) {

        // poll removes the head, so a later call with the same queue moves on to the next server.
        // An empty queue does nothing and reports no error.
        Server server = serverQueue.poll();

        if (server != null) {
            setupPropertiesForDedicatedIp();
            // The smart dialing flag is true only when the speed test method is LFO, compared
            // ignoring case.
            ConnectionDetails.getConnectionDetails().setDialedWithSmartDialing(!TextUtils.isEmpty(server.getSpeedTestMethod()) && server.getSpeedTestMethod().equalsIgnoreCase("LFO"));
            trackVpnConnectEvent();
            // A cancel after the tracking event stops dialing without raising an error.
            if (!mIsCancel) {

                // The multi-port setup is used only when multiPort equals 1 and the server is an
                // OVPN protocol.
                if (server.getMultiPort() == 1 && isOVPNProtocol(server))
                    setupPropertiesToVpnProfileWithMultiPort(context, server, ovpnProfile, vpnProperties.isAutomaticPortEnabled, vpnProperties.manualPortNumber);
                else
                    setupPropertiesToVpnProfile(context, server);
            }
        }
    }


    private void dialVpnUsingServers(final Context context, final Queue<Server> servers) {

        if (servers != null && !servers.isEmpty()) {
            // Print Server Queue received from API
            AutomationLogs.INSTANCE.printServerQueue(servers);

            // Works on copies so that polling the first three servers for reporting leaves the
            // real queue untouched. Servers tested with the LFO method are not reported.
            Queue<Server> temp = new LinkedList<>();
            for (Server s : servers) {
                if (s != null)
                    temp.add(new Server(s));
            }


            Server fastestServer1 = temp.poll();
            if (fastestServer1 != null && !fastestServer1.getSpeedTestMethod().equalsIgnoreCase("LFO"))
                ConnectionDetails.getConnectionDetails().setFastestServer1(Common.objectToStringForServer(fastestServer1));

            Server fastestServer2 = temp.poll();
            if (fastestServer2 != null && !fastestServer2.getSpeedTestMethod().equalsIgnoreCase("LFO"))
                ConnectionDetails.getConnectionDetails().setFastestServer2(Common.objectToStringForServer(fastestServer2));

            Server fastestServer3 = temp.poll();
            if (fastestServer3 != null && !fastestServer3.getSpeedTestMethod().equalsIgnoreCase("LFO"))
                ConnectionDetails.getConnectionDetails().setFastestServer3(Common.objectToStringForServer(fastestServer3));


            // Drop IKEV servers whose server type is set to anything other than linux
            Iterator<Server> iterator = servers.iterator();
            // Filtering runs on the original queue before it is polled, so a dropped IKEV server
            // is never dialed. A null server type is kept.
            while (iterator.hasNext()) {
                Server server = iterator.next();
                if (server != null && server.getProtocol() != null && server.getProtocol().equals("IKEV")) {
                    String serverType = server.getServerType();
                    if (serverType != null && !serverType.equalsIgnoreCase("linux")) {
                        iterator.remove(); // Remove using iterator to avoid ConcurrentModificationException
                    }
                }
            }


            // Only the head server is dialed here. The rest stay queued in servers.
            Server server = servers.poll();
            if (server != null) {

                setConnectionDetails(server, vpnProperties);
                ConnectionDetails.getConnectionDetails().setDialedWithSmartDialing(vpnProperties.useSmartDialing && !TextUtils.isEmpty(server.getSpeedTestMethod()) && server.getSpeedTestMethod().equalsIgnoreCase("LFO"));
                String serverHost = server.getHost();
                if ("WireGuard".equalsIgnoreCase(server.getProtocol())) {
                    ConnectionDetails.getConnectionDetails().setServerIP(serverHost);
                    // The port number must be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    ConnectionDetails.getConnectionDetails().setDialedPort(Integer.parseInt(server.getPortNumber()));
                    setServerOnVpnProfile(context, server);
                } else {
                    if ("IKEV".equalsIgnoreCase(server.getProtocol())) {
                        // For IKEV the protocol IP is preferred over the host when it is
                        // non-empty.
                        serverHost = TextUtils.isEmpty(server.getProtocolIP()) ? server.getHost() : server.getProtocolIP();
                        boolean isIP = Common.validateIPv4Address(serverHost);
                        if (isIP) {
                            ConnectionDetails.getConnectionDetails().setServerIP(serverHost);
                            setServerOnVpnProfile(context, server);
                        } else {

                            boolean isIPv4SupportedDNS = Common.isIPv4SupportedDNS(serverHost, offlineInventoryProvider.getRemoteConfig().getIpv4SupportedDNS());
                            // Hostnames are resolved off the caller, and dialing continues in the
                            // callback with the resolved IP.
                            new GetIPTaskAsyncTask(serverHost, isIPv4SupportedDNS, ip -> dialResolvedServer(context, server, ip)).execute();
                        }
                    } else {
                        if (Common.validateIPv4Address(serverHost)) {
                            ConnectionDetails.getConnectionDetails().setServerIP(server.getHost());
                            setServerOnVpnProfile(context, server);
                        } else {
                            boolean isIPv4SupportedDNS = Common.isIPv4SupportedDNS(serverHost, offlineInventoryProvider.getRemoteConfig().getIpv4SupportedDNS());

                            new GetIPTaskAsyncTask(serverHost, isIPv4SupportedDNS, ip -> dialResolvedServer(context, server, ip)).execute();
                        }
                    }
                }
            } else {
                // The queue had entries but yields nothing, for example when the filter removed
                // every server.
                onDialError(new AtomException(5014, Errors.getErrorMessage(5014), new AtomException(5208, Errors.getErrorMessage(5208))), ConnectionDetails.getConnectionDetails(), "Disconnected");
            }


        } else {

            // The input queue was null or empty.
            onDialError(new AtomException(5014, Errors.getErrorMessage(5014), new AtomException(5209, Errors.getErrorMessage(5209))), ConnectionDetails.getConnectionDetails(), "Disconnected");
        }
    }

    private void disconnectAndStopRetry(Context context, AtomException exception, ConnectionDetails details) {
        if (exception != null) {
            if (details.getProtocol() != null && details.getProtocol().getProtocol().equalsIgnoreCase("IKEV")) {
                Common.printTestLog("disconnectAndStopRetry IKEV");
                // The flag lets the IKEV disconnect run only once, and only while the status is
                // CONNECTING. Nothing here sets it back to false.
                if (!isIKEVDisconnectAndStopRetryCalled && getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
                    isIKEVDisconnectAndStopRetryCalled = true;
                    disconnectIKEV();
                    // The follow-up waits 250 ms after the IKEV disconnect. The other protocols
                    // wait 100 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> afterIkevDisconnectAndStopRetry(context, exception, details), 250);
                }
            } else {
                clearNotificationIfExist(mContext);

                new Handler(Looper.getMainLooper()).postDelayed(() -> afterDisconnectAndStopRetry(context, exception, details), 100);
            }
        } else
            disconnectVPN(context);

        // Runs on every path, including when no exception was given.
        StatusListener.shouldCallDisconnect = false;
    }


    private void disconnectIKEV() {
        try {
            if (this.vpnType != null) {
                onStateChange("Disconnecting");
                onDisconnecting();
                // onStateChange and onDisconnecting fire for any non-null VPN type, but only
                // STRONG_SWAN with a bound state service is actually disconnected.
                if (this.vpnType.equals("STRONG_SWAN") && mIkevStateService != null) {

                    mIkevStateService.disconnect();
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers never see them.
            e.printStackTrace();
        }
    }


}
