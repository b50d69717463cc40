package com.lorrovia.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.sdk.android.common.AtomWorker;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.NotificationHelper;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS;
import com.lorrovia.sdk.android.data.model.ping.DedicatedIPServerPing;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireGuardTrafficSource;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.StatusListener;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONException;
import org.strongswan.android.logic.VpnStateService;

/**
 * Provides functionality to connect and disconnect VPN
 */
public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {

    private static AtomConfiguration mAtomConfiguration;
    static String atomState;
    private String vpnType;
    private String internetCheckTime;
    private IOpenVPNServiceInternal mOVpnService;
    private static boolean isConnectEventSent;
    private static AtomManager sInstance;
    public VPNProperties vpnProperties;

    public WireGuardVPNConfiguration wireGuardVPNConfiguration;
    private PingManager mPingManager;
    List<com.lorrovia.core.models.Country> mCountryList;
    List<com.lorrovia.core.models.City> mCityList;
    List<InventoryDataCenter> mInventoryDataCenterList;
    List<InventoryCountry> mCountryInventoryList;
    List<InventoryCity> mCityInventoryList;
    List<Channel> mChannelList;
    SessionTrafficTracker sessionTrafficTracker;
    public String vpnState;
    public Context mContext;
    protected TimeTaken timeTaken;
    private String connectedTime;
    private boolean mIsCancel;
    Queue<Server> mServerQueue;
    OfflineInventoryProvider offlineInventoryProvider;

    /**
     * Looks for a channel with a positive id, matching the requested slug and country
     * case-insensitively.
     */
    private void mapChannelForVPN() {
        try {
            Channel channel = Linq.b(mChannelList)
                    .f(s -> (s != null)
                            && (s.getId() > 0)
                            && (s.getSlug() != null)
                            && (s.getSlug().equalsIgnoreCase(vpnProperties.getChannel().getSlug()))
                            && (s.getCountry() != null)
                            && (s.getCountry().equalsIgnoreCase(vpnProperties.getChannel().getCountry()))
                    ).l1();

            // On a match the requested channel takes its id and its code is cleared. Any exception
            // is swallowed and the properties keep their channel.
            if (channel != null) {
                vpnProperties.getChannel().setId(channel.getId());
                vpnProperties.getChannel().setCode("");
            }

        } catch (Exception e) {
        }


    }

    /**
     * Dispatches one analytics event. Each case catches its own exceptions, so tracking never
     * stops the connection flow, and tracking runs only when analytics is enabled. An unknown
     * event string does nothing. isConnectEventSent and the stored "connected_event_sent" flag are
     * kept in step across the cases.
     */
    private static void onAnalyticsEventListened(@EventListener.AtomAnalyticsEvent String event, AtomException atomException, ConnectionDetails connectionDetails, TimeTaken timeTaken, VPNProperties vpnProperties) {
        switch (event) {
            case "AnalyticsConnectEvent":
                try {
                    ConnectionDetails.getConnectionDetails().setTimeTakenToConnectServer(0D);
                    ConnectionDetails.getConnectionDetails().setTotalTimeTakenToConnect(0D);
                    // Set here and cleared by the connected and cancelled events. The cancelled
                    // event and most unable-to-connect tracking depend on it.
                    isConnectEventSent = true;
                    if (sInstance != null) {
                        Common.saveBoolean(sInstance.mContext, "connected_event_sent", false);
                    }
                    if (mAtomConfiguration.isAnalyticsEnabled())
                        MPAnalyticsManager.trackVpnConnectEvent(connectionDetails, timeTaken, vpnProperties);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Saved outside the try, so details are persisted even if tracking threw.
                ConnectionDetails.saveConnectionDetails();
                break;
            case "AnalyticsConnectedEvent":
                if (sInstance != null) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                        String start_time = Common.getSaveData(sInstance.mContext, "start_time");
                        String end_time = Common.getSaveData(sInstance.mContext, "end_time");

                        // With no stored connected time, both connect durations are reported as 0
                        // rather than left unset.
                        if (sInstance.getConnectedTime(sInstance.mContext) != null) {
                            sInstance.connectedTime = sdf.format(sInstance.getConnectedTime(sInstance.mContext));
                            // connectedTime, in the "yyyy-MM-dd HH:mm:ss.SSS" pattern, is kept on
                            // the instance. The disconnected and paused events later measure
                            // session length from it.
                            ConnectionDetails.getConnectionDetails().setTimeTakenToConnectServer(Common.getTimesDifferenceInDouble(StatusListener.mConnectToServerStartTime, sInstance.connectedTime));
                            ConnectionDetails.getConnectionDetails().setTotalTimeTakenToConnect(Common.getTimesDifferenceInDouble(start_time, end_time));
                        } else {
                            ConnectionDetails.getConnectionDetails().setTimeTakenToConnectServer(0D);
                            ConnectionDetails.getConnectionDetails().setTotalTimeTakenToConnect(0D);
                        }
                        if (mAtomConfiguration.isAnalyticsEnabled())
                            MPAnalyticsManager.trackVpnConnectedEvent(connectionDetails, timeTaken, vpnProperties);
                        isConnectEventSent = false;
                        Common.saveBoolean(sInstance.mContext, "connected_event_sent", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ConnectionDetails.saveConnectionDetails();
                }

                break;
            case "AnalyticsRecommendedLocationEvent":

                try {
                    if (mAtomConfiguration.isAnalyticsEnabled())
                        MPAnalyticsManager.trackRecommendedLocationEvent(connectionDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "AnalyticsVPNAttemptFailed":
                if (atomException != null) {
                    // AtomValidationException and code 5039 are not tracked as failures. The
                    // stored flag and connection details are still saved.
                    if (!(atomException instanceof AtomValidationException) && (atomException.getCode() != 5039)) {
                        try {
                            if (mAtomConfiguration.isAnalyticsEnabled())
                                MPAnalyticsManager.trackVpnAttemptFailedEvent(atomException, connectionDetails, timeTaken, vpnProperties);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Common.saveBoolean(sInstance.mContext, "connected_event_sent", false);
                    ConnectionDetails.saveConnectionDetails();
                }
                break;
            case "AnalyticsUnableToConnectEvent":
                if (atomException != null) {
                    // AtomValidationException, 5039 and 5034 are not tracked. The stored flag and
                    // connection details are still saved.
                    if (!(atomException instanceof AtomValidationException) && (atomException.getCode() != 5039) && (atomException.getCode() != 5034)) {
                        try {
                            // An unable-to-connect failure is tracked only after a connect event
                            // in this attempt, except codes 5059 and 5060, which are tracked
                            // either way.
                            if ((isConnectEventSent || (atomException.getCode() == 5059) || (atomException.getCode() == 5060)) && mAtomConfiguration.isAnalyticsEnabled()) {
                                MPAnalyticsManager.trackVpnUnableToConnectEvent(atomException, connectionDetails, timeTaken, vpnProperties);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Common.saveBoolean(sInstance.mContext, "connected_event_sent", false);
                    ConnectionDetails.saveConnectionDetails();
                }
                try {
                    // Runs even when atomException is null. An OpenVPN session with a bound
                    // service is stopped and the state set to "Disconnected".
                    if (sInstance != null && sInstance.vpnType == "OPEN_VPN" && sInstance.mOVpnService != null) {
                        sInstance.mOVpnService.stopVPN(false);
                        sInstance.vpnState = "Disconnected";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "AnalyticsUnableToBrowseEvent":
                if (atomException != null) {
                    if (!(atomException instanceof AtomValidationException) && (atomException.getCode() != 5039) && (atomException.getCode() != 5034)) {
                        try {
                            if (mAtomConfiguration.isAnalyticsEnabled())
                                MPAnalyticsManager.trackVpnUnableToBrowseEvent(atomException, connectionDetails, timeTaken, vpnProperties, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlike the connect failures, a browse failure leaves the connected flag
                    // true.
                    Common.saveBoolean(sInstance.mContext, "connected_event_sent", true);
                    ConnectionDetails.saveConnectionDetails();
                }
                break;
            case "AnalyticsCancelledEvent":
                try {
                    // A cancel is reported only while a connect event is still unmatched by a
                    // connected or cancelled event. Otherwise only the details are saved.
                    if (isConnectEventSent) {

                        String start_time = Common.getSaveData(sInstance.mContext, "start_time");
                        // Elapsed time runs from the stored "start_time" to now.
                        ConnectionDetails.getConnectionDetails().setTimeElapsedSinceConnect(Common.getTimesDifferenceInDouble(start_time, Common.getCurrentTime(Calendar.getInstance())));
                        if (mAtomConfiguration.isAnalyticsEnabled())
                            MPAnalyticsManager.trackVPNConnectionCancelledEvent(connectionDetails, atomState, timeTaken, vpnProperties);
                        isConnectEventSent = false;
                        Common.saveBoolean(sInstance.mContext, "connected_event_sent", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ConnectionDetails.saveConnectionDetails();
                break;
            case "AnalyticsDisconnectedEvent":

                try {
                    if (sInstance != null) {
                        // Both session length and session duration get the same whole-number span,
                        // from connectedTime to now.
                        ConnectionDetails.getConnectionDetails().setTotalSessionLength(Common.getTimesDifferenceInInteger(sInstance.connectedTime, Common.getCurrentTime(Calendar.getInstance())));
                        ConnectionDetails.getConnectionDetails().setSessionDuration(Common.getTimesDifferenceInInteger(sInstance.connectedTime, Common.getCurrentTime(Calendar.getInstance())));
                        // Skipped when the "disconnect_event_sent" flag is stored as true. The
                        // connected flag is cleared either way.
                        if (!Common.getSavedBoolean(sInstance.mContext, "disconnect_event_sent") && mAtomConfiguration.isAnalyticsEnabled())
                            MPAnalyticsManager.trackVpnDisconnectedEvent(connectionDetails, timeTaken, vpnProperties);
                        Common.saveBoolean(sInstance.mContext, "connected_event_sent", false);
                    }
                    ConnectionDetails.saveConnectionDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "AnalyticsResumeEvent":

                try {
                    if (mAtomConfiguration.isAnalyticsEnabled())
                        MPAnalyticsManager.trackVpnResumeEvent(connectionDetails, timeTaken, vpnProperties);

                    Common.saveBoolean(sInstance.mContext, "connected_event_sent", true);
                    ConnectionDetails.saveConnectionDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "AnalyticsCancelFailedEvent":
                // Only JSONException is caught in this case. Any other exception reaches the
                // caller.
                try {
                    if (mAtomConfiguration.isAnalyticsEnabled())
                        MPAnalyticsManager.trackVpnCancelFailedEvent(connectionDetails, atomState, timeTaken, vpnProperties);
                    if (sInstance != null) {
                        Common.saveBoolean(sInstance.mContext, "connected_event_sent", false);
                    }
                } catch (JSONException ignored) {
                }
                break;
            case "AnalyticsPausedEvent":
                try {
                    if (sInstance != null) {
                        ConnectionDetails.getConnectionDetails().setTotalSessionLength(Common.getTimesDifferenceInInteger(sInstance.connectedTime, Common.getCurrentTime(Calendar.getInstance())));
                        ConnectionDetails.getConnectionDetails().setSessionDuration(Common.getTimesDifferenceInInteger(sInstance.connectedTime, Common.getCurrentTime(Calendar.getInstance())));
                        if (mAtomConfiguration.isAnalyticsEnabled())
                            MPAnalyticsManager.trackVpnPausedEvent(connectionDetails, timeTaken, vpnProperties);
                        Common.saveBoolean(sInstance.mContext, "connected_event_sent", true);
                    }
                    ConnectionDetails.saveConnectionDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "AnalyticsVPNConnectedSpeed":
                try {
                    if (mAtomConfiguration.isAnalyticsEnabled())
                        MPAnalyticsManager.trackVpnConnectedSpeedEvent(connectionDetails, timeTaken, vpnProperties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }


    }

    /**
     * Recurses on whatever lies past 4000 characters. A 9000-character message gives calls of
     * 9000, 5000 and 1000 characters. A null message throws NullPointerException.
     */
    public static void longInfo(String str, String message) {
        if (message.length() > 4000) {
            String stringValue = message.substring(0, 4000);
            longInfo(str, message.substring(4000));
        }
    }

    private void launchVPN(de.blinkt.openvpn.VpnProfile profile, Context context) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start LaunchVPN. Any failure to
            // start is swallowed silently.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, LaunchVPN.class);
            intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUIDString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("de.blinkt.openvpn.showNoLogWindow", true);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    // Forwards an analytics event and schedules user generation once connected.
    private void handleAnalyticsEvent(String event, AtomException atomException, ConnectionDetails connectionDetails) {
        if (event.equalsIgnoreCase("AnalyticsConnectedEvent")) {
            // User generation is scheduled 3000 ms later, before the event itself is dispatched.
            AtomWorker.INSTANCE.scheduleGenerateUser(3000L, continuation -> generateUser(continuation));
        }
        onAnalyticsEventListened(event, atomException, connectionDetails, timeTaken, vpnProperties);
    }

    /**
     * Both listener overloads are called, details first, then the cancel flag.
     */
    private void notifyDisconnected(VPNStateListener listener, boolean isCancelled) {
        listener.onDisconnected(ConnectionDetails.getConnectionDetails());
        listener.onDisconnected(isCancelled);
        AutomationLogs.INSTANCE.printVPNStatus(vpnState);
    }

    private void startWireGuardTrafficSession() {
        if (sessionTrafficTracker != null) {
            sessionTrafficTracker.startSession(
                    new WireGuardTrafficSource(wireGuardVPNConfiguration)
            );
            // Updates are published only when getTrafficStatus returns non-null.
            if (sessionTrafficTracker.getTrafficStatus() != null)
                sessionTrafficTracker.getTrafficStatus().j(this::publishTrafficUpdate);
        }
    }

    private void resetWireGuardStatus() {
        clearConnectedStatus();
        NotificationHelper.INSTANCE.updateStatusNotification(
                mContext,
                getAtomConfiguration(),
                "Disconnected",
                0L,
                null
        );
    }

    // Pings the dedicated server once the internet check has completed.
    private void pingDedicatedServer(final Callback<DedicatedIPServerPing> dedicatedIPServerPingCallback, DedicatedIPServerPing dedicatedIPServerPing, boolean isInternetAvailable) {
        // Without internet, 5041 is reported as a network error and no ping is sent.
        if (!isInternetAvailable) {
            dedicatedIPServerPingCallback.onNetworkError(new AtomException(5041, Errors.getErrorMessage(5041)));
            return;
        }
        mPingManager.doPingDedicatedServer(dedicatedIPServerPing, new PingContract.DedicatedServerPing() {
            @Override
            public void onPingError(String error) {
                // The ping error text becomes the cause of error 5127.
                dedicatedIPServerPingCallback.onError(new AtomException(5127, Errors.getErrorMessage(5127), new Exception(error)));
            }

            @Override
            public void onSuccess(DedicatedIPServerPing ping) {
                dedicatedIPServerPingCallback.onSuccess(ping);
            }
        });
    }

    // Redials the next queued server, or connects again with the current properties.
    private void redialOrConnect(Context context) {

        // Queued servers take priority over reconnecting. Without a queue, reconnecting needs a
        // PSK. With no PSK, error 5014 wrapping 5204 is reported even when the connection was
        // cancelled.
        if (mServerQueue != null && !mServerQueue.isEmpty()) {
            if (!mIsCancel) {
                enableIks();
                tryRedialing(mContext, new AtomException(5097, Errors.getErrorMessage(5097)), ConnectionDetails.getConnectionDetails());
            }
        } else {
            if (!TextUtils.isEmpty(vpnProperties.getPSK())) {
                if (!mIsCancel) {
                    enableIks();
                    connectVPN(context, this.vpnProperties);
                }
            } else {
                onDialError(new AtomException(5014, Errors.getErrorMessage(5014), new AtomException(5204, Errors.getErrorMessage(5204))), ConnectionDetails.getConnectionDetails(), "Disconnected");
            }
        }
    }

    private void onReconnectInternetChecked(boolean isInternetAvailable) {
        // A cancelled connection records nothing and neither connects nor reports.
        if (!mIsCancel) {
            timeTaken.setTimeTakenToCheckInternet(Common.getTimesDifferenceInDouble(internetCheckTime, Common.getCurrentTime(Calendar.getInstance())));
            if (isInternetAvailable) {
                if (!mIsCancel) {
                    connectVPN(mContext, vpnProperties);
                }
            } else {
                timeTaken.setTimeTakenToCheckInternet(Common.getTimesDifferenceInDouble(internetCheckTime, Common.getCurrentTime(Calendar.getInstance())));
                onDialError(new AtomValidationException(5041, Errors.getErrorMessage(5041), new ConnectException(Errors.getErrorMessage(5041))), ConnectionDetails.getConnectionDetails(), "Disconnected");
            }
        }
    }

    /**
     * The internet-check time is recorded even after a cancel. Without internet nothing further
     * happens here.
     */
    private void onReconnectInternetRechecked(boolean isInternetAvailable) {
        timeTaken.setTimeTakenToCheckInternet(Common.getTimesDifferenceInDouble(internetCheckTime, Common.getCurrentTime(Calendar.getInstance())));
        if (isInternetAvailable) {
            if (!mIsCancel) {
                connectVPN(mContext, vpnProperties);
                return;
            }
            onDialError(new AtomValidationException(5041, Errors.getErrorMessage(5041), new ConnectException(Errors.getErrorMessage(5041))), ConnectionDetails.getConnectionDetails(), "Disconnected");
        }
    }

    // Orders dedicated DNS entries by the priority of their protocol in the VPN properties.
    private int compareByProtocolPriority(MultipleDedicatedDNS first, MultipleDedicatedDNS second) {
        // Sorts ascending by getPriority against the primary, secondary and tertiary protocols.
        // Integer.compare avoids the overflow a subtraction could give.
        return Integer.compare(
                getPriority(first.getProtocol(), getVPNProperties().getProtocol(), getVPNProperties().getSecondaryProtocol(), getVPNProperties().getTertiaryProtocol()),
                getPriority(second.getProtocol(), getVPNProperties().getProtocol(), getVPNProperties().getSecondaryProtocol(), getVPNProperties().getTertiaryProtocol()));
    }

    /**
     * Null-safe for the entry and its protocol, and case-insensitive. It needs the primary
     * protocol in the VPN properties to be non-null.
     */
    private boolean hasPrimaryProtocol(MultipleDedicatedDNS dns) {
        return dns != null && dns.getProtocol() != null
                && dns.getProtocol().equalsIgnoreCase(getVPNProperties().getProtocol().getProtocol());
    }

    /**
     * A cancelled connection records nothing. Without internet, 5041 is reported as a validation
     * error wrapping a ConnectException.
     */
    private void onStartConnectInternetChecked(VPNProperties properties, boolean isInternetAvailable) {
        if (!mIsCancel) {
            timeTaken.setTimeTakenToCheckInternet(Common.getTimesDifferenceInDouble(internetCheckTime, Common.getCurrentTime(Calendar.getInstance())));
            if (isInternetAvailable) {
                connectVPN(mContext, properties);
                return;
            }
            timeTaken.setTimeTakenToCheckInternet(Common.getTimesDifferenceInDouble(internetCheckTime, Common.getCurrentTime(Calendar.getInstance())));
            onDialError(new AtomValidationException(5041, Errors.getErrorMessage(5041), new ConnectException(Errors.getErrorMessage(5041))), ConnectionDetails.getConnectionDetails(), "Disconnected");
        }
    }

    private void onOfflineFixResolved(Context context, Server server, String serverIP) {
        // A null or empty serverIP keeps the stored server IP. The profile is set either way.
        if (!TextUtils.isEmpty(serverIP)) {
            ConnectionDetails.getConnectionDetails().setServerIP(serverIP);
        }
        setServerOnVpnProfile(context, server);
    }

    // Fills the dial placeholders in each queued server's configuration.
    private void mapAndReadyServerQueue() {
        // Each server in the queue is changed in place: "$ServerToDial" becomes the host,
        // "{PortToDial}" the port and "$ProtocolToDial" the protocol. A null host, port or
        // protocol makes String.replace throw, which stops the loop and leaves earlier servers
        // already rewritten. A second run changes nothing once the placeholders are gone.
        try {
            if (mServerQueue != null && !mServerQueue.isEmpty()) {
                for (Server server : mServerQueue) {
                    String configuration = server.getConfiguration();
                    if (configuration != null) {
                        server.setConfiguration(configuration.replace("$ServerToDial", server.getHost())
                                .replace("{PortToDial}", server.getPortNumber())
                                .replace("$ProtocolToDial", server.getProtocol()));
                    }
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * mCityList is rebuilt only when both the data center and city inventories are non-empty.
     * Otherwise it keeps its previous value.
     */
    private void mapDataCentersToCities() {
        if (mInventoryDataCenterList != null && !mInventoryDataCenterList.isEmpty()) {
            if (mCityInventoryList != null && !mCityInventoryList.isEmpty()) {
                mCityList = offlineInventoryProvider.getCityFromInventoryCities(mCityInventoryList);
            }
        }
    }

    /**
     * mCountryList is rebuilt only when both the data center and country inventories are
     * non-empty. Otherwise it keeps its previous value.
     */
    private void mapDataCentersToCountries() {
        if (mInventoryDataCenterList != null && !mInventoryDataCenterList.isEmpty()) {
            if (mCountryInventoryList != null && !mCountryInventoryList.isEmpty()) {
                mCountryList = offlineInventoryProvider.getCountriesFromInventoryCountries(mCountryInventoryList);
            }
        }
    }
}
