package com.lorrovia.sdk.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreFile;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;

import br.com.galdevia.androidlinq.Linq;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.DataCenter;
import com.lorrovia.core.models.FilterLocation;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.core.models.UserType;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.Preconditions;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.delegete.AtomCallback;
import com.lorrovia.sdk.android.delegete.StatusListenerRegistry;
import com.lorrovia.sdk.android.di.AtomController;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetAvailabilityChecker;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.shield.AtomShieldManager;
import com.lorrovia.sdk.android.shield.delegate.AtomShieldListener;
import com.lorrovia.sdk.android.state.PauseVPNServiceState;
import com.lorrovia.sdk.android.utb.PingsStats;
import com.lorrovia.sdk.android.utb.UtbListener;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardGlobalController;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.wireguard.crypto.KeyPair;
import de.blinkt.openvpn.VpnPermission;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

/**
 * Receives state changes from IKEv2, internet connectivity and WireGuard, and fans VPN state out
 * to the static listener lists below.
 */
public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {
    public static String PROFILE_NAME = "Atom";
    public static final int REQUEST_VPN_PERMISSION = 1001;
    public static final int RESULT_VPN_PERMISSION_APPROVED = 1002;
    public static final int RESULT_VPN_PERMISSION_CANCELED = 1003;
    private static final String SECRET_KEY = "secretKey";
    private static Application appInstance = null;
    private static AtomConfiguration mAtomConfiguration = null;
    static String atomState = null;
    private static EventListener eventListener;
    public static boolean isSDKPermissionGranted;
    private static AtomManager sInstance;
    private static boolean isConnectEventSent = false;
    /**
     * The file supplier reads appInstance when DataStore calls it, not when this field is set up,
     * so appInstance must be assigned before the store first reads or writes, or the settings file
     * is resolved against a null context.
     */
    public static DataStore<Preferences> preferencesDataStore = PreferenceDataStoreFactory.INSTANCE.create(() -> PreferenceDataStoreFile.preferencesDataStoreFile(appInstance, "settings"));
    private AtomController atomController;
    AtomRepository atomRepository;
    AtomShieldManager atomShieldManager;
    AtomVPNRepository atomVPNRepository;
    private VPNProperties cocVpnProperties;
    private String getServerRequestTime;
    private CountDownTimer iKEVConnectionTimer;
    private String internetCheckTime;
    private boolean isConnectingCalled;
    private boolean isIKEVDisconnectAndStopRetryCalled;
    private boolean isLastConnectionWasUTB;
    private boolean isPingOptimizationSuccessful;
    private String lastEncryptedMPKey;
    private String lastSuccessfulPingTime;
    List<InventoryAcknowledgementServer> mAcknowledgementServerInventoryList;
    List<InventoryChannel> mChannelInventoryList;
    List<Channel> mChannelList;
    List<InventoryCity> mCityInventoryList;
    List<com.lorrovia.core.models.City> mCityList;
    private long mConnectedNotificationTime;
    private Server mConnectedServer;
    public Context mContext;
    private List<com.lorrovia.core.models.Country> mCountriesForSmartDialingList;
    List<InventoryCountry> mCountryInventoryList;
    List<com.lorrovia.core.models.Country> mCountryList;
    List<DataCenter> mDataCenterList;
    private VpnProfileDataSource mDataSource;
    private VpnProfile mIkev2Profile;
    private VpnStateService mIkevStateService;
    List<InventoryDataCenter> mInventoryDataCenterList;
    private boolean mIsCancel;
    private String mLastConnectedTime;
    private String mLastDialedHost;
    private String mLastDialedHostMethod;
    private String mLastDialedHostServerType;
    private Protocol mLastDialedProtocol;
    private IOpenVPNServiceInternal mOVpnService;
    List<InventoryOvpnConfiguration> mOvpnConfigurationList;
    private PingManager mPingManager;
    List<InventoryProtocol> mProtocolInventoryList;
    List<Protocol> mProtocolList;
    Queue<Server> mServerQueue;
    List<InventorySmartConnect> mSmartConnectInventoryList;
    private UtbListener mUtbListener;
    List<String> mpEventsList;
    MultipleDedicatedDNSRequest multipleDedicatedDNSBody;
    private de.blinkt.openvpn.VpnProfile ovpnProfile;
    private int resellerId;
    private Protocol secondaryProtocol;
    SessionTrafficTracker sessionTrafficTracker;
    private IP2LocationResponse sourceCountry;
    private Protocol tertiaryProtocol;
    private String uUID;
    private VPNCredentials vpnCredentials;
    public VPNProperties vpnProperties;
    public String vpnState;
    private Intent vpnStateServiceIntent;
    private String vpnType;
    KeyPair wireGuardKeyPair;
    KeyPair wireGuardKeyPairForDedicatedVPS;
    public WireGuardVPNConfiguration wireGuardVPNConfiguration;
    final String LOCAL_DATA_FILENAME;
    final String REMOTE_CONFIG_FILENAME;
    private String lastSessionId;
    private long lastTimeInMs;
    private String initiatingCOCTime;
    private final VpnType mVpnType;
    private String connectedTime;
    private int updScannedPort;
    private String isMultiPortEnabledFromProtocol;
    private final HashMap<String, VPNCredentials> credentialsHashMap;
    private boolean isUserGenerationNeeded;
    public WireguardGlobalController wireguardGlobalController;
    private int lastNetWatchState;
    boolean isPortScanFailed;
    int numOfRunningActivities;
    boolean isResellerValidatedOnLaunch;
    boolean isWGDisconnectedManually;
    private boolean isPausingVPN;
    private boolean isResumingVPN;
    private PauseVPNTimer pauseTimer;
    private ArrayList<String> customDomains;
    private final ServiceConnection mConnection;
    private final ServiceConnection mIkevServiceConnection;
    private final StatusListenerRegistry statusListenerRegistry;
    private final AtomCallback<PauseVPNServiceState> mPauseVPNServiceCallback;
    private final BroadcastReceiver mCancelPermissionDialog;
    private final UtbListener utbListener;
    protected TimeTaken timeTaken;
    OfflineInventoryProvider offlineInventoryProvider;
    InternetAvailabilityChecker mInternetAvailabilityChecker;
    private PolicyJsonResponse policyJson;
    private ApiUrls mApiUrls;
    private String mSecretKey;
    private static final String TAG = "AtomManager";
    private static final List<VPNStateListener> mVpnStateListeners = Collections.synchronizedList(new ArrayList());
    private static final List<AtomShieldListener> mAtomShieldListeners = Collections.synchronizedList(new ArrayList());
    private static final List<String> mVpnStateListenerObjectNames = new ArrayList();
    private static final List<ConnectedLocationListener> mConnectedLocationListener = new ArrayList();
    private static final List<String> mConnectedLocationListenerObjectNames = new ArrayList();

    AtomManager() {
        this.LOCAL_DATA_FILENAME = "localdata.json";
        this.REMOTE_CONFIG_FILENAME = "remoteconfig.json";
        this.lastSessionId = "";
        this.lastTimeInMs = 0L;
        this.initiatingCOCTime = "";
        // IKEv2 profiles built by this instance always use EAP authentication.
        final VpnType vpnType = VpnType.IKEV2_EAP;
        this.mVpnType = vpnType;
        this.connectedTime = "";
        this.updScannedPort = 53;
        this.isMultiPortEnabledFromProtocol = "0";
        this.credentialsHashMap = new HashMap<>();
        this.isUserGenerationNeeded = false;
        this.wireguardGlobalController = null;
        this.lastNetWatchState = -1;
        this.isPortScanFailed = false;
        this.numOfRunningActivities = 0;
        this.isResellerValidatedOnLaunch = false;
        this.isWGDisconnectedManually = false;
        this.isPausingVPN = false;
        this.isResumingVPN = false;
        this.pauseTimer = PauseVPNTimer.MANUAL;
        this.customDomains = new ArrayList<>();
        this.mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                AtomManager.assignOVpnService(AtomManager.this, IOpenVPNServiceInternal.Stub.asInterface(iBinder));
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // The OpenVPN service reference goes back to null on disconnect, so every use of
                // it must allow for null.
                AtomManager.assignOVpnService(AtomManager.this, null);
            }
        };
        this.mIkevServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                try {
                    // The cast only works when the binder is the service's LocalBinder. Any
                    // failure is printed and swallowed, which leaves the IKEv2 state service
                    // unset.
                    AtomManager.this.onIkevServiceCreated(((VpnStateService.LocalBinder) iBinder).getService());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Common.printTestLog("mIkevServiceConnection onServiceDisconnected");
                // Clearing the reference here means getConnectedIp sees no STRONG_SWAN state
                // service and returns an empty string.
                AtomManager.assignIkevStateService(AtomManager.this, null);
            }
        };
        this.statusListenerRegistry = statusListenerState -> onStatusListenerStateChanged(statusListenerState);
        this.mPauseVPNServiceCallback = pauseVPNServiceState -> onPauseVPNServiceStateChanged(pauseVPNServiceState);
        this.mCancelPermissionDialog = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A cancelled permission dialog is reported to callers as a disconnect.
                AtomManager.invokeOnDisconnected(AtomManager.this, true);
            }
        };
        this.utbListener = new UtbListener() {
            @Override
            public void onPingStats(PingsStats pingsStats, ConnectionDetails connectionDetails) {
                // The app's own UTB listener is told first. Telemetry is posted only when an
                // instance exists, VPN properties are set, UTB telemetry is enabled and analytics
                // is enabled.
                UtbListener utbListener = AtomManager.accessUtbListener(AtomManager.this);
                if (utbListener != null) {
                    utbListener.onPingStats(pingsStats, connectionDetails);
                }
                AtomManager atomManagerGetInstance = AtomManager.getInstance();
                if (atomManagerGetInstance != null && atomManagerGetInstance.getVPNProperties() != null && atomManagerGetInstance.getVPNProperties().isUTBTelemetryEnabled()) {
                    try {
                        if (AtomManager.getAtomConfiguration2().isAnalyticsEnabled()) {
                            UtilsKt.logD("posting mixpanel......" + pingsStats, "" + AtomManager.getCurrentInstance().getClass().getName());
                            MPAnalyticsManager.trackPingStatsEvent(pingsStats, connectionDetails);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onUnableToAccessInternet(AtomException atomException, PingsStats pingsStats, ConnectionDetails connectionDetails) {
                UtbListener utbListener = AtomManager.accessUtbListener(AtomManager.this);
                if (utbListener != null) {
                    utbListener.onUnableToAccessInternet(atomException, pingsStats, connectionDetails);
                }
                AtomManager atomManagerGetInstance = AtomManager.getInstance();
                if (atomManagerGetInstance != null && atomManagerGetInstance.getVPNProperties() != null && atomManagerGetInstance.getVPNProperties().isUTBTelemetryEnabled()) {
                    try {
                        if (AtomManager.getAtomConfiguration2().isAnalyticsEnabled()) {
                            UtilsKt.logD("onUnableToAccessInternet, packetLossDetails: " + pingsStats, "" + AtomManager.getCurrentInstance().getClass().getName());
                            MPAnalyticsManager.trackVpnUnableToBrowseEvent(atomException, connectionDetails, AtomManager.this.timeTaken, AtomManager.this.getVPNProperties(), pingsStats);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    // Builds the OpenVPN profile from the bundled config and stores it.
    private void configureProfile(Context context) throws Exception {
        InputStream stringFromAssetsFile = null;
        InputStreamReader inputStreamReader = null;
        try {
            // When the asset is missing the parser stays empty, but a profile is still converted,
            // named and saved.
            stringFromAssetsFile = Common.getStringFromAssetsFile(context, "profile.conf");
            ConfigParser configParser = new ConfigParser();
            if (stringFromAssetsFile != null) {
                inputStreamReader = new InputStreamReader(stringFromAssetsFile);
                configParser.parseConfig(inputStreamReader);
            }
            this.ovpnProfile = configParser.convertProfile();
            this.ovpnProfile.mName = PROFILE_NAME;
            ProfileManager vpnProfileManger = getVpnProfileManger(context);
            // Runs before the profile is added and saved, so the stored profile includes the
            // local-LAN setting.
            applyByPassLocalLANOnOVPN();
            vpnProfileManger.addProfile(this.ovpnProfile);
            ProfileManager.saveProfile(context, this.ovpnProfile);
            vpnProfileManger.saveProfileList(context);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stringFromAssetsFile != null) {
                stringFromAssetsFile.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        }
    }

    /**
     * Returns the city closest to the caller's location that offers the requested protocol, or
     * null when none qualifies. Freemium users only ever get freemium cities.
     */
    private com.lorrovia.core.models.City getClosestCity(final IP2LocationResponse iP2LocationResponse, final com.lorrovia.core.models.Country country, final String str) {
        Location location = new Location(iP2LocationResponse.getCountry());
        // Double.parseDouble throws on a null or non-numeric latitude or longitude, so the
        // location response must carry both.
        location.setLatitude(Double.parseDouble(iP2LocationResponse.getLatitude()));
        location.setLongitude(Double.parseDouble(iP2LocationResponse.getLongitude()));
        List<com.lorrovia.core.models.City> list = new ArrayList<>();
        if (mAtomConfiguration.getSDKUserType() == UserType.FREEMIUM) {
            // A country with no city list falls back to the cached mCityList filtered by ISO code,
            // case-insensitively.
            if (country.getCities().isEmpty()) {
                list = Linq.b(this.mCityList).f(city -> city.getCountry().equalsIgnoreCase(country.getIsoCode()) && city.isFreemium()).toList();
            } else {
                list = country.getCities();
            }
        } else if (country.getCities().isEmpty()) {
            list = Linq.b(this.mCityList).f(city -> city.getCountry().equalsIgnoreCase(country.getIsoCode())).toList();
        } else {
            list = country.getCities();
        }
        float f = Float.MAX_VALUE;
        com.lorrovia.core.models.City city = null;
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                com.lorrovia.core.models.City city2 = list.get(i);
                if (city2 != null) {
                    Location location2 = new Location(city2.getName());
                    location2.setLatitude(city2.getLatitude());
                    location2.setLongitude(city2.getLongitude());
                    float fDistanceTo = location.distanceTo(location2);
                    // The freemium test is repeated because a country's own city list can hold
                    // non-freemium cities.
                    if (mAtomConfiguration.getSDKUserType() == UserType.FREEMIUM) {
                        // The strict less-than keeps the earlier entry on a tie, so list order
                        // decides between cities at equal distance.
                        if (city2.isFreemium() && fDistanceTo < f && Common.hasProtocols(city2.getProtocols(), str)) {
                            city = city2;
                            f = fDistanceTo;
                        }
                    } else if (fDistanceTo < f && Common.hasProtocols(city2.getProtocols(), str)) {
                        city = city2;
                        f = fDistanceTo;
                    }
                }
            }
        }
        return city;
    }

    /**
     * Same rule as getClosestCity at country level. Virtual countries are never chosen, and a null
     * or empty country list yields null.
     */
    private com.lorrovia.core.models.Country getClosestCountry(IP2LocationResponse iP2LocationResponse, String str) {
        Location location = new Location(iP2LocationResponse.getIso2());
        location.setLatitude(Double.parseDouble(iP2LocationResponse.getLatitude()));
        location.setLongitude(Double.parseDouble(iP2LocationResponse.getLongitude()));
        float f = Float.MAX_VALUE;
        com.lorrovia.core.models.Country country = null;
        List<com.lorrovia.core.models.Country> list = this.mCountryList;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < this.mCountryList.size(); i++) {
                com.lorrovia.core.models.Country country2 = this.mCountryList.get(i);
                if (country2 != null && !country2.isVirtual()) {
                    Location location2 = new Location(country2.getIsoCode());
                    location2.setLatitude(country2.getLatitude());
                    location2.setLongitude(country2.getLongitude());
                    float fDistanceTo = location.distanceTo(location2);
                    if (mAtomConfiguration.getSDKUserType() == UserType.FREEMIUM) {
                        if (country2.isFreemium() && fDistanceTo < f && Common.hasProtocols(country2.getProtocols(), str)) {
                            country = country2;
                            f = fDistanceTo;
                        }
                    } else if (fDistanceTo < f && Common.hasProtocols(country2.getProtocols(), str)) {
                        country = country2;
                        f = fDistanceTo;
                    }
                }
            }
        }
        return country;
    }

    @Deprecated
    public static synchronized AtomManager initialize(Application application, String str) throws AtomException {
        // An empty secret key fails with error code 5001 before any configuration is built. Every
        // other setting takes the builder's defaults.
        Preconditions.Conditions.checkNotEmpty(str, SECRET_KEY, 5001);
        return new AtomManager(application, new AtomConfiguration.Builder(str).build(), null);
    }

    private void onDialError(AtomException e, ConnectionDetails connectionDetails, String str) {
        List<VPNStateListener> list = mVpnStateListeners;
        // Iterating a Collections.synchronizedList needs a lock on the list itself; without this
        // block a listener added or removed during the loop can throw
        // ConcurrentModificationException. vpnState is also set under the same lock, so it changes
        // even when no listener is registered.
        synchronized (list) {
            this.vpnState = str;
            for (VPNStateListener vPNStateListener : list) {
                // Both analytics events are sent inside the loop, once per registered listener;
                // with no listeners none are sent. Retryable errors add an API-error event, and
                // every non-validation error adds an unable-to-connect event.
                if (e.isRetryable()) {
                    ConnectionDetails connectionDetails2 = ConnectionDetails.getConnectionDetails();
                    eventListener.onAnalyticsEvent("AnalyticsApiErrorEvent", e, connectionDetails2);
                }
                if (!(e instanceof AtomValidationException)) {
                    eventListener.onAnalyticsEvent("AnalyticsUnableToConnectEvent", e, ConnectionDetails.getConnectionDetails());
                }
                vPNStateListener.onDialError(e, connectionDetails);
            }
        }
        // Runs after the lock is released and after all listeners have been told, whatever the
        // listener count.
        AutomationLogs.INSTANCE.printDialError(e.getErrorMessage(), e.getCode());
    }

    public void getChannels(CollectionCallback<Channel> collectionCallback, DialingType dialingType) {
        // Only VPN dialing is served; for any other type the callback is never invoked.
        if (dialingType == DialingType.VPN) {
            getChannels(collectionCallback);
        }
    }

    @Deprecated
    public String getConnectedIp() {
        String vpnType = this.vpnType;
        if (vpnType == null) {
            return "";
        }
        if (vpnType.equals("STRONG_SWAN")) {
            VpnStateService ikevStateService = this.mIkevStateService;
            if (ikevStateService != null && ikevStateService.getState() == VpnStateService.State.CONNECTED) {
                return parsedIpFromLogIKev();
            }
        } else if (this.vpnType.equals("OPEN_VPN")) {
            String lastCleanLogMessage = VpnStatus.getLastCleanLogMessage(this.mContext);
            // The address is read from the last log line as the second comma-separated field after
            // the first colon, so "A:B,C" returns "C". With only one field after the colon it
            // falls back to the device address. With no colon it returns an empty string.
            if (lastCleanLogMessage != null && !TextUtils.isEmpty(lastCleanLogMessage)) {
                // The address is the second comma-separated value after the first ':'
                String[] messageParts = lastCleanLogMessage.split(":");
                if (messageParts.length > 1) {
                    String[] values = messageParts[1].split(",");
                    if (values.length > 1) {
                        return values[1];
                    }
                    return Common.getIPAddress(true);
                }
            }
        }
        return "";
    }

    public void getCountries(CollectionCallback<com.lorrovia.core.models.Country> collectionCallback) {
        // When the countries are not cached and there is no repository, loading is retried once
        // after 2000 ms on the main looper. If posting fails, the callback is never invoked.
        if (this.mCountryList == null) {
            if (this.atomRepository != null) {
                getRemoteCountries(collectionCallback);
                return;
            }
            try {
                new Handler(Looper.getMainLooper()).postDelayed(() -> loadCountriesDelayed(collectionCallback), 2000L);
                return;
            } catch (Exception unused) {
                return;
            }
        }
        // The caller gets a copy, so changes to it do not reach the cached list.
        collectionCallback.onSuccess(new ArrayList(this.mCountryList));
    }

    public void getRecommendedLocation(Callback<com.lorrovia.core.models.Location> callback) {
        // A filter with every field null places no restriction on the recommendation.
        getRecommendedLocation(new FilterLocation(null, null, null), callback);
    }

    public void getVPNServicePermission(Activity activity) {
        Intent intent = new Intent(activity, (Class<?>) VpnPermission.class);
        // 1001 equals REQUEST_VPN_PERMISSION, so the result must be matched against that code in
        // the activity's onActivityResult.
        activity.startActivityForResult(intent, 1001);
    }

    public void reconnect(Context context, DialingType dialingType) {
        // The dialing type is ignored; every type reconnects the same way.
        reconnect(context);
    }
}
