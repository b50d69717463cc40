package com.lorrovia.sdk.android;


import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.location.Location;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreFile;
import androidx.datastore.preferences.core.PreferenceDataStoreFactory;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.galdevia.androidlinq.Linq;
import com.google.gson.internal.LinkedTreeMap;
import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.core.models.AccessToken;
import com.lorrovia.core.models.AtomConfiguration;
import com.lorrovia.core.models.Channel;
import com.lorrovia.core.models.DataCenter;
import com.lorrovia.core.models.DedicatedDNS;
import com.lorrovia.core.models.DedicatedVPS;
import com.lorrovia.core.models.Feature;
import com.lorrovia.core.models.FilterLocation;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.core.models.SmartConnectTag;
import com.lorrovia.core.models.UserType;
import com.lorrovia.netguard.IKSManager;
import com.lorrovia.sdk.android.common.AndroidUtils;
import com.lorrovia.sdk.android.common.AndroidUtilsKt;
import com.lorrovia.sdk.android.common.AtomPreferences;
import com.lorrovia.sdk.android.common.AtomValidations;
import com.lorrovia.sdk.android.common.AtomWorker;
import com.lorrovia.sdk.android.common.AutomationLogs;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.common.NotificationHelper;
import com.lorrovia.sdk.android.common.Preconditions;
import com.lorrovia.sdk.android.common.SessionTrafficTracker;
import com.lorrovia.sdk.android.common.TrafficUpdate;
import com.lorrovia.sdk.android.common.Utils;
import com.lorrovia.sdk.android.common.UtilsKt;
import com.lorrovia.sdk.android.connection.speedTest.SpeedTestStrategy;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.ErrorMask;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.mixpanel.MPBody;
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS;
import com.lorrovia.sdk.android.data.model.ping.DedicatedIPServerPing;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.model.speedtest.SpeedTestBody;
import com.lorrovia.sdk.android.data.model.user.VpnUserModel;
import com.lorrovia.sdk.android.data.model.verifyhost.Configuration;
import com.lorrovia.sdk.android.data.model.verifyhost.VerifyHost;
import com.lorrovia.sdk.android.data.remote.AtomRepository;
import com.lorrovia.sdk.android.data.remote.AtomVPNRepository;
import com.lorrovia.sdk.android.delegete.AtomCallback;
import com.lorrovia.sdk.android.delegete.StatusListenerRegistry;
import com.lorrovia.sdk.android.di.AtomController;
import com.lorrovia.sdk.android.ikev.IkevTrafficSource;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetAvailabilityChecker;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.multiport.portmanager.PortManager;
import com.lorrovia.sdk.android.multiport.portmanager.PortSearchInterface;
import com.lorrovia.sdk.android.security.ACH;
import com.lorrovia.sdk.android.security.SKs;
import com.lorrovia.sdk.android.shield.AtomShieldManager;
import com.lorrovia.sdk.android.shield.delegate.AtomShieldListener;
import com.lorrovia.sdk.android.shield.model.AtomShieldConfigs;
import com.lorrovia.sdk.android.shield.model.AtomShieldData;
import com.lorrovia.sdk.android.shield.model.AtomShieldMPStats;
import com.lorrovia.sdk.android.shield.states.AtomShieldFeature;
import com.lorrovia.sdk.android.shield.states.AtomShieldStatus;
import com.lorrovia.sdk.android.state.PauseVPNServiceState;
import com.lorrovia.sdk.android.state.StatusListenerState;
import com.lorrovia.sdk.android.utb.PingsStats;
import com.lorrovia.sdk.android.utb.UtbListener;
import com.lorrovia.sdk.android.utb.UtbManager;
import com.lorrovia.sdk.android.wireguard.WireGuardTrafficSource;
import com.lorrovia.sdk.android.wireguard.WireGuardVPNConfiguration;
import com.lorrovia.sdk.android.wireguard.WireguardGlobalController;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.silencedut.taskscheduler.Task;
import com.silencedut.taskscheduler.TaskScheduler;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.crypto.KeyPair;
import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.LaunchVPNService;
import de.blinkt.openvpn.VpnPermission;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.StatusListener;
import de.blinkt.openvpn.core.VpnStatus;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.ConnectException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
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

    /**
     * VPN connection type. eg. Open Vpn, Strong Swan, WireGuard etc.
     *
     * @ExcludeFromJacocoGeneratedReport
     */

    @Retention(RetentionPolicy.SOURCE)
    @interface VPNType {
        /**
         * Source-retained, so these constants exist only at compile time and the annotation is not
         * present at runtime.
         */
        String OPEN_VPN = "OPEN_VPN";
        String STRONG_SWAN = "STRONG_SWAN";
        String WIRE_GUARD = "WIRE_GUARD";
    }

    /**
     * VPN Status.
     *
     * @ExcludeFromJacocoGeneratedReport
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VPNStatus {
        /**
         * Status strings are compared case-insensitively where read, as in the connectivity
         * handler.
         */
        String CONNECTED = "CONNECTED";
        String DISCONNECTED = "DISCONNECTED";
        String CONNECTING = "CONNECTING";
        String DISCONNECTING = "DISCONNECTING";
        String PAUSED = "PAUSED";
        String PAUSING = "PAUSING";

    }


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
                AtomManager.this.mOVpnService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // The OpenVPN service reference goes back to null on disconnect, so every use of
                // it must allow for null.
                AtomManager.this.mOVpnService = null;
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
                AtomManager.this.mIkevStateService = null;
            }
        };
        this.statusListenerRegistry = statusListenerState -> onStatusListenerState(statusListenerState);
        this.mPauseVPNServiceCallback = pauseVPNServiceState -> onPauseVPNServiceState(pauseVPNServiceState);
        this.mCancelPermissionDialog = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A cancelled permission dialog is reported to callers as a disconnect.
                AtomManager.this.onDisconnected(true);
            }
        };
        this.utbListener = new UtbListener() {
            @Override
            public void onPingStats(PingsStats pingsStats, ConnectionDetails connectionDetails) {
                // The app's own UTB listener is told first. Telemetry is posted only when an
                // instance exists, VPN properties are set, UTB telemetry is enabled and analytics
                // is enabled.
                UtbListener utbListener = AtomManager.this.mUtbListener;
                if (utbListener != null) {
                    utbListener.onPingStats(pingsStats, connectionDetails);
                }
                AtomManager atomManagerGetInstance = AtomManager.getInstance();
                if (atomManagerGetInstance != null && atomManagerGetInstance.getVPNProperties() != null && atomManagerGetInstance.getVPNProperties().isUTBTelemetryEnabled()) {
                    try {
                        if (mAtomConfiguration.isAnalyticsEnabled()) {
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
                UtbListener utbListener = AtomManager.this.mUtbListener;
                if (utbListener != null) {
                    utbListener.onUnableToAccessInternet(atomException, pingsStats, connectionDetails);
                }
                AtomManager atomManagerGetInstance = AtomManager.getInstance();
                if (atomManagerGetInstance != null && atomManagerGetInstance.getVPNProperties() != null && atomManagerGetInstance.getVPNProperties().isUTBTelemetryEnabled()) {
                    try {
                        if (mAtomConfiguration.isAnalyticsEnabled()) {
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
                list = Linq.from(this.mCityList).where(city -> city.getCountry().equalsIgnoreCase(country.getIsoCode()) && city.isFreemium()).toList();
            } else {
                list = country.getCities();
            }
        } else if (country.getCities().isEmpty()) {
            list = Linq.from(this.mCityList).where(city -> city.getCountry().equalsIgnoreCase(country.getIsoCode())).toList();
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
                new Handler(Looper.getMainLooper()).postDelayed(() -> fetchCountries(collectionCallback), 2000L);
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


    /**
     * Dials again with the stored properties or profile. Fails with 5161 while a disconnect is in
     * progress and with 5043 when a tunnel is already up.
     */
    public void reconnect(Context context) {
        if (isVPNDisconnecting(context)) {
            onDialError(new AtomException(5161, Errors.getErrorMessage(5161),
                    new IllegalStateException(Errors.getErrorMessage(5161))), ConnectionDetails.getConnectionDetails(),
                    "Disconnecting");
            return;
        }
        ConnectionDetails.getConnectionDetails().setAlwaysOnVPNTriggered(false);
        Common.saveData(context, "start_time", Common.getCurrentTime(Calendar.getInstance()));
        Common.saveBoolean(mContext, "isReconnectingCalled", false);
        // A UTB tunnel that is still up is torn down first, and the dial resumes from the delayed
        // callback.
        if (getConnectionDetails().isLastConnectionWasUTB() && isVPNAlreadyConnected(context)) {
            isLastConnectionWasUTB = true;
            disconnectVPN(mContext);
            // give the current tunnel time to go down before dialing again
            new Handler(Looper.getMainLooper()).postDelayed(() -> redialOrConnect(context), 5000);
            return;
        }
        if (!isVPNAlreadyConnected(context)) {
            // The cancel flag is cleared here, so only a cancel recorded after this point stops
            // the dial.
            mIsCancel = false;
            if (getCurrentVPNType().equalsIgnoreCase("STRONG_SWAN") && vpnProperties != null) {
                try {
                    if (validate()) {
                        VPNProperties properties = vpnProperties;
                        if (properties.doCheckInternetConnectivity) {
                            if (!mIsCancel) {
                                onStateChange("Waiting for usable network");
                                internetCheckTime = Common.getCurrentTime(Calendar.getInstance());
                                // The dial continues in the callback after the connectivity check,
                                // which is given 4000 ms, so this method returns immediately.
                                Common.internetConnectivityAvailable(mContext, 4000, getInstance().mApiUrls,
                                        getInstance().getVPNProperties(),
                                        isAvailable -> onReconnectInternetChecked(isAvailable));
                                return;
                            }
                        } else if (!mIsCancel) {
                            connectVPN(mContext, properties);
                            return;
                        }
                    }
                } catch (AtomValidationException e) {
                    onDialError(e, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }
            } else if (getCurrentVPNType().equalsIgnoreCase("OPEN_VPN") && vpnProperties != null) {
                try {
                    if (validate()) {
                        // Without a PSK the last connected profile is reused when it has a server
                        // name. If validation fails, or neither a PSK nor a server name exists,
                        // the method returns without a dial or an error.
                        if (!TextUtils.isEmpty(vpnProperties.getPSK())) {
                            VPNProperties properties = vpnProperties;
                            if (properties.doCheckInternetConnectivity) {
                                if (!mIsCancel) {
                                    onStateChange("Waiting for usable network");
                                    internetCheckTime = Common.getCurrentTime(Calendar.getInstance());
                                    Common.internetConnectivityAvailable(mContext, 4000, getInstance().mApiUrls,
                                            getInstance().getVPNProperties(),
                                            isAvailable -> onReconnectInternetRechecked(isAvailable));
                                    return;
                                }
                            } else if (!mIsCancel) {
                                connectVPN(mContext, properties);
                                return;
                            }
                        } else if (!TextUtils.isEmpty(ovpnProfile.mServerName)) {
                            if (!mIsCancel) {
                                reconnectVPNFromLastConnectedProfile(mContext);
                                return;
                            }
                            // Reached only when a cancel was recorded; reported as 5062.
                            onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062),
                                    new NullPointerException()), ConnectionDetails.getConnectionDetails(), "Disconnected");
                            return;
                        }
                    }
                } catch (AtomValidationException e) {
                    onDialError(e, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }
            } else {
                // Any other VPN type, or a missing vpnProperties, needs a last connected profile
                // for the configured interface name.
                if (ProfileManager.getLastConnectedProfile(context, atomConfig.getVpnInterfaceName()) == null) {
                    onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062),
                            new NullPointerException()), ConnectionDetails.getConnectionDetails(), "Disconnected");
                    return;
                }
                // Missing credentials are reported as 5062 with 5210 as the cause.
                if (ovpnProfile != null
                        && (TextUtils.isEmpty(ovpnProfile.mUsername) || TextUtils.isEmpty(ovpnProfile.mPassword))) {
                    onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062),
                            new AtomValidationException(5210, Errors.getErrorMessage(5210), null)),
                            ConnectionDetails.getConnectionDetails(), "Disconnected");
                    return;
                }
                internetCheckTime = Common.getCurrentTime(Calendar.getInstance());
                if (!mIsCancel) {
                    reconnectVPN(mContext);
                }
            }
            return;
        }
        onDialError(new AtomValidationException(5043, Errors.getErrorMessage(5043),
                new IllegalStateException(Errors.getErrorMessage(5043))), ConnectionDetails.getConnectionDetails(),
                "Disconnected");
    }

    /**
     * Once sInstance is set, later calls hand it to the callback and ignore the new secret key.
     * Unlike the overload taking an AtomConfiguration, this one does not call
     * UtbManager.initialize().
     */
    public static synchronized void initialize(Application application, String secretKey, InitializeCallback callback)
            throws AtomValidationException {
        Preconditions.Conditions conditions = Preconditions.Conditions;
        conditions.checkNotNull(application, "application", 5073);
        conditions.checkNotEmpty(secretKey, "secretKey", 5001);
        AtomManager instance = sInstance;
        if (instance != null) {
            if (callback != null) {
                callback.onInitialized(instance);
            }
            return;
        }
        new AtomManager(application, new AtomConfiguration.Builder(secretKey).build(), callback);
    }

    /**
     * Cached channels are handed out as a copy, so callers cannot change the cache. Without a
     * repository the call is retried after 2000 ms and the callback waits until then.
     */
    public void getChannels(CollectionCallback<Channel> callback) {
        if (mChannelList == null) {
            if (atomRepository != null) {
                getRemoteChannels(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> fetchChannels(callback), 2000L);
                } catch (Exception ignored) {
                }
            }
            return;
        }
        callback.onSuccess(new ArrayList<>(mChannelList));
    }

    public void getRecommendedLocation(FilterLocation filters, Callback<com.lorrovia.core.models.Location> callback) {
        // Without a repository the callback is never invoked.
        if (atomRepository == null) {
            return;
        }
        // A location is recommended only while the VPN status is DISCONNECTED; otherwise the
        // callback gets 5113.
        if (!getCurrentVpnStatus(mContext).equalsIgnoreCase("DISCONNECTED")) {
            callback.onError(new AtomValidationException(5113, Errors.getErrorMessage(5113),
                    new IllegalStateException(Errors.getErrorMessage(5113))));
            return;
        }
        atomRepository.getLocationFromIP(mApiUrls.getIpmanagement_ip2location(), mApiUrls.getAuthAccessToken(),
                getDecAtomSecretKey(), new Callback<IP2LocationResponse>() {
            @Override
            public void onSuccess(IP2LocationResponse response) {
                // Saved before any check, so a null response is passed on as well.
                AtomManager.this.updateUserSourceCountry(response);
                com.lorrovia.core.models.Location location;
                // A missing response or country list gives the default location for the user type.
                if (response != null && AtomManager.this.mCountryList != null) {
                    if (AtomManager.this.mCityList == null) {
                        AtomManager.this.mCityList = new ArrayList<>();
                    }
                    location = new com.lorrovia.core.models.Location();
                    // Empty coordinates cannot be used for distance, so the default location is
                    // returned. This fallback is reported with true, unlike the fallbacks for a
                    // missing country or city.
                    if (response.getLatitude().isEmpty() || response.getLongitude().isEmpty()) {
                        com.lorrovia.core.models.Location fallbackLocation;
                        if (mAtomConfiguration.getSDKUserType() == UserType.FREEMIUM) {
                            fallbackLocation = defaultRecommendedLocationForFreemium(AtomManager.this);
                        } else {
                            fallbackLocation = AtomManager.this.getDefaultRecommendedLocation();
                        }
                        callback.onSuccess(fallbackLocation);
                        AtomManager.this.sendRecommendedLocationEvent(response, fallbackLocation, true);
                        return;
                    }
                    UserType sdkUserType = mAtomConfiguration.getSDKUserType();
                    UserType freemium = UserType.FREEMIUM;
                    com.lorrovia.core.models.Country country;
                    // Freemium users may only get countries and cities marked as freemium when a
                    // filter names them.
                    if (sdkUserType == freemium) {
                        if (filters.getCountry() != null) {
                            country = (com.lorrovia.core.models.Country) Linq.from(AtomManager.this.mCountryList)
                                    .where(countryItem -> countryItem.getCountry()
                                    .equalsIgnoreCase(filters.getCountry().getIsoCode()) && countryItem.isFreemium()).firstOrNull();
                        } else {
                            country = AtomManager.this.getClosestCountry(response, filters.getProtocol());
                        }
                    } else if (filters.getCountry() != null) {
                        country = (com.lorrovia.core.models.Country) Linq.from(AtomManager.this.mCountryList)
                                .where(countryItem -> countryItem.getCountry()
                                .equalsIgnoreCase(filters.getCountry().getIsoCode())).firstOrNull();
                    } else {
                        country = AtomManager.this.getClosestCountry(response, filters.getProtocol());
                    }
                    if (country == null) {
                        com.lorrovia.core.models.Location fallbackLocation;
                        if (mAtomConfiguration.getSDKUserType() == freemium) {
                            fallbackLocation = defaultRecommendedLocationForFreemium(AtomManager.this);
                        } else {
                            fallbackLocation = AtomManager.this.getDefaultRecommendedLocation();
                        }
                        callback.onSuccess(fallbackLocation);
                        AtomManager.this.sendRecommendedLocationEvent(response, fallbackLocation, false);
                        return;
                    }
                    // Country-only requests skip the city lookup and report success.
                    if (filters.getCheckForCountryOnly()) {
                        location.setCountry(country);
                        callback.onSuccess(location);
                        AtomManager.this.sendRecommendedLocationEvent(response, location, true);
                        return;
                    }
                    // mCityList may be the empty list created above, so a named city can fail to
                    // match and lead to the fallback.
                    com.lorrovia.core.models.City city;
                    if (mAtomConfiguration.getSDKUserType() == freemium) {
                        if (filters.getCity() == null) {
                            city = AtomManager.this.getClosestCity(response, country, filters.getProtocol());
                        } else {
                            city = (com.lorrovia.core.models.City) Linq.from(AtomManager.this.mCityList)
                                    .where(cityItem -> cityItem.getName() != null
                                    && cityItem.getName().equalsIgnoreCase(filters.getCity().getName())
                                    && cityItem.isFreemium()).firstOrNull();
                        }
                    } else if (filters.getCity() == null) {
                        city = AtomManager.this.getClosestCity(response, country, filters.getProtocol());
                    } else {
                        city = (com.lorrovia.core.models.City) Linq.from(AtomManager.this.mCityList)
                                .where(cityItem -> cityItem.getName() != null
                                && cityItem.getName().equalsIgnoreCase(filters.getCity().getName())).firstOrNull();
                    }
                    if (city == null) {
                        com.lorrovia.core.models.Location fallbackLocation;
                        if (mAtomConfiguration.getSDKUserType() == freemium) {
                            fallbackLocation = defaultRecommendedLocationForFreemium(AtomManager.this);
                        } else {
                            fallbackLocation = AtomManager.this.getDefaultRecommendedLocation();
                        }
                        callback.onSuccess(fallbackLocation);
                        AtomManager.this.sendRecommendedLocationEvent(response, fallbackLocation, false);
                        return;
                    }
                    location.setCity(city);
                    location.setCountry(country);
                    callback.onSuccess(location);
                } else {
                    if (mAtomConfiguration.getSDKUserType() == UserType.FREEMIUM) {
                        location = defaultRecommendedLocationForFreemium(AtomManager.this);
                    } else {
                        location = AtomManager.this.getDefaultRecommendedLocation();
                    }
                    callback.onSuccess(location);
                }
                AtomManager.this.sendRecommendedLocationEvent(response, location, true);
            }

            // Lookup errors never reach the caller as errors: onSuccess gets the default location
            // and the report has no response.
            @Override
            public void onError(AtomException e) {
                new com.lorrovia.core.models.Location();
                com.lorrovia.core.models.Location location;
                if (mAtomConfiguration.getSDKUserType() == UserType.FREEMIUM) {
                    location = defaultRecommendedLocationForFreemium(AtomManager.this);
                } else {
                    location = AtomManager.this.getDefaultRecommendedLocation();
                }
                callback.onSuccess(location);
                AtomManager.this.sendRecommendedLocationEvent(null, location, false);
            }

            @Override
            public void onNetworkError(AtomException e) {
                new com.lorrovia.core.models.Location();
                com.lorrovia.core.models.Location location;
                if (mAtomConfiguration.getSDKUserType() == UserType.FREEMIUM) {
                    location = defaultRecommendedLocationForFreemium(AtomManager.this);
                } else {
                    location = AtomManager.this.getDefaultRecommendedLocation();
                }
                callback.onSuccess(location);
                AtomManager.this.sendRecommendedLocationEvent(null, location, false);
            }
        });
    }

    public void getVPNServicePermission(Fragment fragment) {
        fragment.startActivityForResult(new Intent(getContext(), VpnPermission.class), 1001);
    }

    /**
     * Once sInstance is set, later calls hand it to the callback and the new configuration is not
     * applied.
     */
    public static synchronized void initialize(Application application, AtomConfiguration configuration,
            InitializeCallback callback) throws AtomValidationException {
        Preconditions.Conditions conditions = Preconditions.Conditions;
        conditions.checkNotNull(application, "application", 5073);
        conditions.checkNotNull(configuration, "atomConfig", 5067);
        conditions.checkNotEmpty(configuration.getSecretKey(), "secretKey", 5001);
        AtomManager instance = sInstance;
        if (instance != null) {
            if (callback != null) {
                callback.onInitialized(instance);
            }
            return;
        }
        UtbManager.initialize();
        new AtomManager(application, configuration, callback);
    }

    public void getCountries(CollectionCallback<com.lorrovia.core.models.Country> callback, DialingType dialingType) {
        if (dialingType == DialingType.VPN) {
            getCountries(callback);
        }
    }

    /**
     * Analytics fire once per registered listener, so three listeners give three events and none
     * give no events; the automation log line is always printed. Retryable errors count as API
     * errors, others as unable-to-connect.
     */
    private void onDialError(AtomException error, ConnectionDetails connectionDetails, boolean shouldNotify) {
        synchronized (mVpnStateListeners) {
            for (VPNStateListener vpnStateListener : mVpnStateListeners) {
                if (error.isRetryable()) {
                    eventListener.onAnalyticsEvent("AnalyticsApiErrorEvent", error, ConnectionDetails.getConnectionDetails());
                } else {
                    eventListener.onAnalyticsEvent("AnalyticsUnableToConnectEvent", error, ConnectionDetails.getConnectionDetails());
                }
                if (shouldNotify) {
                    vpnStateListener.onDialError(error, connectionDetails);
                }
            }
        }
        AutomationLogs.INSTANCE.printDialError(error.getErrorMessage(), error.getCode());
    }

    // Nearest non-virtual country by distance from the coordinates of the IP lookup.
    com.lorrovia.core.models.Country getClosestCountry(IP2LocationResponse response) {
        // Keyed by country name, so two countries with the same name keep only the later distance.
        HashMap map = new HashMap<>();
        Location location = new Location(response.getIso2());
        // parseDouble throws on empty or non-numeric coordinates; the recommended-location path
        // checks for empty values before getting here.
        location.setLatitude(Double.parseDouble(response.getLatitude()));
        location.setLongitude(Double.parseDouble(response.getLongitude()));
        if (mCountryList != null && !mCountryList.isEmpty()) {
            for (int i = 0; i < mCountryList.size(); i++) {
                com.lorrovia.core.models.Country country = mCountryList.get(i);
                if (country != null && !country.isVirtual()) {
                    Location countryLocation = new Location(country.getIsoCode());
                    countryLocation.setLatitude(country.getLatitude());
                    countryLocation.setLongitude(country.getLongitude());
                    float distanceTo = location.distanceTo(countryLocation);
                    map.put(country.getCountry(), distanceTo);
                }
            }
        }
        // The first entry of the map sorted by value is taken; when no non-virtual country was
        // added, the map is empty and next() throws NoSuchElementException.
        Map.Entry entry = (Map.Entry) Common.sortHasMapByValue(map).entrySet().iterator().next();
        return (com.lorrovia.core.models.Country) Linq.from(mCountryList)
                .where(countryItem -> countryItem.getCountry().equals(entry.getKey())).firstOrNull();
    }

    @Deprecated
    public String getConnectedIp(Context context) {
        // Returns "" for an unknown VPN type or when the tunnel is not connected.
        if (vpnType == null)
            return "";
        if (vpnType.equals("STRONG_SWAN")) {
            if (mIkevStateService != null && mIkevStateService.getState() == VpnStateService.State.CONNECTED) {
                return parsedIpFromLogIKev();
            }
        } else if (vpnType.equals("OPEN_VPN")) {
            String logMessage = VpnStatus.getLastCleanLogMessage(context);
            if (logMessage != null && !TextUtils.isEmpty(logMessage)) {
                // A message shaped like "A:b,c,d" yields "c"; with only one comma-separated part
                // after the colon the device address is returned, and with no colon the result is
                // "".
                String[] webUrlSplit = logMessage.split(":");
                if (webUrlSplit.length > 1) {
                    String[] subWebUrlSplit = webUrlSplit[1].split(",");
                    if (subWebUrlSplit.length > 1)
                        return subWebUrlSplit[1];
                    return Common.getIPAddress(true);
                }
            }
        }
        return "";
    }

    private void configureProfile(Context context, String country, Server server) {
        try {
            // parse the server's OpenVPN configuration
            ByteArrayInputStream confTest = new ByteArrayInputStream(server.getConfiguration().getBytes());
            ConfigParser cp = new ConfigParser();
            InputStreamReader isr = new InputStreamReader(confTest);
            cp.parseConfig(isr);
            ovpnProfile = cp.convertProfile();
            ovpnProfile.mName = country;
            ProfileManager vpnProfileManger = getVpnProfileManger(context);
            vpnProfileManger.addProfile(ovpnProfile);
            Connection conn;
            ovpnProfile = saveUserCredentialsInVPNProfile(context, ovpnProfile, vpnCredentials);
            // Only the last connection entry of the parsed profile gets protocol, port and host.
            conn = ovpnProfile.mConnections[ovpnProfile.mConnections.length - 1];
            conn.mUseUdp = server.getProtocol().equals("UDP");
            ovpnProfile.mUseUdp = conn.mUseUdp;

            // With multiPort 1 and a port given, a positive value is used as is; zero, negative or
            // unparsable values become 53 for UDP or 80 for TCP.
            if (server.getMultiPort() == 1 && !TextUtils.isEmpty(server.getPortNumber())) {
                if (!TextUtils.isEmpty(server.getPortNumber())) {

                    // Runs before the port number is read, so the parse below sees the server as
                    // this call leaves it.
                    applyDefaultPortsForOBF(server);
                    try {
                        int port = Integer.parseInt(server.getPortNumber());
                        if (port > 0) {
                            conn.mServerPort = server.getPortNumber();
                        } else {
                            conn.mServerPort = conn.mUseUdp ? "53" : "80";
                        }
                    } catch (Exception exception) {
                        conn.mServerPort = conn.mUseUdp ? "53" : "80";
                    }
                }
            } else {
                // Here a positive port replaces the one from the configuration, zero or a negative
                // value keeps the configuration's port, and an unparsable or empty value falls
                // back to 53 for UDP or 80 for TCP. For example, "0" keeps the configured port and
                // "abc" over UDP gives 53.
                applyDefaultPortsForOBF(server);
                try {
                    int port = Integer.parseInt(server.getPortNumber());
                    if (port > 0) {
                        conn.mServerPort = server.getPortNumber();
                    }
                } catch (Exception exception) {
                    conn.mServerPort = conn.mUseUdp ? "53" : "80";
                }
            }

            if (vpnProperties != null) {
                // Plain split tunnelling makes the app list an allow list; reverse split
                // tunnelling, or neither option, makes it a disallow list. With neither option the
                // list is cleared below, so no app is left out of the tunnel.
                ovpnProfile.mAllowedAppsVpnAreDisallowed = !vpnProperties.isSplitTunnelingEnabled;
                if (vpnProperties.isReverseSplitTunnelingEnabled) {
                    ovpnProfile.mAllowedAppsVpnAreDisallowed = true;
                }
                if (vpnProperties.isSplitTunnelingEnabled || vpnProperties.isReverseSplitTunnelingEnabled) {
                    Common.saveBoolean(context, "atom_split_tunneling_enabled", true);
                    processSplitTunnelingApplications(context, vpnProperties.isReverseSplitTunnelingEnabled);
                } else {
                    ovpnProfile.mAllowedAppsVpn.clear();
                }
            }

            if (!TextUtils.isEmpty(server.getHost())) {
                conn.mServerName = server.getHost();
                ovpnProfile.mServerName = server.getHost();
                ConnectionDetails.getConnectionDetails().setDialedServer(ovpnProfile.mServerName);
            }
            if (!TextUtils.isEmpty(server.getPortNumber())) {
                ovpnProfile.mServerPort = conn.mServerPort;
                // A port that does not parse as an integer throws here, and the outer catch then
                // skips saving the profile.
                ConnectionDetails.getConnectionDetails().setDialedPort(Integer.parseInt(ovpnProfile.mServerPort));
            }

            applyByPassLocalLANOnOVPN();
            ProfileManager.saveProfile(context, ovpnProfile);
            vpnProfileManger.saveProfileList(context); // save the changed profile list
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Private, so instances are created only from inside this class. initializeCoreManager and the
     * preferences are set up before any other work.
     */
    private AtomManager(final Application context, AtomConfiguration atomConfiguration, InitializeCallback initializeCallback) {
        this();
        initializeCoreManager(context);
        AtomPreferences.INSTANCE.init(context);

        timeTaken = new AtomManager.TimeTaken();
        appInstance = context;
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            // counts the activities currently started
            @Override
            public void onActivityStarted(Activity activity) {
                // Incremented on start and decremented on stop, so zero means no activity is
                // currently started. Lifecycle callbacks run on the main thread.
                numOfRunningActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                numOfRunningActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        persistAtomNotificationConfig(atomConfiguration);
        offlineInventoryProvider = new OfflineInventoryProvider(this);
        TaskScheduler.execute(() -> loadOfflineInventory(context));
        InternetAvailabilityChecker.init(context);
        mInternetAvailabilityChecker = InternetAvailabilityChecker.getInstance();
        Common.setDeviceType(getDeviceType(context));
        // The listener is static and set only once, so later instances keep the lambda bound to
        // the first AtomManager.
        if (eventListener == null) {
            eventListener = (eventState, error, connectionDetails) -> handleAnalyticsEvent(eventState, error, connectionDetails);
        }
        policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(context.getApplicationContext(), "policy.json");
        mApiUrls = ApiUrls.getInstance(context.getApplicationContext());
        try {
            // If encryption throws, the raw key is kept, so mSecretKey may hold either the
            // encrypted or the plain form.
            mSecretKey = ACH.INSTANCE.encrypt(atomConfiguration.getSecretKey());
        } catch (Exception e) {
            mSecretKey = atomConfiguration.getSecretKey();
        }
        mAtomConfiguration = atomConfiguration;
        setAtomConfiguration(mAtomConfiguration, mApiUrls);
        atomInit(context, initializeCallback);

        initAtomController(context);
        // Reseller-specific downloads run only for a positive id. With zero or a negative id, only
        // the API URLs are fetched.
        if (resellerId > 0) {
            isResellerValidatedOnLaunch = true;
            getLocalDataFromS3Url(resellerId);
            getRemoteConfigFromS3(resellerId);
            getPolicyJson(resellerId);
        }

        getApiUrlsFromS3Url(context);

        // A "cancelPermission" local broadcast is treated as a disconnect, with true passed to
        // onDisconnected.
        LocalBroadcastManager.getInstance(context.getBaseContext()).registerReceiver(mCancelPermissionDialog,
                new IntentFilter("cancelPermission"));

        getVPNProperties();

        getConnectionDetails();

        Intent intent = new Intent(context, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE starts the OpenVPN service if needed. mOVpnService stays null until the
        // asynchronous connect callback arrives, and becomes null again after a disconnect.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (sessionTrafficTracker != null)
            sessionTrafficTracker.init();

        IKSManager.getInstance(getContext()).setConfiguration(mAtomConfiguration);

        wireguardGlobalController = new WireguardGlobalController(context);
        wireguardGlobalController.initialize();

        // The UTB manager holds a single listener, so the most recently constructed AtomManager
        // replaces any earlier one.
        UtbManager.getInstance().setUtbListener(utbListener);
        attachAtomShieldListener();
    }

    public static void addConnectedLocationListener(ConnectedLocationListener listener) {
        String listenerClassName = listener.getClass().getName();
        // Duplicates are detected by class name, not by identity, so a second instance of an
        // already registered listener class is silently dropped. The name list and the listener
        // list must stay index-aligned.
        if (!mConnectedLocationListenerObjectNames.contains(listenerClassName)) {
            mConnectedLocationListenerObjectNames.add(listenerClassName);
            mConnectedLocationListener.add(listener);
        }
    }

    public static void addVPNStateListener(VPNStateListener listener) {
        // Holding the listener list's lock makes the name check and both adds one step for callers
        // that also lock on it.
        synchronized (mVpnStateListeners) {
            String listenerClassName = listener.getClass().getName();
            if (!mVpnStateListenerObjectNames.contains(listenerClassName)) {
                mVpnStateListenerObjectNames.add(listenerClassName);
                mVpnStateListeners.add(listener);
            }
        }
        // A listener registered while the VPN is already connected gets the connected callback
        // right away instead of waiting for the next state change.
        if (VpnStatus.isVPNActive() && VpnStateService.getCurrentVPNState().equals(VpnStateService.State.CONNECTED)) {
            onConnected();
        }
    }

    com.lorrovia.core.models.City getClosestCity(IP2LocationResponse ip2LocationResponse) {
        HashMap<String, Float> distances = new HashMap<>();
        // An empty city name falls back to the country name. That name is only the Location
        // provider label and does not affect distances.
        String phoneCurrentCity = ip2LocationResponse.getCity().isEmpty() ? ip2LocationResponse.getCountry() : ip2LocationResponse.getCity();
        Location targetLocation = new Location(phoneCurrentCity);
        // Double.parseDouble throws NumberFormatException for a non-numeric latitude or longitude,
        // and NullPointerException for a null one.
        targetLocation.setLatitude(Double.parseDouble(ip2LocationResponse.getLatitude()));
        targetLocation.setLongitude(Double.parseDouble(ip2LocationResponse.getLongitude()));
        if (mCityList != null) {
            List<com.lorrovia.core.models.City> targetCountryCities = new ArrayList<>();
            // Only cities in physical countries are candidates. If none match, the method returns
            // null.
            for (com.lorrovia.core.models.Country countryA : getPhysicalCountryList(mCountryList)) {
                if (countryA != null && mCityList != null) {
                    List<com.lorrovia.core.models.City> cityList = Linq.from(mCityList).where(city -> city.getCountry() != null
                            && city.getCountry().equals(countryA.getCountry())).toList();
                    if (cityList != null && !cityList.isEmpty()) {
                        targetCountryCities.addAll(cityList);
                    }
                }
            }
            if (!targetCountryCities.isEmpty()) {
                for (int i = 0; i < targetCountryCities.size(); i++) {
                    com.lorrovia.core.models.City myUtil = targetCountryCities.get(i);
                    if (myUtil != null) {
                        Location city2 = new Location(myUtil.getName());
                        city2.setLatitude(myUtil.getLatitude());
                        city2.setLongitude(myUtil.getLongitude());
                        float distance = targetLocation.distanceTo(city2) ;
                        // Distances are keyed by city name, so two cities sharing a name keep only
                        // the last computed distance. distanceTo returns meters, for example about
                        // 343000 between two points roughly 343 km apart.
                        distances.put(myUtil.getName(), distance);
                    }
                }
                Map<String, Float> mapSortedByValues = Common.sortHasMapByValue(distances);
                // This relies on sortHasMapByValue ordering the smallest distance first. The map
                // is non-empty here because at least one non-null city was added above.
                Map.Entry<String, Float> single = mapSortedByValues.entrySet().iterator().next();
                return Linq.from(mCityList).where(city -> city.getName() != null
                        && city.getName().equals(single.getKey())).firstOrNull();
            }
        }
        // Null when the city list is null or no candidate city is found.
        return null;
    }

    /**
     * Duplicate package names collapse into one entry. A null array throws NullPointerException.
     */
    private HashSet<String> allowedVPNApps(String[] vpnApps) {
        HashSet<String> mAllowedVpnApps = new HashSet<>();
        Collections.addAll(mAllowedVpnApps, vpnApps);
        return mAllowedVpnApps;
    }

    /**
     * PROFILE_NAME is static, so the change applies to every instance. A null configuration or an
     * empty name keeps the current value.
     */
    private void applyAtomConfiguration(AtomConfiguration atomConfiguration) {
        if (atomConfiguration != null && !TextUtils.isEmpty(atomConfiguration.getVpnInterfaceName())) {
            PROFILE_NAME = atomConfiguration.getVpnInterfaceName();
        }
    }


    /**
     * A null exclusion list clears any previously set excluded subnets. Without an IKEv2 profile
     * nothing changes.
     */
    private void applyByPassLocalLANOnIKEv2() {
        if (mIkev2Profile != null) {
            if (getVPNProperties() != null && getVPNProperties().isAllowedLocalNetworkTraffic()) {
                String excludedSubNets = org.strongswan.android.utils.Utils.INSTANCE.getExcludedIPs(mContext);
                mIkev2Profile.setExcludedSubnets(excludedSubNets);
            } else {
                mIkev2Profile.setExcludedSubnets(null);
            }
        }
    }

    private void applyDefaultPortsForOBF(Server server) {
        try {
            if ((server.getOvpnObf() == 1) && (server.getProtocol().equalsIgnoreCase("UDP"))) {
                if (server.getPortNumber().equalsIgnoreCase("0") || server.getPortNumber().equalsIgnoreCase("53") || server.getPortNumber().equalsIgnoreCase("1194")) {
                    if (offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedUDP()>0){
                        server.setPortNumber(String.valueOf(offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedUDP()));
                    }
                }
            } else if ((server.getOvpnObf() == 1) && (server.getProtocol().equalsIgnoreCase("TCP"))) {
                if (server.getPortNumber().equalsIgnoreCase("0") || server.getPortNumber().equalsIgnoreCase("80")) {
                    if (offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedTCP()>0){
                        server.setPortNumber(String.valueOf(offlineInventoryProvider.getRemoteConfig().getDefaultPortForObfuscatedTCP()));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new server queue holding only the given dedicated server
     *
     * @param dedicatedServer the dedicated server to put in the queue, may be null
     * @return queue list of server
     */
    private Queue<Server> buildDedicatedServerQueue(Server dedicatedServer) {
        // This replaces the mServerQueue field as well as returning it. A null server gives an
        // empty queue.
        mServerQueue = new LinkedList<>();
        if (dedicatedServer != null) {
            dedicatedServer.setProtocol(dedicatedServer.getProtocol());
            dedicatedServer.setHost(dedicatedServer.getHost());
            dedicatedServer.setServerType(dedicatedServer.getServerType());
            dedicatedServer.setMultiPort(dedicatedServer.getMultiPort());
            mServerQueue.add(dedicatedServer);
        }
        return mServerQueue;
    }

    private void buildMultiPortFromProtocolSwitch(VPNProperties vpnProperties) {
        if (mProtocolInventoryList != null) {
            Linq.from(mProtocolInventoryList).where(protocol -> matchesMultiPortProtocol(vpnProperties, protocol)).toList();
        }
    }

    private Queue<Server> buildServerQueueForDedicatedVPS(DedicatedVPS dedicatedVPS) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        Server server = new Server();
        // Only WireGuard uses the WireGuard configuration slot. Every other protocol goes into the
        // regular configuration.
        if ("WireGuard".equals(dedicatedVPS.getProtocol().getProtocol())) {
            server.setWireguardConfiguration(dedicatedVPS.getConfiguration());
        } else {
            server.setConfiguration(dedicatedVPS.getConfiguration());
        }
        // The queue always holds exactly this one server.
        server.setConfigurationVersion("");
        server.setHost(dedicatedVPS.getDedicatedHostName());
        server.setSpeedTestMethod("Manual");
        server.setServerType(dedicatedVPS.getServerType());
        server.setProtocol(dedicatedVPS.getProtocol().getProtocol());

        queue.add(server);

        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;


    }

    private Queue<Server> buildServerQueueFromDedicatedHostApi(VerifyHost verifyHost, VPNProperties vpnProperties) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        if (verifyHost != null && verifyHost.getConfigurations() != null) {
            // Builds one server per configuration, all on the same dedicated host with the
            // protocol's default port. A null verifyHost or configuration list gives an empty
            // queue.
            for (int i = 0; i < verifyHost.getConfigurations().size(); i++) {
                Server server = new Server();
                Configuration config = verifyHost.getConfigurations().get(i);
                server.setConfigurationVersion(config.getConfigurationVersion());
                server.setConfiguration(config.getConfiguration());
                server.setHost(vpnProperties.getDedicatedHostName());
                server.setSpeedTestMethod("DedicatedIP");
                server.setProtocol(vpnProperties.getProtocol().getProtocol());
                server.setPortNumber(vpnProperties.getProtocol().getDefaultPortNumber() + "");
                queue.add(server);
            }
        }
        // The build time is recorded even when the queue is empty.
        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;
    }

    private Queue<Server> buildServerQueueForMultiDedicatedDNS(List<MultipleDedicatedDNS> dedicatedDNSList) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        if (dedicatedDNSList != null) {
            List<MultipleDedicatedDNSRequest.DedicatedDNSRequest> processedDNSList = new ArrayList();
            for (int index = 0; index < dedicatedDNSList.size(); index++) {
                MultipleDedicatedDNSRequest.DedicatedDNSRequest request = new MultipleDedicatedDNSRequest.DedicatedDNSRequest();
                request.setHost(dedicatedDNSList.get(index).getHost());
                request.setProtocol(dedicatedDNSList.get(index).getProtocol());
                processedDNSList.add(request);

                // A server is queued only for a validated entry that is either IKEV or has at
                // least one configuration. Every entry, queued or not, was already added to
                // processedDNSList above.
                if (dedicatedDNSList.get(index).isValidated() && ("IKEV".equals(dedicatedDNSList.get(index).getProtocol()) ||
                        dedicatedDNSList.get(index).getConfigurations() != null && !dedicatedDNSList.get(index).getConfigurations().isEmpty())) {
                    Server server = new Server();
                    // Only the first configuration is used. A WireGuard configuration gets no
                    // configuration version.
                    if(dedicatedDNSList.get(index).getConfigurations() != null && !dedicatedDNSList.get(index).getConfigurations().isEmpty() &&
                            dedicatedDNSList.get(index).getConfigurations().get(0).getConfiguration() != null){
                        if ("WireGuard".equals(dedicatedDNSList.get(index).getProtocol())) {
                            server.setWireguardConfiguration(dedicatedDNSList.get(index).getConfigurations().get(0).getConfiguration());
                        } else {

                            server.setConfiguration(dedicatedDNSList.get(index).getConfigurations().get(0).getConfiguration());
                            server.setConfigurationVersion(dedicatedDNSList.get(index).getConfigurations().get(0).getConfigurationVersion());
                        }
                    }
                    server.setHost(dedicatedDNSList.get(index).getHost());
                    server.setSpeedTestMethod("DedicatedIP");
                    server.setProtocol(dedicatedDNSList.get(index).getProtocol());
                    server.setServerType(dedicatedDNSList.get(index).getServerType());

                    final int currentIndex = index;
                    // The protocol is matched by name, ignoring case. A null result, or a protocol
                    // that Android does not support, drops the entry from the queue.
                    Protocol protocol = (Protocol) Linq.from(mProtocolList).where(protocolItem -> {
                        if (protocolItem.getName().equalsIgnoreCase(dedicatedDNSList.get(currentIndex).getProtocol()))
                            return true;
                        return false;
                    }).firstOrNull();

                    if(protocol!=null && isAndroidSupportedProtocol(protocol.getProtocol())){

                        // The entry's own port is used only when it is above zero and the matched
                        // protocol is UDP. Any other case, such as port 0 or a TCP protocol, falls
                        // back to the protocol's default port.
                        if (dedicatedDNSList.get(index).getPortNumber() > 0 && "UDP".equalsIgnoreCase(protocol.getProtocol())) {
                            server.setPortNumber(String.valueOf(dedicatedDNSList.get(index).getPortNumber()));
                        } else {
                            server.setPortNumber(String.valueOf(protocol.getDefaultPortNumber()));
                        }
                        queue.add(server);
                    }
                }

            }
            // The processed list reaches ConnectionDetails only through this callback. A null
            // dedicatedDNSList skips the callback and leaves the previous value in place.
            com.lorrovia.sdk.android.common.Utils.INSTANCE.objectToString(processedDNSList, processedJson -> {
                ConnectionDetails.getConnectionDetails().processedDNSList = processedJson;
                return null;
            });
        }
        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;
    }

    /**
     * Builds the server queue for a dedicated host from the OpenVPN configurations matching the given protocol
     *
     * @param dedicatedHostName here we are sending the dedicated host name
     * @return the queue
     */
    private Queue<Server> buildServerQueueForDedicatedHost(String dedicatedHostName, Protocol protocol) {
        String timeBeforeBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        Queue<Server> queue = new LinkedList<>();
        if (mOvpnConfigurationList != null) {

            for (int index = 0; index < mOvpnConfigurationList.size(); index++) {

                InventoryProtocolConfiguration mCurrentInventoryProtocolConfiguration = (InventoryProtocolConfiguration) Linq.from(mOvpnConfigurationList.get(index).getProtocol())
                        .where(x -> {
                            // This match is case-sensitive, unlike the name match used for
                            // multiple dedicated DNS.
                            if (x.getProtocol().equals(protocol.getProtocol())) return true;
                            else return false;
                        })
                        .firstOrNull();

                // Configuration entries with no matching protocol, or with an empty configuration,
                // are skipped, so the queue can be empty.
                if (mCurrentInventoryProtocolConfiguration != null && !TextUtils.isEmpty(mCurrentInventoryProtocolConfiguration.getConfiguration())) {

                    Server mServer = new Server();
                    // The version comes from the outer configuration entry, while the
                    // configuration text comes from the matched protocol entry.
                    mServer.setConfigurationVersion(mOvpnConfigurationList.get(index).getConfigurationVersion());
                    mServer.setConfiguration(mCurrentInventoryProtocolConfiguration.getConfiguration());
                    mServer.setHost(dedicatedHostName);
                    mServer.setSpeedTestMethod("DedicatedIP");
                    mServer.setProtocol(protocol.getProtocol());
                    mServer.setPortNumber(protocol.getDefaultPortNumber() + "");

                    queue.add(mServer);

                }
            }
        }
        String timeAfterBuildingServerQueue = Common.getCurrentTime(Calendar.getInstance());
        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(timeBeforeBuildingServerQueue, timeAfterBuildingServerQueue));
        return queue;
    }

    private void applyByPassLocalLANOnOVPN() {
        // This does nothing unless both the profile and the VPN properties exist.
        if (ovpnProfile != null) {
            if (getVPNProperties() != null) {
                ovpnProfile.mAllowLocalLAN = getVPNProperties().isAllowedLocalNetworkTraffic();
            }
        }
    }

    private void checkIKEVStateServiceListener() {
        // Registering only when not already added keeps the listener from being registered twice.
        if (mIkevStateService != null && !mIkevStateService.isListenerAddedForAtomManager()) {
            this.mIkevStateService.registerListener(this);
        }
    }

    private void clearLastConnectedTime() {
        // Total session length and session duration are both set to the time elapsed since the
        // stored connect time.
        String lastConnectedTime = de.blinkt.openvpn.core.Preferences.getDefaultSharedPreferences(getContext()).getString("lastConnectedTime", "");
        ConnectionDetails.getConnectionDetails().setTotalSessionLength(Common.getTimesDifferenceInInteger(lastConnectedTime, Common.getCurrentTime(Calendar.getInstance())));
        ConnectionDetails.getConnectionDetails().setSessionDuration(Common.getTimesDifferenceInInteger(lastConnectedTime, Common.getCurrentTime(Calendar.getInstance())));
    }

    private void clearSpeedTestRequestResponseFromLocal() {
        try {
            if (getContext() != null) {
                Common.saveData(getContext(), "key_speed_test_request", "");
                Common.saveData(getContext(), "key_speed_test_response", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearConnectedStatus() {
        if (sessionTrafficTracker != null) {
            // The session is ended before the traffic status is handed a TrafficUpdate made of
            // four zeros.
            sessionTrafficTracker.endSession();
            if (sessionTrafficTracker.getTrafficStatus() != null) {
                sessionTrafficTracker.getTrafficStatus().postValue(new TrafficUpdate(0L, 0L, 0L, 0L));
            }
        }
    }

    private void clearNotificationIfExist(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                // The notification is cancelled by its configured id with a null tag. Any failure,
                // such as a missing notification configuration, is ignored.
                notificationManager.cancel(null, getInstance().getAtomConfiguration().getAtomNotification().getNotificationId());
            } catch (Exception e) {

            }
        }
    }

    private void applySplitTunnelingToVPNProfiles(Context context) {
        // Resulting flag: neither mode set leaves it true and empties the app list; split
        // tunneling alone sets it false; reverse split tunneling always forces it true. Both
        // ovpnProfile and vpnProperties must be non-null here.
        ovpnProfile.mAllowedAppsVpnAreDisallowed = !vpnProperties.isSplitTunnelingEnabled;
        if (vpnProperties.isReverseSplitTunnelingEnabled) {
            ovpnProfile.mAllowedAppsVpnAreDisallowed = true;
        }
        if (!vpnProperties.isSplitTunnelingEnabled && !vpnProperties.isReverseSplitTunnelingEnabled) {
            ovpnProfile.mAllowedAppsVpn.clear();
        } else {
            // The saved flag and the app processing run only when one of the two split modes is
            // on.
            Common.saveBoolean(context, "atom_split_tunneling_enabled", true);
            processSplitTunnelingApplications(context, vpnProperties.isReverseSplitTunnelingEnabled);
        }
    }

    private void attachAtomShieldListener() {
        atomShieldManager.setAtomShieldListener(new AtomShieldListener() {
            @Override
            public void onAtomShieldStatusChange(AtomShieldStatus atomShieldStatus) {
                // Status events are dispatched while holding the listener list's lock. Code that
                // changes or walks the list elsewhere should lock on the same object.
                synchronized (mAtomShieldListeners) {
                    if (atomShieldStatus instanceof AtomShieldStatus.Establishing) {
                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            // Listeners get a fresh status with a fixed message, not the incoming
                            // one.
                            atomShieldListener.onAtomShieldStatusChange(new AtomShieldStatus.Establishing("AtomShield connection establishing"));
                        }
                    } else if (atomShieldStatus instanceof AtomShieldStatus.Established) {

                        // Analytics runs before the listeners are notified. A failure here is only
                        // logged, and the listeners are still notified.
                        try {
                            AtomShieldConfigs atomShieldConfigs = atomShieldManager.getAtomShieldConfigs();
                            if (mAtomConfiguration.isAnalyticsEnabled()) {
                                if (atomShieldConfigs != null) {

                                    AtomShieldMPStats atomShieldMPStats = new AtomShieldMPStats(atomShieldConfigs.getSocketIP(), atomShieldConfigs.getSocketPort(), ((AtomShieldStatus.Established) atomShieldStatus).getMessage(), 0, "", "", atomShieldConfigs.getAtomShieldFeatures());

                                    MPAnalyticsManager.trackAtomShieldSuccess(ConnectionDetails.getConnectionDetails(), timeTaken, vpnProperties, atomShieldMPStats);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            atomShieldListener.onAtomShieldStatusChange(new AtomShieldStatus.Established("AtomShield connection established!"));
                        }
                    } else if (atomShieldStatus instanceof AtomShieldStatus.Error) {

                        try {
                            AtomShieldConfigs atomShieldConfigs = atomShieldManager.getAtomShieldConfigs();
                            String socketIP = "";
                            // These defaults are reported when no shield configs exist. Features
                            // then fall back to the ones in the VPN properties.
                            String socketPort = "0";
                            List<AtomShieldFeature> features = null;
                            if (atomShieldConfigs != null) {
                                socketIP = atomShieldConfigs.getSocketIP();
                                socketPort = atomShieldConfigs.getSocketPort();
                                features = atomShieldConfigs.getAtomShieldFeatures();

                            }

                            if (features == null && getVPNProperties() != null) {
                                features = getVPNProperties().getAtomShieldFeatures();
                            }
                            AtomException atomException = ((AtomShieldStatus.Error) atomShieldStatus).getException();
                            String errorMessage = atomException.getErrorMessage();
                            int errorCode = atomException.getCode();

                            String exception = "";
                            if (atomException.getException() != null) {
                                exception = atomException.getException().getMessage();

                            }
                            // errors 5177 and 5179 are not reported to analytics
                            if (mAtomConfiguration.isAnalyticsEnabled() &&
                                    errorCode != 5177 &&
                                    errorCode != 5179) {
                                AtomShieldMPStats atomShieldMPStats = new AtomShieldMPStats(socketIP, socketPort, "", errorCode, errorMessage, exception, features);

                                MPAnalyticsManager.trackAtomShieldFailed(ConnectionDetails.getConnectionDetails(), timeTaken, vpnProperties, atomShieldMPStats);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the other states, an Error is forwarded as the original object,
                        // so listeners get its exception.
                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            atomShieldListener.onAtomShieldStatusChange(atomShieldStatus);
                        }
                    } else if (atomShieldStatus instanceof AtomShieldStatus.Disconnected) {
                        for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                            atomShieldListener.onAtomShieldStatusChange(new AtomShieldStatus.Disconnected("AtomShield disconnected!"));
                        }
                    }
                }
            }

            @Override
            public void onAtomShieldDataReceived(AtomShieldData atomShieldData) {
                for (AtomShieldListener atomShieldListener : mAtomShieldListeners) {
                    atomShieldListener.onAtomShieldDataReceived(atomShieldData);
                }
            }
        });

    }

    /**
     * Order matters here. Configuration and profiles are set up before sInstance is assigned, and
     * sInstance is assigned before the callback, so the callback can already reach the instance
     * through getCurrentInstance.
     */
    private void atomInit(Application application, InitializeCallback initializeCallback) {
        if (mAtomConfiguration != null && mAtomConfiguration.isAnalyticsEnabled()) {
            initializeMP(application);
        }
        applyAtomConfiguration(mAtomConfiguration);
        profileInitialization(application.getBaseContext());
        sInstance = this;

        if (initializeCallback != null) {
            initializeCallback.onInitialized(this);
        }
    }

    // Static accessor that sets the scanned UDP port on the given manager
    static void setUpdScannedPort(AtomManager manager, int updScannedPort) {
        manager.updScannedPort = updScannedPort;
    }

    // Static accessor for the registered AtomShield listeners
    static List getAtomShieldListeners() {
        // This returns the live static list and not a copy. It is shared by all instances.
        return mAtomShieldListeners;
    }

    // Static accessor that sets the VPN credentials on the given manager
    static void setVpnCredentials(AtomManager manager, VPNCredentials vpnCredentials) {
        manager.vpnCredentials = vpnCredentials;
    }

    // Static accessor for the current instance, without any initialization
    static AtomManager getCurrentInstance() {
        return sInstance;
    }

    private void checkForDomainResolution() {
        // Only the first custom domain is looked up, so customDomains must be non-null and
        // non-empty. The result is delivered through onCustomDomainResolved, and resumeWith
        // ignores its argument.
        AndroidUtilsKt.dnsLookupWithTimeout(customDomains.get(0), true,a->updateDialWithIpAllowed(a),new Continuation<Unit>() {
            @Override
            public CoroutineContext getContext() {
                return null;
            }

            @Override
            public void resumeWith(Object o) {

            }
        });
    }

    /**
     * Declared without an initializer so each branch assigns it exactly once. It stays effectively
     * final, which the anonymous callbacks need in order to capture it.
     */
    private void connectDedicatedHost(final Context context, final VPNProperties vpnProperties) {
        String verifyStartTime;
        onStateChange("Connecting dedicated hostname");
        if (vpnProperties != null) {
            // Connection details are filled before any branch, so every error dispatched below
            // carries the host, server type and finding method.
            ConnectionDetails.getConnectionDetails().setServerAddress(vpnProperties.getDedicatedHostName());
            ConnectionDetails.getConnectionDetails().setServerType(vpnProperties.getServerType());
            ConnectionDetails.getConnectionDetails().setFastestServerFindingMethod("DedicatedIP");
            if (vpnProperties.getProtocol().getProtocol().equals("IKEV")) {
                ConnectionDetails.getConnectionDetails().setProtocol(vpnProperties.getProtocol());
                // IKEV dials carry no OVPN configuration version, so any earlier value is cleared.
                ConnectionDetails.getConnectionDetails().setOVPNConfigVersion("");
                trackVpnConnectEvent();
                boolean isIkevDnsExist = offlineInventoryProvider.isIkevDNSExistInLocalData(vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                // A hostname already known locally for this protocol is dialed directly, without a
                // remote validation round trip.
                if (isIkevDnsExist) {
                    dialIkevVPN(context, vpnProperties);
                } else {
                    verifyStartTime = Common.getCurrentTime(Calendar.getInstance());
                    remoteValidationForDedicatedIp(new Callback<VerifyHost>() {
                        @Override
                        public void onSuccess(VerifyHost data) {
                            // The validation duration is recorded first in every callback, so
                            // failed and successful validations are both timed.
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (data != null) {
                                AtomManager.launchIkevVPN(AtomManager.this, context, vpnProperties);
                            } else {
                                AtomManager.this.onDialError(new AtomException(5085, Errors.getErrorMessage(5085)), ConnectionDetails.getConnectionDetails(), "Disconnected");
                            }
                        }

                        @Override
                        public void onError(AtomException error) {
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (error != null) {
                                // Only these four codes end the attempt. Any other validation
                                // failure still dials IKEV with the caller's properties, so the
                                // remote check only blocks on these specific rejections.
                                if (error.getCode() == 5085 || error.getCode() == 5059 || error.getCode() == 5060 || error.getCode() == 5029) {
                                    AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    AtomManager.launchIkevVPN(AtomManager.this, context, vpnProperties);
                                }
                            }
                        }

                        @Override
                        public void onNetworkError(AtomException error) {
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (error != null) {
                                if (error.getCode() == 5085 || error.getCode() == 5059 || error.getCode() == 5060 || error.getCode() == 5029) {
                                    AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    AtomManager.launchIkevVPN(AtomManager.this, context, vpnProperties);
                                }
                            }
                        }
                    });
                }
            } else {
                Server server = new Server();
                String configuration;
                String configurationVersion;
                if (!TextUtils.isEmpty(vpnProperties.getConfiguration())) {
                    String mDedicatedHost = vpnProperties.getDedicatedHostName().trim();
                    // A caller-supplied configuration is accepted only if it mentions the trimmed
                    // dedicated hostname. Otherwise dialing stops with validation error 5086, and
                    // no local lookup or remote validation is tried.
                    if (vpnProperties.getConfiguration().contains(mDedicatedHost)) {
                        server.setConfiguration(vpnProperties.getConfiguration());
                        server.setConfigurationVersion("");
                        // The untrimmed hostname is stored, although the containment check above
                        // used the trimmed one.
                        server.setHost(vpnProperties.getDedicatedHostName());
                        server.setProtocol(vpnProperties.getProtocol().getProtocol());
                        server.setSpeedTestMethod("DedicatedIP");
                        server.setPortNumber("" + vpnProperties.getProtocol().getDefaultPortNumber());
                        // Dedicated-IP properties are set and the connect event is tracked before
                        // the profile is set up. The return skips the queue and remote-validation
                        // path below.
                        setupPropertiesForDedicatedIp();
                        trackVpnConnectEvent();
                        setupPropertiesToVpnProfile(context, server);
                        return;
                    } else {
                        IllegalArgumentException illegalArgumentException = new IllegalArgumentException(Errors.getErrorMessage(5086));
                        onDialError(new AtomValidationException(5086, Errors.getErrorMessage(5086), illegalArgumentException), ConnectionDetails.getConnectionDetails(), "Disconnected");
                        return;
                    }
                } else {
                    configurationVersion = offlineInventoryProvider.getConfigurationVersionFromSmartConnect(mSmartConnectInventoryList, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                    server.setConfigurationVersion(configurationVersion);
                    server.setSpeedTestMethod("DedicatedIP");
                    server.setHost(vpnProperties.getDedicatedHostName());
                    server.setProtocol(vpnProperties.getProtocol().getProtocol());
                    configuration = offlineInventoryProvider.getOvpnConfigurationFromLocal(mOvpnConfigurationList, configurationVersion, vpnProperties.getProtocol());
                    server.setConfiguration(configuration);
                    if (TextUtils.isEmpty(configuration)) {
                        // Lookups go smart connect, then country, then city, then channel, and
                        // stop at the first one whose version maps to a non-empty OVPN
                        // configuration. Each step overwrites the server's configuration version,
                        // even when its configuration turns out empty.
                        configurationVersion = offlineInventoryProvider.getConfigurationVersionFromCountryDNS(mCountryInventoryList, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                        server.setConfigurationVersion(configurationVersion);
                        configuration = offlineInventoryProvider.getOvpnConfigurationFromLocal(mOvpnConfigurationList, configurationVersion, vpnProperties.getProtocol());
                        if (!TextUtils.isEmpty(configuration)) {
                            server.setConfiguration(configuration);
                        }
                    }
                    if (TextUtils.isEmpty(configuration)) {
                        configurationVersion = offlineInventoryProvider.getConfigurationVersionFromCityDNS(mCityInventoryList, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                        server.setConfigurationVersion(configurationVersion);
                        configuration = offlineInventoryProvider.getOvpnConfigurationFromLocal(mOvpnConfigurationList, configurationVersion, vpnProperties.getProtocol());
                        if (!TextUtils.isEmpty(configuration)) {
                            server.setConfiguration(configuration);
                        }
                    }
                    if (TextUtils.isEmpty(configuration)) {
                        configurationVersion = offlineInventoryProvider.getConfigurationVersionFromChannelDNS(mChannelInventoryList, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                        server.setConfigurationVersion(configurationVersion);
                        configuration = offlineInventoryProvider.getOvpnConfigurationFromLocal(mOvpnConfigurationList, configurationVersion, vpnProperties.getProtocol());
                        if (!TextUtils.isEmpty(configuration)) {
                            server.setConfiguration(configuration);
                        }
                    }

                    // The queue is built only when one of the lookups produced a configuration. An
                    // empty result leaves the dial to the remote validation below.
                    if (!TextUtils.isEmpty(server.getConfiguration())) {
                        mServerQueue = buildDedicatedServerQueue(server);
                    }
                }
                // Reached with a queue only when a local configuration was found above. Otherwise
                // the host is validated remotely and the queue is built from the response.
                if (mServerQueue == null || mServerQueue.isEmpty()) {
                    verifyStartTime = Common.getCurrentTime(Calendar.getInstance());
                    remoteValidationForDedicatedIp(new Callback<VerifyHost>() {
                        @Override
                        public void onSuccess(VerifyHost data) {
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (data != null) {
                                mServerQueue = new LinkedList<>();
                                mServerQueue = AtomManager.buildDedicatedHostServerQueue(AtomManager.this, data, vpnProperties);
                                if (mServerQueue == null || mServerQueue.isEmpty()) {
                                    // An empty queue after a successful validation is reported as
                                    // 5014, with 5206 as the cause.
                                    AtomException exception = new AtomException(5014, Errors.getErrorMessage(5014), new AtomException(5206, Errors.getErrorMessage(5206)));
                                    AtomManager.this.onDialError(exception, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    AtomManager.this.dialOVPNFromQueue(context, mServerQueue);
                                }
                            }
                        }

                        @Override
                        public void onError(AtomException error) {
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (error != null) {
                                if (error.getCode() == 5085 || error.getCode() == 5059 || error.getCode() == 5060 || error.getCode() == 5029) {
                                    AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    // For a non-fatal validation failure, a queue is built from
                                    // the hostname and protocol alone. If that is also empty, the
                                    // original validation error is reported rather than a new one.
                                    mServerQueue = AtomManager.buildDedicatedHostQueue(AtomManager.this, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                                    if (mServerQueue == null || mServerQueue.isEmpty()) {
                                        AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                    } else {
                                        AtomManager.this.dialOVPNFromQueue(context, mServerQueue);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNetworkError(AtomException error) {
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (error != null) {
                                if (error.getCode() == 5085 || error.getCode() == 5059 || error.getCode() == 5060 || error.getCode() == 5029) {
                                    AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    mServerQueue = AtomManager.buildDedicatedHostQueue(AtomManager.this, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                                    if (mServerQueue == null || mServerQueue.isEmpty()) {
                                        AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                    } else {
                                        AtomManager.this.dialOVPNFromQueue(context, mServerQueue);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // A local configuration was found, so dialing proceeds without remote
                    // validation.
                    dialOVPNFromQueue(context, mServerQueue);
                }
            }
        }
    }

    /**
     * Unlike the single-host path, this always validates remotely and never consults the local
     * inventory.
     */
    private void connectMultipleDedicatedHost(final Context context, final VPNProperties vpnProperties, final MultipleDedicatedDNSRequest multipleDedicatedDNSBody) {
        String verifyStartTime;
        onStateChange("Connecting dedicated hostname");
        if (vpnProperties != null) {
            ConnectionDetails.getConnectionDetails().setFastestServerFindingMethod("DedicatedIP");
            ConnectionDetails.getConnectionDetails().setOVPNConfigVersion("");
            verifyStartTime = Common.getCurrentTime(Calendar.getInstance());
            // The connect event is tracked before validation, so it is recorded even when
            // validation fails.
            trackVpnConnectEvent();
            remoteValidationForMultipleDedicatedDNS(multipleDedicatedDNSBody, new CollectionCallback<MultipleDedicatedDNS>() {
                @Override
                public void onSuccess(List<MultipleDedicatedDNS> data) {
                    timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                    if (data != null && data.size() > 0) {
                        // The raw API list is stored on the connection details before ports are
                        // filled and the list is sorted.
                        ConnectionDetails.getConnectionDetails().setMultipleDedicatedHostListFromApi(data);
                        // Ports from the request are filled into the response entries first, then
                        // the entries are sorted, then the queue is built. The queue order follows
                        // the sorted list.
                        AtomManager.this.fillPortNumberMultiDedicateDNS(multipleDedicatedDNSBody, data);
                        List multipleDedicatedDNSList = AtomManager.this.sortMultiDedicatedDNS(data);
                        mServerQueue = AtomManager.buildMultiDedicatedDNSServerQueue(AtomManager.this, multipleDedicatedDNSList);
                        if (!mServerQueue.isEmpty()) {
                            AtomManager.this.dialVpnUsingServers(context, mServerQueue);
                        } else {
                            // Entries existed, but none produced a server, so this is reported as
                            // 5085.
                            AtomManager.this.onDialError(new AtomException(5085, Errors.getErrorMessage(5085)), ConnectionDetails.getConnectionDetails(), "Disconnected");
                        }

                    }
                }

                @Override
                public void onError(AtomException error) {
                    timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                    // Every validation error here ends the attempt. There is no hostname-only
                    // fallback queue as in the single-host path.
                    AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }

                @Override
                public void onNetworkError(AtomException error) {
                    timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                    AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }
            });
        }

    }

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
                                            if (!AtomManager.this.mIsCancel) {

                                                AtomManager.setVpnCredentials(AtomManager.this, new VPNCredentials(data.getVpnUsername(), data.getVpnPassword()));
                                                // Caching under the UUID lets the next connect with
                                                // the same UUID skip generation through the lookup
                                                // above.
                                                AtomManager.this.credentialsHashMap.put(AtomManager.this.uUID, new VPNCredentials(data.getVpnUsername(), data.getVpnPassword()));
                                                try {
                                                    AtomManager.this.proceedConnection(context, data.getVpnUsername(), AtomManager.this.vpnProperties, AtomManager.this.multipleDedicatedDNSBody);
                                                } catch (Exception ex) {
                                                    if (ex instanceof AtomException)
                                                        AtomManager.this.onDialError((AtomException) ex, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                                    else
                                                        AtomManager.this.onDialError(new AtomException(5016, Errors.getErrorMessage(5016), ex), ConnectionDetails.getConnectionDetails(), "Disconnected");

                                                }

                                            }

                                        }


                                        @Override
                                        public void onError(AtomException error) {

                                            String generateUserResTime = Common.getCurrentTime(Calendar.getInstance());
                                            double timeDifference = Common.getTimesDifferenceInDouble(generateUserReqTime, generateUserResTime);
                                            ConnectionDetails.getConnectionDetails().setTimeTakenToGenerateUser(timeDifference);

                                            if (!AtomManager.this.mIsCancel) {
                                                VPNCredentials vpnCredentials = offlineInventoryProvider.getDefaultAccount();

                                                // The listed error codes go straight to a dial
                                                // error. Any other code falls back to the offline
                                                // default account when one exists.
                                                if (vpnCredentials != null && error.getCode() != 100016 && error.getCode() != 100019 && error.getCode() != 100023 && error.getCode() != 100027 && error.getCode() != 100028 && error.getCode() != 100029 && error.getCode() != 60001 && error.getCode() != 60002 && error.getCode() != 60003) {
                                                    AtomManager.this.tryDialingUsingDefaultCredentials(vpnCredentials, AtomManager.this.vpnProperties);
                                                } else {
                                                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                                                    AtomManager.this.onDialError(error, connectionDetails, "Disconnected");
                                                }


                                            }


                                        }

                                        @Override
                                        public void onNetworkError(AtomException exception) {


                                            String generateUserResTime = Common.getCurrentTime(Calendar.getInstance());
                                            double timeDifference = Common.getTimesDifferenceInDouble(generateUserReqTime, generateUserResTime);
                                            ConnectionDetails.getConnectionDetails().setTimeTakenToGenerateUser(timeDifference);

                                            if (!AtomManager.this.mIsCancel) {
                                                VPNCredentials vpnCredentials = offlineInventoryProvider.getDefaultAccount();

                                                // Network errors fall back to the default account
                                                // whatever their code. Only a missing default
                                                // account ends in a dial error.
                                                if (vpnCredentials != null) {
                                                    AtomManager.this.tryDialingUsingDefaultCredentials(vpnCredentials, AtomManager.this.vpnProperties);
                                                } else {

                                                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                                                    AtomManager.this.onDialError(exception, connectionDetails, "Disconnected");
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
            new Handler(Looper.getMainLooper()).post(() -> startWireGuardConnectTimer(timeOutInMS));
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
                            new GetIPTaskAsyncTask(serverHost, isIPv4SupportedDNS, ip -> setServerIpAndProfile(context, server, ip)).execute();
                        }
                    } else {
                        if (Common.validateIPv4Address(serverHost)) {
                            ConnectionDetails.getConnectionDetails().setServerIP(server.getHost());
                            setServerOnVpnProfile(context, server);
                        } else {
                            boolean isIPv4SupportedDNS = Common.isIPv4SupportedDNS(serverHost, offlineInventoryProvider.getRemoteConfig().getIpv4SupportedDNS());

                            new GetIPTaskAsyncTask(serverHost, isIPv4SupportedDNS, ip -> setServerIpAndProfile(context, server, ip)).execute();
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
                    new Handler(Looper.getMainLooper()).postDelayed(() -> notifyDialErrorAfterStopRetry(context, exception, details), 250);
                }
            } else {
                clearNotificationIfExist(mContext);

                new Handler(Looper.getMainLooper()).postDelayed(() -> notifyDialErrorAfterDisconnect(context, exception, details), 100);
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


    private void getAccessToken(String encryptedAtomSecretKey) {
        atomRepository.getAccessToken(mApiUrls.getAuthAccessToken(), encryptedAtomSecretKey, new Callback<AccessToken>() {

            @Override
            public void onSuccess(AccessToken response) {
                // A null reseller id means none of the follow-up requests are made.
                if (response.getResellerId() != null) {
                    try {
                        AtomManager.this.getSourceCountry();
                        // The reseller id must be stored before it is read back for the connection
                        // details, logs and S3 requests below.
                        AtomManager.this.resellerId = Integer.parseInt(response.getResellerId());
                        ConnectionDetails.getConnectionDetails().setResellerId(AtomManager.this.resellerId);
                        AutomationLogs.INSTANCE.printResellerID(AtomManager.this.resellerId);
                        // The S3 data, remote config and policy are loaded only when the reseller
                        // was not already validated at launch.
                        if (!isResellerValidatedOnLaunch) {
                            AtomManager.this.getLocalDataFromS3Url(AtomManager.this.resellerId);
                            AtomManager.requestRemoteConfigFromS3(AtomManager.this, AtomManager.this.resellerId);
                            AtomManager.requestPolicyJson(AtomManager.this, AtomManager.this.resellerId);
                        }

                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onError(AtomException atomError) {

            }

            @Override
            public void onNetworkError(AtomException atomError) {

            }
        });
    }

    private void disconnectVPN(Context context) {
        try {
            // With no VPN type set, nothing is stopped and no state is reported.
            if (vpnType != null) {
                // The state is reported before the protocol-specific stop. A pause reports
                // "Pausing" and does not call onDisconnecting.
                if (isPausingVPN) {
                    onStateChange("Pausing");
                } else {
                    onStateChange("Disconnecting");
                    onDisconnecting();
                }
                switch (vpnType) {
                    case "STRONG_SWAN":
                        if (mIkevStateService != null)
                            mIkevStateService.disconnect();
                        break;

                    case "OPEN_VPN":
                        if (mOVpnService != null) {
                            final boolean vpnStopped;
                            vpnStopped = mOVpnService.stopVPN(false);
                            // If the OpenVPN service refuses to stop, the attempt is repeated
                            // after 200 ms on the main thread. Only a successful stop sets the
                            // state to Disconnected here.
                            if (!vpnStopped) {
                                new Handler(Looper.getMainLooper()).postDelayed(AtomManager.this::disconnectVPNWithRetry, 200);
                            } else {
                                vpnState = "Disconnected";
                            }
                        } else {
                            // Without a bound OpenVPN service, stopping is handed to the
                            // DisconnectVPN activity. NEW_TASK is required because the context may
                            // not be an Activity.
                            Intent intent = new Intent(context, DisconnectVPN.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;

                    case "WIRE_GUARD":
                        disconnectWireGuard(false);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getLocalizedMessage();
            e.getMessage();
        }
    }

    private void disconnectWireGuardApi() {
        String serverIp = ConnectionDetails.getConnectionDetails().getDialedServer();
        // No request is sent unless there are credentials with a username, a WireGuard public key
        // and a dialed server.
        if (vpnCredentials == null || vpnCredentials.getUsername().isEmpty() || vpnProperties.getWireguardPublicKey() == null || TextUtils.isEmpty(serverIp)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sUsername", vpnCredentials.getUsername());
            jsonObject.put("sKey", vpnProperties.getWireguardPublicKey());
            jsonObject.put("sHost", ConnectionDetails.getConnectionDetails().getDialedServer());
            // Success and failure are both ignored, so this request is fire-and-forget.
            atomRepository.disconnectWireGuardAPI(mApiUrls.getDelete_speedtest_wireguard_configuration(),
                    mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),
                    jsonObject, new Callback() {
                        @Override
                        public void onSuccess(Object data) {
                        }

                        @Override
                        public void onError(AtomException atomError) {
                        }

                        @Override
                        public void onNetworkError(AtomException atomError) {
                        }
                    });

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void disconnectedOnConnectionOverConnection() {
        Common.printTestLog("******************************");
        Common.printTestLog("Connection Disconnected Successfully Due to COC");
        Common.printTestLog("******************************");
        // The reconnect waits 250 ms after the disconnect before dialing with the stored
        // connection-over-connection properties.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AtomManager.this.cocVpnProperties != null) {
                    // The connection-over-connection flag is set before dialing so the new
                    // connection is recorded as one.
                    ConnectionDetails.getConnectionDetails().setConnectionOverConnection(true);
                    AtomManager.this.vpnProperties = AtomManager.this.cocVpnProperties;
                    AtomManager.this.startConnect(vpnProperties, getContext());
                    // Clearing the stored properties after dialing makes this reconnect happen
                    // once per stored request.
                    AtomManager.this.cocVpnProperties = null;
                } else {
                    Common.printTestLog("VPN Properties null in COC");
                }
            }
        }, 250);

    }

    private void doPingProcess(List<InventoryCountry> inventoryCountries, CollectionCallback<com.lorrovia.core.models.Country> callback) {
        // Data centers are keyed by id, so a data center listed under two countries is pinged
        // once. The later entry replaces the earlier one.
        HashMap<Integer, InventoryDataCenter> dataCenters = new HashMap<>();
        for (InventoryCountry inventoryCountry : inventoryCountries) {
            List<InventoryDataCenter> inventoryDataCenterList = offlineInventoryProvider.getDataCentersByCountrySlug(inventoryCountry.getCountry());
            if (inventoryDataCenterList != null) {
                for (InventoryDataCenter inventoryDataCenter : inventoryDataCenterList) {
                    dataCenters.put(inventoryDataCenter.getId(), inventoryDataCenter);
                }
            }
        }
        // Without the country inventory, the caller gets error 5069 and no ping runs.
        if (mCountryInventoryList != null) {
            // A new PingManager is created on every call, unlike getAllDataCentersWithPing, which
            // reuses one.
            mPingManager = new PingManager();
            mPingManager.doPingOnAllDataCenters(AtomManager.this, dataCenters, mCountryInventoryList, new PingContract.AllCountryPing() {
                @Override
                public void onPingError(String error) {
                }

                @Override
                public void onSuccess(List<com.lorrovia.core.models.Country> countryList) {
                    // Each country's protocols are narrowed to those Android supports. Countries
                    // left with no protocols are dropped. The Country objects themselves are
                    // modified.
                    List<com.lorrovia.core.models.Country> filtered = Linq.from(countryList)
                            .where(it -> {
                                List<Protocol> androidSupportedList = Linq.from(it.getProtocols())
                                        .where(innerIt -> AtomManager.this.isAndroidSupportedProtocol(innerIt.getProtocol()))
                                        .toList();
                                if (androidSupportedList != null) {
                                    it.setProtocols(androidSupportedList);
                                }
                                return it.getProtocols() != null && !it.getProtocols().isEmpty();
                            }).toList();
                    ArrayList<com.lorrovia.core.models.Country> arrayList = new ArrayList<>(filtered);

                    callback.onSuccess(arrayList);
                }

            });
        } else {
            callback.onError(new AtomException(5069, Errors.getErrorMessage(5069)));

        }


    }

    @Deprecated(forRemoval = true, since = "6.0.0")
    private void generateUserFromUUID() {
        if (isUserGenerationNeeded) {
            String requestNetworkTime = Common.getCurrentTime(Calendar.getInstance());

            // Each call measures how long user generation takes, from request to response.
            atomRepository.generateUser(mApiUrls.getVam_generate(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), uUID, new Callback<VpnUserModel>() {
                @Override
                public void onSuccess(VpnUserModel vpnUserModel) {
                    String responseNetworkTime = Common.getCurrentTime(Calendar.getInstance());
                    ConnectionDetails.getConnectionDetails().setTimeTakenToGenerateUser(Common.getTimesDifferenceInDouble(requestNetworkTime, responseNetworkTime));
                    // Credentials are stored under the current UUID. Clearing the flag stops later
                    // calls from generating a user again.
                    AtomManager.this.credentialsHashMap.put(AtomManager.this.uUID, new VPNCredentials(vpnUserModel.getVpnUsername(), vpnUserModel.getVpnPassword()));
                    AtomManager.this.isUserGenerationNeeded = false;
                }

                @Override
                public void onError(AtomException atomError) {
                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                    AtomManager.this.onDialError(atomError, connectionDetails, false);
                }

                @Override
                public void onNetworkError(AtomException atomError) {
                    ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                    AtomManager.this.onDialError(atomError, connectionDetails, false);
                }

            });

        }
    }

    private Protocol findProtocol(String returnProtocol) {
        // Matches protocol names without regard to case. A null name gives null without searching.
        return returnProtocol != null ? (Protocol) Linq.from(mProtocolList).where(it -> it.getProtocol().equalsIgnoreCase(returnProtocol)).firstOrNull() : null;
    }

    /**
     * Fetches the api urls from the S3 url and applies them
     * to the api urls and the configuration.
     */
    private void getApiUrlsFromS3Url(Application application) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getApiUrls(new Callback<ApiUrls>() {
                @Override
                public void onSuccess(ApiUrls response) {
                    if (response != null) {
                        // The fetched URLs are installed both as the shared instance and on this
                        // manager before the configuration is rebuilt from them.
                        ApiUrls.setInstance(application, response);
                        AtomManager.this.mApiUrls = response;
                        AtomManager.this.setAtomConfiguration(mAtomConfiguration, response);
                        if (mAtomConfiguration.isAnalyticsEnabled()) {
                            String lastMpKey = AtomManager.this.lastEncryptedMPKey;
                            // Mixpanel is set up again only when the encrypted key has changed
                            // since the last setup.
                            if (lastMpKey != null && lastMpKey.equalsIgnoreCase(AtomManager.fetchEncryptedMPKey(AtomManager.this)))
                                return;
                            // The new key is recorded before the Mixpanel instance is created from
                            // its decrypted form.
                            AtomManager.this.lastEncryptedMPKey = AtomManager.fetchEncryptedMPKey(AtomManager.this);
                            MPAnalyticsManager.setInstance(MixpanelAPI.getInstance(mContext, AtomManager.this.getDecryptedMPKey(), false));
                        }
                    }
                }

                @Override
                public void onError(AtomException atomError) {

                }

                @Override
                public void onNetworkError(AtomException atomError) {

                }
            });
        }
    }

    private void getAcknowledgementServers(CollectionCallback<InventoryAcknowledgementServer> callback) {
        // A cached list is returned at once. Otherwise the servers are fetched remotely, or, if
        // the repository does not exist yet, the fetch is retried after 2000 ms on the main
        // thread.
        if (mAcknowledgementServerInventoryList == null) {
            if (atomRepository != null) {
                getRemoteAcknowledgmentServers(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> fetchAcknowledgementServers(callback), 2000);
                } catch (Exception ignored) {
                }
            }
        } else {
            callback.onSuccess(mAcknowledgementServerInventoryList);
        }
    }

    private void getAllConfigurations(CollectionCallback<InventoryOvpnConfiguration> callback) {
        // Same caching and 2000 ms retry as for acknowledgement servers, applied to OpenVPN
        // configurations.
        if (mOvpnConfigurationList == null) {
            if (atomRepository != null) {
                getRemoteConfigurations(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> fetchConfigurations(callback), 2000);
                } catch (Exception ignored) {
                }
            }
        } else {
            callback.onSuccess(mOvpnConfigurationList);
        }
    }

    private void getAllDataCentersWithPing(List<InventoryCountry> inventoryCountries, CollectionCallback<com.lorrovia.core.models.Country> callback) {
        HashMap<Integer, InventoryDataCenter> dataCenters = new HashMap<>();
        for (InventoryCountry inventoryCountry : inventoryCountries) {
            List<InventoryDataCenter> inventoryDataCenterList = offlineInventoryProvider.getDataCentersByCountrySlug(inventoryCountry.getCountry());
            if (inventoryDataCenterList != null) {
                for (InventoryDataCenter inventoryDataCenter : inventoryDataCenterList) {
                    dataCenters.put(inventoryDataCenter.getId(), inventoryDataCenter);
                }
            }
        }
        if (mCountryInventoryList != null) {
            // The PingManager is created once and then reused on later calls.
            if (mPingManager == null) {
                mPingManager = new PingManager();
            }
            mPingManager.doPingOnAllDataCenters(AtomManager.this, dataCenters, mCountryInventoryList, new PingContract.AllCountryPing() {
                @Override
                public void onPingError(String error) {

                }

                @Override
                public void onSuccess(List<com.lorrovia.core.models.Country> countryList) {
                    List<com.lorrovia.core.models.Country> filtered = Linq.from(countryList)
                            .where(it -> {
                                List<Protocol> androidSupportedList = Linq.from(it.getProtocols())
                                        .where(innerIt -> AtomManager.this.isAndroidSupportedProtocol(innerIt.getProtocol()))
                                        .toList();
                                if (androidSupportedList != null) {
                                    it.setProtocols(androidSupportedList);
                                }
                                return it.getProtocols() != null && !it.getProtocols().isEmpty();
                            }).toList();
                    ArrayList<com.lorrovia.core.models.Country> arrayList = new ArrayList<>(filtered);

                    callback.onSuccess(arrayList);
                }

            });
        } else {
            // Error 5069 is returned when the country inventory has not been loaded.
            callback.onError(new AtomException(5069, Errors.getErrorMessage(5069)));

        }


    }

    /**
     * Keeps only the servers that match a requested host, in request order, and sets each one's
     * port from its request. Servers with no matching request are dropped. The list passed in is
     * changed in place. Example: requests [A/tcp, B/udp] with servers [B/udp, C/tcp, A/tcp] leave
     * [A/tcp, B/udp], and C is removed.
     */
    private void fillPortNumberMultiDedicateDNS(MultipleDedicatedDNSRequest multipleDedicatedDNSRequest, List<MultipleDedicatedDNS> multipleDedicatedDNSServers) {
        // With no requests or no servers the list is left as it was, not cleared.
        if (multipleDedicatedDNSRequest == null || multipleDedicatedDNSRequest.getHosts() == null || multipleDedicatedDNSRequest.getHosts().isEmpty()) {
            return;
        }
        if (multipleDedicatedDNSServers == null || multipleDedicatedDNSServers.isEmpty()) {
            return;
        }
        List<MultipleDedicatedDNS> tmpServerList = new ArrayList<>();
        for (MultipleDedicatedDNSRequest.DedicatedDNSRequest dedicatedDNSRequest : multipleDedicatedDNSRequest.getHosts()) {
            String hostAddress = dedicatedDNSRequest.getHost();
            String protocol = dedicatedDNSRequest.getProtocol();
            // A request without a host or a protocol cannot match anything, so it is skipped.
            if (hostAddress == null || protocol == null) {
                continue;
            }
            Iterator<MultipleDedicatedDNS> iterator = multipleDedicatedDNSServers.iterator();
            while (iterator.hasNext()) {
                MultipleDedicatedDNS item = iterator.next();
                // Host and protocol are both compared without regard to case.
                if (hostAddress.equalsIgnoreCase(item.getHost()) && protocol.equalsIgnoreCase(item.getProtocol())) {
                    item.setPortNumber(dedicatedDNSRequest.getPortNumber());
                    tmpServerList.add(item);
                    // Removing the matched server means it can serve only one request. A second
                    // request for the same host and protocol finds nothing and adds no duplicate.
                    iterator.remove();
                    break;
                }
            }
        }
        // The list is refilled rather than replaced, so callers holding this list see the filtered
        // result.
        multipleDedicatedDNSServers.clear();
        multipleDedicatedDNSServers.addAll(tmpServerList);
    }

    public static Application getAppInstance() {
        return appInstance;
    }


    /**
     * Static bridge that forwards to the instance method on the given manager.
     */
    static Queue<Server> buildMultiDedicatedDNSServerQueue(AtomManager manager, List<MultipleDedicatedDNS> multipleDedicatedDNS) {
        return manager.buildServerQueueForMultiDedicatedDNS(multipleDedicatedDNS);
    }

    static Queue<Server> buildDedicatedHostServerQueue(AtomManager manager, VerifyHost verifyHost, VPNProperties vpnProperties) {
        return manager.buildServerQueueFromDedicatedHostApi(verifyHost, vpnProperties);
    }

    static void launchIkevVPN(AtomManager manager, Context context, VPNProperties vpnProperties) {
        manager.dialIkevVPN(context, vpnProperties);
    }


    /*This function is used to make call on speed test api to find the best suitable server*/
    private void getBestServers() throws AtomException {
        // Kept in a field rather than a local so all three callbacks can work out the time taken
        // to find the fastest server. It must be set before getServers is called.
        getServerRequestTime = Common.getCurrentTime(Calendar.getInstance());
        onStateChange("Getting fastest server");
        SpeedTestStrategy strategy = vpnProperties.strategy();
        // A non-empty PSK takes precedence. Only without one are country, city, channel and
        // protocol names copied to the connection details.
        if (!TextUtils.isEmpty(vpnProperties.getPSK())) {
            ConnectionDetails.getConnectionDetails().setConnectionMethod("PSK");
            ConnectionDetails.getConnectionDetails().setPSK(vpnProperties.getPSK());
        } else {
            ConnectionDetails.getConnectionDetails().setConnectionMethod("Params");
            setCountryCityChannelProtocolNameToConnectionDetails(vpnProperties);
        }

        if (Common.isWireGuardSelectedInAnyProtocol(getVPNProperties())) {
            try {
                wireGuardKeyPair = new KeyPair();
                String privateKey = wireGuardKeyPair.getPrivateKey().toBase64();
                String publicKey = wireGuardKeyPair.getPublicKey().toBase64();

                // If either key string is empty, one more KeyPair is tried. If that is still
                // empty, AndroidUtils.generateKeyPair is the last fallback.
                if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(privateKey)) {
                    wireGuardKeyPair = new KeyPair();
                    privateKey = wireGuardKeyPair.getPrivateKey().toBase64();
                    publicKey = wireGuardKeyPair.getPublicKey().toBase64();
                }
                if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(privateKey)) {
                    // This catch reports 5125 wrapping 5158, while the outer catch reports 5125
                    // wrapping 5159, so the inner code shows which path failed. Returning here
                    // keeps the outer catch from reporting a second error.
                    try {
                        Pair<String, String> keyPair = AndroidUtils.INSTANCE.generateKeyPair();
                        privateKey = keyPair.getFirst();
                        publicKey = keyPair.getSecond();
                    }  catch (Exception e) {
                        ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                        onDialError(new AtomException(5125, Errors.getErrorMessage(5125),
                                new AtomException(5158, Utils.INSTANCE.getLocalizedMessage(e))), connectionDetails, "Disconnected");
                        return;
                    }
                }
                // Both keys are stored on the VPN properties before getServers is called.
                getVPNProperties().setWireguardPrivateKey(privateKey);
                getVPNProperties().setWireguardPublicKey(publicKey);
            } catch (Exception e) {
                ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                onDialError(new AtomException(5125, Errors.getErrorMessage(5125), new AtomException(5159, Utils.INSTANCE.getLocalizedMessage(e))), connectionDetails, "Disconnected");
                return;
            }
        }
        // Cleared before every request so the connection details do not carry the previous
        // attempt's request and response.
        clearSpeedTestRequestResponseFromLocal();
        strategy.getServers(mApiUrls, atomRepository, getDecAtomSecretKey(), vpnCredentials, new Callback<SpeedTestBody>() {
                    @Override
                    public void onSuccess(SpeedTestBody speedTestBody) {
                        Utils.INSTANCE.objectToString(speedTestBody, (body) -> {
                            // Timing, response body and header code are recorded before the cancel
                            // check, so they are kept even when the user cancelled meanwhile.
                            ConnectionDetails.getConnectionDetails().setTimeTakenToFindFastestServer(Common.getTimesDifferenceInDouble(AtomManager.this.getServerRequestTime, Common.getCurrentTime(Calendar.getInstance())));
                            ConnectionDetails.getConnectionDetails().setFastestServerFindingApiResponse(body);
                            ConnectionDetails.getConnectionDetails().setFastestServerFindingApiCode(speedTestBody.getHeader().getCode());
                            // If the connect was cancelled while the request was in flight, no
                            // queue is built and nothing is dialed.
                            if(!AtomManager.this.mIsCancel){
                                if (speedTestBody.getServerQueue() != null && !speedTestBody.getServerQueue().isEmpty() && speedTestBody.getServerQueue().element() != null) {
                                    speedTestBody.getServerQueue().element().getOvpnObf();
                                }
                                // With failover enabled the queue is used exactly as returned.
                                // Otherwise the lambda rejects servers whose speed test method is
                                // "FO" or "LFO", and the rest go into a new LinkedList.
                                if (vpnProperties.isUseFailoverEnabled) {
                                    /// this is for failover enabled
                                    mServerQueue = speedTestBody.getServerQueue();
                                } else {
                                    /// this is all for failover disabled
                                    List<Server> fetchedServersList = Linq.from(speedTestBody.getServerQueue()).where(
                                                    server -> (!server.getSpeedTestMethod().equals("FO") && !server.getSpeedTestMethod().equals("LFO")))
                                            .toList();
                                    mServerQueue = new LinkedList<>(fetchedServersList);
                                }
                                // Local inventory servers are added only when dialing by params
                                // with failover enabled. Channel wins over city, and city wins
                                // over country. With a PSK, the dial is marked as not optimized
                                // instead.
                                if (TextUtils.isEmpty(vpnProperties.getPSK())) {
                                    String buildServerQueueTime = Common.getCurrentTime(Calendar.getInstance());
                                    if (vpnProperties.isUseFailoverEnabled) {
                                        /// this is for failover enabled
                                        if (vpnProperties.getChannel() != null) {
                                            offlineInventoryProvider.populateServersFromLocalChannel(vpnProperties, AtomManager.fetchLocalSecondaryProtocol(AtomManager.this), AtomManager.getLocalTertiaryProtocolOf(AtomManager.this), mServerQueue);
                                        } else if (vpnProperties.getCity() != null) {
                                            offlineInventoryProvider.populateServersFromLocalCity(vpnProperties, AtomManager.fetchLocalSecondaryProtocol(AtomManager.this), AtomManager.getLocalTertiaryProtocolOf(AtomManager.this), mServerQueue);
                                        } else if (vpnProperties.getCountry() != null) {
                                            offlineInventoryProvider.populateServersFromLocalCountry(vpnProperties, AtomManager.fetchLocalSecondaryProtocol(AtomManager.this), AtomManager.getLocalTertiaryProtocolOf(AtomManager.this), mServerQueue);
                                        }
                                        // Queue build time is measured only on the failover path.
                                        timeTaken.setTimeTakenToBuildServerQueue(Common.getTimesDifferenceInDouble(buildServerQueueTime, Common.getCurrentTime(Calendar.getInstance())));
                                    }
                                } else {
                                    ConnectionDetails.getConnectionDetails().setDialedWithOptimization(false);
                                }
                                // The queue is mapped and readied before dialing starts from it.
                                AtomManager.this.mapAndReadyServerQueue();
                                AtomManager.this.dialVpnUsingServers(mContext, mServerQueue);
                            }
                            return null;
                        });
                    }

                    @Override
                    public void onError(AtomException atomException) {
                        // Elapsed time is recorded before the cancel check, the same as on
                        // success.
                        ConnectionDetails.getConnectionDetails().setTimeTakenToFindFastestServer(Common.getTimesDifferenceInDouble(AtomManager.this.getServerRequestTime, Common.getCurrentTime(Calendar.getInstance())));
                        if(AtomManager.this.mIsCancel){
                            return;
                        }
                        // An LFO redial is tried first. When it applies, no dial error is reported
                        // from this callback.
                        if (AtomManager.this.shouldProceedToLFODialing(atomException.getCode())) {
                            AtomManager.this.tryRedialingIfAPIFails(atomException);
                            return;
                        }
                        // Code mapping when the API code matches: 1008 to 5077, 1009 to 5078, 1030
                        // to 5071, 40019 to 5172, 5012, 5013 and 5015 kept, any other code to
                        // 5014. When it does not match, 5014 stays and every other code becomes
                        // 5029. For example, an unmatched 1234 ends as 5029 unless a mask exists
                        // for it.
                        int atomErrorCode;
                        if (AtomManager.this.isApiErrorCodeMatches(atomException.getCode())) {
                            if (atomException.getCode() == 1008) {
                                atomErrorCode = 5077;
                            } else if (atomException.getCode() == 1009) {
                                atomErrorCode = 5078;
                            } else if (atomException.getCode() == 1030) {
                                atomErrorCode = 5071;
                            }else if(atomException.getCode() == 40019){
                                atomErrorCode = 5172;
                            } else {
                                if (atomException.getCode() == 5012) {
                                    atomErrorCode = 5012;
                                } else if (atomException.getCode() == 5013) {
                                    atomErrorCode = 5013;
                                } else if (atomException.getCode() == 5015) {
                                    atomErrorCode  = 5015;
                                } else {
                                    atomErrorCode = 5014;
                                }
                            }
                        } else if (atomException.getCode() == 5014) {
                            atomErrorCode = 5014;
                        } else {
                            atomErrorCode = 5029;
                        }
                        String mappedMessage = Errors.getErrorMessage(atomErrorCode);
                        // A mask is looked up by the original code, not the mapped one. When
                        // present, it overrides both the code and the message chosen above.
                        ErrorMask errorMask = Errors.getMappedError(atomException.getCode());
                        if (errorMask != null) {
                            atomErrorCode = errorMask.getCode();
                            mappedMessage = errorMask.getMessage();
                        }
                        AtomException dialException = new AtomException(atomErrorCode,mappedMessage, atomException);
                        // The original exception stays as the cause, and its retryable flag is
                        // copied so callers get the same retry hint.
                        dialException.setRetryable(atomException.isRetryable());
                        AtomManager.this.onDialError(dialException, ConnectionDetails.getConnectionDetails(), "Disconnected");

                    }

                    @Override
                    public void onNetworkError(AtomException error) {
                        ConnectionDetails.getConnectionDetails().setTimeTakenToFindFastestServer(Common.getTimesDifferenceInDouble(AtomManager.this.getServerRequestTime, Common.getCurrentTime(Calendar.getInstance())));
                        if(!AtomManager.this.mIsCancel){
                            if(error.getCode() != 5015 && error.getCode() != 5014){
                                AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                            }else{
                                if (Common.isAnyProtocolOtherThanWireGuard(getVPNProperties())) {
                                    AtomManager.this.tryRedialingIfAPIFails(error);
                                    return;

                                } else {
                                    AtomManager.this.onDialError(error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                }
                            }
                        }
                    }

                }
        );
    }


    /**
     * Reports "OPEN_VPN" until vpnType has been set.
     */
    private String getCurrentVPNType() {
        if (vpnType != null) {
            return vpnType;
        }
        return "OPEN_VPN";
    }

    /**
     * Once loaded, the cached list is returned without a request. On success the plain data center
     * list and the country and city mappings are refreshed before the callback runs, so the
     * callback sees consistent data.
     */
    private void getDataCenters(final CollectionCallback<InventoryDataCenter> inventoryDataCenterCallback) {
        if (mInventoryDataCenterList != null) {
            inventoryDataCenterCallback.onSuccess(mInventoryDataCenterList);
            return;
        }
        if (atomRepository != null) {
            atomRepository.getDataCenters(mApiUrls.getInventory_getAllDatacenters(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody inventoryBody) {
                    if (inventoryBody != null) {
                        mInventoryDataCenterList = offlineInventoryProvider.getInventoryDataCentersFromInventory(inventoryBody);
                        mDataCenterList = offlineInventoryProvider.getDataCentersFromInventoryDataCenters(mInventoryDataCenterList);
                        AtomManager.this.mapDataCentersToCountries();
                        AtomManager.this.mapDataCentersToCities();
                        inventoryDataCenterCallback.onSuccess(mInventoryDataCenterList);
                    }
                }

                @Override
                public void onError(AtomException atomException) {
                    inventoryDataCenterCallback.onError(atomException);
                    return;
                }

                @Override
                public void onNetworkError(AtomException error) {
                    inventoryDataCenterCallback.onNetworkError(error);
                }
            });
        }
    }


    /**
     * Keyed by id, with null entries skipped. With duplicate ids, the later entry replaces the
     * earlier one.
     */
    private HashMap<Integer, InventoryDataCenter> getDataCentersHashMap(List<InventoryDataCenter> inventoryDataCenters) {
        HashMap<Integer, InventoryDataCenter> dataCenterHashMap = new HashMap<>();
        for (InventoryDataCenter inventoryDataCenter : inventoryDataCenters) {
            if (inventoryDataCenter != null) {
                dataCenterHashMap.put(inventoryDataCenter.getId(), inventoryDataCenter);
            }
        }
        return dataCenterHashMap;
    }

    /**
     * If decryption throws, the stored value is returned as it is, so mSecretKey works whether it
     * is held encrypted or plain.
     */
    private String getDecAtomSecretKey() {
        try {
            return ACH.INSTANCE.decrypt(mSecretKey);
        }catch (Exception exception){
            return mSecretKey;
        }
    }

    /**
     * Falls back to decrypting the telemetry key from ApiUrls. An exception from that fallback is
     * not caught here.
     */
    private String getDecryptedMPKey() {
        try {
            return ACH.INSTANCE.decrypt(lastEncryptedMPKey);
        } catch (Exception exception) {
            return ACH.INSTANCE.decrypt(ApiUrls.getInstance(mContext).getTelemetry_key());
        }
    }

    /**
     * A positive port from the inventory wins. Otherwise TCP gives 80, UDP gives 53, and any other
     * protocol or a null argument gives 0.
     */
    private int getDefaultPorNumber(InventoryProtocol inventoryProtocol) {
        if (inventoryProtocol != null) {
            if (inventoryProtocol.getDefaultPortNumber() > 0) {
                return inventoryProtocol.getDefaultPortNumber();
            } else if (inventoryProtocol.getProtocol().equals("TCP")) {
                return 80;
            } else if (inventoryProtocol.getProtocol().equals("UDP")) {
                return 53;
            }
        }
        return 0;
    }


    /**
     * The lambda accepts either the policy country or "US". When there is no policy country, no
     * country list, or no match, a built-in US country is created instead.
     */
    private com.lorrovia.core.models.Location getDefaultRecommendedLocation() {
        com.lorrovia.core.models.Location location = null;
        if (offlineInventoryProvider.getDefaultCountryFromPolicy() != null && mCountryList != null) {
            com.lorrovia.core.models.Country defaultCountry = Linq.from(mCountryList)
                    .where(country -> (country.getCountry().equals(offlineInventoryProvider.getDefaultCountryFromPolicy())) || (country.getCountry().equals("US")))
                    .firstOrNull();
            if (defaultCountry != null) {
                location = new com.lorrovia.core.models.Location();
                location.setCountry(defaultCountry);
            }
        }
        if (location == null) {
            location = new com.lorrovia.core.models.Location();
            com.lorrovia.core.models.Country country = new com.lorrovia.core.models.Country();
            country.setCountry("US");
            country.setName("United States");
            country.setIsoCode("US");
            country.setLatitude(37.09024);
            country.setLongitude(-95.712891);
            country.setFreemium(false);
            List<String> supportedFeatures = new ArrayList<>(Arrays.asList("PF", "OVPN_OBF", "QR"));
            country.setSupportedFeatures(supportedFeatures);
            // Each supported feature code becomes an active feature of type "network". For
            // example, PF, OVPN_OBF and QR give three features.
            if (!country.getSupportedFeatures().isEmpty()) {
                List<Feature> features = new ArrayList<>();
                for (int fIndex = 0; fIndex < country.getSupportedFeatures().size(); fIndex = fIndex + 1) {
                    Feature feature = new Feature();
                    feature.setName(country.getSupportedFeatures().get(fIndex));
                    feature.setType("network");
                    feature.setActive(true);
                    features.add(feature);
                }
                country.setFeatures(features);
            }
            // With a loaded protocol list, the first UDP match (case-insensitive) is recommended;
            // if there is none, no recommended protocol is set. Without a list, a fixed UDP, TCP,
            // IKEV and WireGuard set is built and UDP is recommended.
            if (mProtocolList != null) {
                country.setProtocols(mProtocolList);
                Protocol udpProtocol = Linq.from(mProtocolList)
                        .where(protocol -> protocol.getProtocol().equalsIgnoreCase("UDP"))
                        .firstOrNull();
                if (udpProtocol != null) {
                    country.setRecommendedProtocol(udpProtocol);
                }
            } else {
                List<Protocol> protocols = new ArrayList<>();
                Protocol udpProtocol = new Protocol();
                udpProtocol.setName("UDP");
                udpProtocol.setDefaultPortNumber(1210);
                udpProtocol.setProtocol("UDP");
                udpProtocol.setMultiport(true);
                udpProtocol.setMultiportRange("53, 5500-30000");
                protocols.add(udpProtocol);
                Protocol tcpProtocol = new Protocol();
                tcpProtocol.setName("TCP");
                tcpProtocol.setDefaultPortNumber(80);
                tcpProtocol.setProtocol("TCP");
                tcpProtocol.setMultiport(true);
                tcpProtocol.setMultiportRange("80, 5500-30000");
                protocols.add(tcpProtocol);
                Protocol ekivProtocol = new Protocol();
                ekivProtocol.setName("IKEV");
                ekivProtocol.setDefaultPortNumber(0);
                ekivProtocol.setProtocol("IKEV");
                protocols.add(ekivProtocol);
                Protocol wireGuard = new Protocol();
                wireGuard.setName("WireGuard");
                wireGuard.setDefaultPortNumber(0);
                wireGuard.setProtocol("WireGuard");
                protocols.add(wireGuard);
                country.setProtocols(protocols);
                country.setRecommendedProtocol(udpProtocol);
            }
            location.setCountry(country);
        }
        return location;
    }

    /**
     * Same steps as getDefaultRecommendedLocation, except the built-in country is freemium and
     * also carries TAG_FREEMIUM. Changes to one method need the same change in the other.
     */
    private com.lorrovia.core.models.Location getDefaultRecommendedLocationForFreemium() {
        com.lorrovia.core.models.Location location = null;
        if (offlineInventoryProvider.getDefaultCountryFromPolicy() != null && mCountryList != null) {
            com.lorrovia.core.models.Country defaultCountry = Linq.from(mCountryList)
                    .where(country -> (country.getCountry().equals(offlineInventoryProvider.getDefaultCountryFromPolicy())) || (country.getCountry().equals("US")))
                    .firstOrNull();
            if (defaultCountry != null) {
                location = new com.lorrovia.core.models.Location();
                location.setCountry(defaultCountry);
            }
        }
        if (location == null) {
            location = new com.lorrovia.core.models.Location();
            com.lorrovia.core.models.Country country = new com.lorrovia.core.models.Country();
            country.setCountry("US");
            country.setName("United States");
            country.setIsoCode("US");
            country.setLatitude(37.09024);
            country.setLongitude(-95.712891);
            country.setFreemium(true);
            List<String> supportedFeatures = new ArrayList<>(Arrays.asList("PF", "OVPN_OBF", "QR", "TAG_FREEMIUM"));
            country.setSupportedFeatures(supportedFeatures);
            if (!country.getSupportedFeatures().isEmpty()) {
                List<Feature> features = new ArrayList<>();
                for (int fIndex = 0; fIndex < country.getSupportedFeatures().size(); fIndex = fIndex + 1) {
                    Feature feature = new Feature();
                    feature.setName(country.getSupportedFeatures().get(fIndex));
                    feature.setType("network");
                    feature.setActive(true);
                    features.add(feature);
                }
                country.setFeatures(features);
            }
            if (mProtocolList != null) {
                country.setProtocols(mProtocolList);
                Protocol udpProtocol = Linq.from(mProtocolList)
                        .where(protocol -> protocol.getProtocol().equalsIgnoreCase("UDP"))
                        .firstOrNull();
                if (udpProtocol != null) {
                    country.setRecommendedProtocol(udpProtocol);
                }
            } else {
                List<Protocol> protocols = new ArrayList<>();
                Protocol udpProtocol = new Protocol();
                udpProtocol.setName("UDP");
                udpProtocol.setDefaultPortNumber(1210);
                udpProtocol.setProtocol("UDP");
                udpProtocol.setMultiport(true);
                udpProtocol.setMultiportRange("53, 5500-30000");
                protocols.add(udpProtocol);
                Protocol tcpProtocol = new Protocol();
                tcpProtocol.setName("TCP");
                tcpProtocol.setDefaultPortNumber(80);
                tcpProtocol.setProtocol("TCP");
                tcpProtocol.setMultiport(true);
                tcpProtocol.setMultiportRange("80, 5500-30000");
                protocols.add(tcpProtocol);
                Protocol ekivProtocol = new Protocol();
                ekivProtocol.setName("IKEV");
                ekivProtocol.setDefaultPortNumber(0);
                ekivProtocol.setProtocol("IKEV");
                protocols.add(ekivProtocol);
                Protocol wireGuard = new Protocol();
                wireGuard.setName("WireGuard");
                wireGuard.setDefaultPortNumber(0);
                wireGuard.setProtocol("WireGuard");
                protocols.add(wireGuard);
                country.setProtocols(protocols);
                country.setRecommendedProtocol(udpProtocol);
            }
            location.setCountry(country);
        }
        return location;
    }


    private String getDeviceType(Context context) {
        // "androidtv" is returned only when runningOnAndroidTV is true; every other device gets
        // "android".
        if (runningOnAndroidTV(context)) { /// checking android tv type
            return "androidtv";
        } else {
            return "android";
        }
    }

    private String getEncryptedMPKey() {
        String telemetryApiKey = ApiUrls.getInstance(mContext).getTelemetry_key();
        // The staging key is used only when every link of the chain down to the body is present
        // and the body is flagged staging. Any null along the way selects the telemetry key.
        if (offlineInventoryProvider != null && offlineInventoryProvider.getLocalFileData() != null && offlineInventoryProvider.getLocalFileData().getBody() != null && offlineInventoryProvider.getLocalFileData().getBody().isStaging()) {
            return SKs.INSTANCE.getStagingMP();
        } else {
            return telemetryApiKey;
        }
    }

    /**
     * Returns null until sInstance has been assigned.
     */
    public static AtomManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        return null;
    }

    /**
     * Polls the shared queue up to and including the first server whose type is "linux"
     * (case-insensitive). Servers polled before it are removed and not put back. For example,
     * [windows, linux, linux] returns the first linux and leaves one linux in the queue. A null or
     * empty queue gives null.
     */
    private Server getLinuxServer() {
        if (mServerQueue != null && !mServerQueue.isEmpty()) {
            while (!mServerQueue.isEmpty()) {
                Server server = mServerQueue.poll();
                if (server != null && !TextUtils.isEmpty(server.getServerType()) && server.getServerType().equalsIgnoreCase("linux")) {
                    return server;
                }
            }
        }
        return null;

    }

    /**
     * With no repository, the callback is never invoked, so a caller waiting on it gets no answer.
     */
    private void getMPEvents(CollectionCallback<String> callback) {
        if (atomRepository != null) {
            getRemoteMPAnalyticsEvents(callback);
        }
    }

    private void getRemoteMPAnalyticsEvents(CollectionCallback<String> callback) {
        if (atomRepository != null) {
            // Both onError and onNetworkError of the request reach the caller through onError.
            atomRepository.getMPAnalyticsEvents(mApiUrls.getInventory_getResellerMixpanelEvent(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), new Callback<MPBody>() {
                @Override
                public void onSuccess(MPBody response) {
                    callback.onSuccess(response.getMpEvent());
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Method to fetch the LocalData from URL
     * <p>
     * Saves the fetched inventory to the local app file and populates the inventory from it.
     * If the response does not belong to the reseller or cannot be read, the inventory is populated from the API.
     *
     * @param resellerId -(Mandatory)
     */

    private void getLocalDataFromS3Url(int resellerId) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getLocaldataJson(resellerId, new Callback() {
                @Override
                public void onSuccess(Object response) {
                    if (response != null) {
                        try {
                            InventoryResponse inventoryResponse = Common.getObjectFromGSON(Common.getJSON(response, LinkedTreeMap.class), InventoryResponse.class);

                            if (AtomManager.this.isValidResellerId(inventoryResponse)) {

                                // The file write runs as a background task. Its result is
                                // "success", or null when the write threw, and on null nothing
                                // below runs.
                                AsyncTask.execute(new Task() {
                                    @Override
                                    public Object doInBackground() {
                                        try {
                                            offlineInventoryProvider.saveContentToLocalAppFile(mContext, Common.getJSON(inventoryResponse), "localdata.json");
                                            return "success";
                                        } catch (Exception e) {
                                            return null;
                                        }
                                    }

                                    @Override
                                    public void onSuccess(Object result) {

                                        if (result != null) {
                                            offlineInventoryProvider.populateInventoryFromLocal(offlineInventoryProvider.getLocalFileData());
                                            // Data centers are pinged only when no earlier ping
                                            // optimization succeeded. This instance is then
                                            // registered for connectivity changes.
                                            if (!AtomManager.this.isPingOptimizationSuccessful) {
                                                AtomManager.this.pingAllDataCenters();
                                                mInternetAvailabilityChecker.addInternetConnectivityListener(AtomManager.getCurrentInstance());
                                            }

                                            // The port scan runs only while the VPN is
                                            // disconnected, and only when both the protocol list
                                            // and the acknowledgement server list have been
                                            // loaded.
                                            if (getCurrentVpnStatus(mContext).equalsIgnoreCase("DISCONNECTED")) {
                                                if(mProtocolInventoryList!=null && mAcknowledgementServerInventoryList != null){
                                                    // inventoryProtocol is null when no protocol named
                                                    // UDP (compared ignoring case) is in the list, and
                                                    // then no port scan starts.
                                                    InventoryProtocol inventoryProtocol = (InventoryProtocol) Linq.from(mProtocolInventoryList).where(obj->obj.getProtocol().equalsIgnoreCase("UDP")).firstOrNull();
                                                    if(inventoryProtocol!=null) {
                                                        // The DNS of the first acknowledgement server is
                                                        // used, so this list must hold at least one entry
                                                        // whenever the scan is reached.
                                                        new PortManager(
                                                                mContext,
                                                                mAcknowledgementServerInventoryList.get(0).getDns(),
                                                                inventoryProtocol,
                                                                new PortSearchInterface() {
                                                                    @Override
                                                                    public void onScanSuccess(int port) {
                                                                        // A found port is stored before the data centers are
                                                                        // pinged again, so the new pings can use it. A
                                                                        // failed scan leaves the earlier ping results as
                                                                        // they are.
                                                                        AtomManager.setUpdScannedPort(AtomManager.this, port);
                                                                        AtomManager.this.pingAllDataCenters();
                                                                    }

                                                                    @Override
                                                                    public void onScanFail() {
                                                                    }
                                                                });

                                                    }
                                                }
                                            }

                                            AtomConfiguration atomConfiguration =  mAtomConfiguration;
                                            if(atomConfiguration!=null) {
                                                if (atomConfiguration.isAnalyticsEnabled()) {
                                                    String lastEncryptedMPKey = AtomManager.this.lastEncryptedMPKey;
                                                    // The Mixpanel instance is rebuilt only when no
                                                    // encrypted key was stored yet, or when the stored
                                                    // one differs from the fetched key, compared
                                                    // ignoring case. The stored key is updated first,
                                                    // then the instance is built from the decrypted key.
                                                    if (lastEncryptedMPKey == null || (!lastEncryptedMPKey.equalsIgnoreCase(AtomManager.fetchEncryptedMPKey(AtomManager.this)))) {
                                                        AtomManager.this.lastEncryptedMPKey = AtomManager.fetchEncryptedMPKey(AtomManager.this);
                                                        MPAnalyticsManager.setInstance(MixpanelAPI.getInstance(mContext, AtomManager.this.getDecryptedMPKey(), false));
                                                    }


                                                    // mpEventsList is assigned only on the failure paths
                                                    // of this fetch. Here it holds a list from an
                                                    // earlier call, if any, and the validator is rebuilt
                                                    // only then.
                                                    if (mpEventsList != null) {
                                                        MPValidator.saveMPEvents(mContext, mpEventsList);
                                                        MPValidator.build(mContext);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                            } else {
                                // A response for another reseller falls back to the API inventory.
                                // So does any exception while parsing it, caught below.
                                AtomManager.this.populateInventoryFromAPI();
                            }
                        } catch (Exception e) {
                            AtomManager.this.populateInventoryFromAPI();
                        }
                    }
                }

                @Override
                public void onError(AtomException e) {
                    // When the local data fetch fails, only the analytics event list is fetched,
                    // and the inventory is not populated on this path. Failures of that event
                    // fetch are ignored, and mpEventsList keeps its earlier value.
                    AtomManager.this.getMPEvents(new CollectionCallback<String>() {
                        @Override
                        public void onSuccess(List<String> response) {
                            // A null event list leaves the earlier list and the saved events
                            // unchanged.
                            if(response!=null) {
                                mpEventsList = response;
                                MPValidator.saveMPEvents(mContext, response);
                                MPValidator.build(mContext);
                            }
                        }

                        @Override
                        public void onError(AtomException e) {

                        }

                        @Override
                        public void onNetworkError(AtomException e) {

                        }
                    });
                }

                @Override
                public void onNetworkError(AtomException e) {
                    AtomManager.this.getMPEvents(new CollectionCallback<String>() {
                        @Override
                        public void onSuccess(List<String> response) {
                            if(response!=null){
                                mpEventsList = response;
                                MPValidator.saveMPEvents(mContext, response);
                                MPValidator.build(mContext);
                            }
                        }

                        @Override
                        public void onError(AtomException e) {

                        }

                        @Override
                        public void onNetworkError(AtomException e) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Method to fetch the remote config values from the S3 url
     * and save them in the local remote config file.
     *
     * @param resellerId
     */
    private void getRemoteConfigFromS3(int resellerId) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getRemoteConfigJson(resellerId, new Callback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    if (response != null) {
                        RemoteConfigResponse remoteConfigResponse = Common.getObjectFromGSON(Common.getJSON(response, LinkedTreeMap.class), RemoteConfigResponse.class);

                        // The remote config is written only when its JSON passes the
                        // isJsonDeSerialized check for "remoteconfig.json". Otherwise the earlier
                        // file and config stay in use.
                        if (offlineInventoryProvider.isJsonDeSerialized(Common.getJSON(remoteConfigResponse), "remoteconfig.json")) {
                            AsyncTask.execute(new Task() {
                                @Override
                                public Object doInBackground() {
                                    try {
                                        offlineInventoryProvider.saveContentToLocalAppFile(mContext, Common.getJSON(remoteConfigResponse), "remoteconfig.json");
                                        return "success";
                                    } catch (Exception e) {
                                        return null;
                                    }
                                }

                                @Override
                                public void onSuccess(Object result) {
                                    if (result != null) {
                                        // This runs only after the write returned "success". The
                                        // status then gets the config populated from the saved
                                        // file.
                                        offlineInventoryProvider.populateRemoteConfig(offlineInventoryProvider.getRemoteConfigData());
                                        AtomController.mStatus.setRemoteConfig(offlineInventoryProvider.getRemoteConfig());
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public void onError(AtomException e) {
                }

                @Override
                public void onNetworkError(AtomException e) {
                }
            });
        }
    }

    /**
     * method to fetch policy.json file response from s3 URL and save in local
     *
     * @param resellerId
     */
    private void getPolicyJson(int resellerId) {
        if (atomVPNRepository != null) {
            atomVPNRepository.getPolicyJson(resellerId, new Callback<PolicyJsonResponse>() {
                @Override
                public void onSuccess(PolicyJsonResponse response) {
                    if (response != null) {
                        {
                            // mContext is a public field, so it is read once into a local. The
                            // null check and both uses below then see the same value.
                            Context context = mContext;
                            if (context != null) {
                                // The policy is set in memory before it is saved, and neither
                                // happens when no context is available.
                                AtomManager.this.policyJson = response;
                                offlineInventoryProvider.savePolicyJsonToLocal(context, "policy.json", response);
                            }
                        }

                    }
                }

                @Override
                public void onError(AtomException e) {
                    e.getMessage();
                }

                @Override
                public void onNetworkError(AtomException e) {
                    e.getMessage();
                }
            });
        }
    }

    private Protocol getLocalSecondaryProtocol() {
        return this.secondaryProtocol;
    }

    private Protocol getLocalTertiaryProtocol() {
        return this.tertiaryProtocol;
    }

    /**
     * Returns 0, 1 or 2 for the first of the given protocols whose name matches, else 3.
     */
    private int getPriority(String protocolName, Protocol primary, Protocol secondary, Protocol tertiary) {
        // Names are compared case-sensitively, unlike the ignore-case checks elsewhere in this
        // class. A null protocol is skipped, not matched. For example, with primary "A", secondary
        // null and tertiary "B", the name "B" gives 2 and "C" gives 3.
        if (primary != null && primary.getProtocol().equals(protocolName)) {
            return 0;
        }
        if (secondary != null && secondary.getProtocol().equals(protocolName)) {
            return 1;
        }
        if (tertiary != null && tertiary.getProtocol().equals(protocolName)) {
            return 2;
        }
        return 3;
    }

    /**
     * Method to fetch channels list response from the API
     *
     * @param callback
     */

    private void getRemoteChannels(CollectionCallback<Channel> callback) {
        if (atomRepository != null) {
            atomRepository.getChannels(mApiUrls.getInventory_getChannels(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), "android",new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        // Both channel lists come from the same response. The caller gets a copy,
                        // so changing it does not alter mChannelList.
                        mChannelInventoryList = offlineInventoryProvider.getInventoryChannelsFromInventory(response);
                        mChannelList = offlineInventoryProvider.getChannelsFromInventory(response);
                        callback.onSuccess(new ArrayList<>(mChannelList));
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch protocols list response from the API
     *
     * @param callback
     */

    private void getRemoteProtocols(CollectionCallback<Protocol> callback) {
        if (atomRepository != null) {
            // As in getRemoteAnalyticsEvents, network errors reach the caller through onError, not
            // onNetworkError.
            atomRepository.getProtocols(mApiUrls.getInventory_getProtocols(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), "android",new CollectionCallback<InventoryProtocol>() {
                @Override
                public void onSuccess(List<InventoryProtocol> response) {
                    // The predicate drops null entries and protocols not supported on Android.
                    // mProtocolList is then built from this filtered list only.
                    mProtocolInventoryList = Linq.from(response).where(protocol -> protocol != null &&
                            isAndroidSupportedProtocol(protocol.getProtocol())).toList();
                    mProtocolList = offlineInventoryProvider.getProtocolFromInventory(mProtocolInventoryList);

                    ArrayList<Protocol> filteredProtocols = new ArrayList<>(mProtocolList);
                    callback.onSuccess(filteredProtocols);
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * Method to fetch Cities list response from the API
     *
     * @param callback
     */

    private void getRemoteCities(CollectionCallback<com.lorrovia.core.models.City> callback) {
        if (atomRepository != null) {
            atomRepository.getCities(mApiUrls.getInventory_getCities(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),"android", new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        mCityInventoryList = offlineInventoryProvider.getInventoryCitiesFromInventory(response);
                        mCityList = offlineInventoryProvider.getCitiesFromInventory(response);
                        // Data centers are mapped after both city lists are assigned and before
                        // the caller is notified.
                        AtomManager.this.mapDataCentersToCities();
                        callback.onSuccess(new ArrayList<>(mCityList));
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch countries list response from the API
     *
     * @param callback
     */

    private void getRemoteCountries(CollectionCallback<com.lorrovia.core.models.Country> callback) {
        if (atomRepository != null) {
            atomRepository.getCountries(mApiUrls.getInventory_getCountries(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),"android", new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        mCountryInventoryList = offlineInventoryProvider.getInventoryCountriesFromInventory(response);
                        List<com.lorrovia.core.models.Country> countryListFromResponse = offlineInventoryProvider.getCountriesFromInventory(response);
                        // Each country's protocol list is replaced in place with only its
                        // Android-supported protocols, and countries left with a null or empty
                        // list are dropped. The setProtocols call changes the country objects
                        // themselves, so countryListFromResponse also holds the reduced protocol
                        // lists afterwards.
                        List<com.lorrovia.core.models.Country> finalCountryList = Linq.from(countryListFromResponse).where(country -> {
                            country.setProtocols(Linq.from(country.getProtocols()).where(protocol -> isAndroidSupportedProtocol(protocol.getProtocol())).toList());
                            if (country.getProtocols() != null) {
                                return !country.getProtocols().isEmpty();
                            } else {
                                return false;
                            }
                        }).toList();

                        // The smart dialing list is built from the full response list, so
                        // countries dropped above for having no Android protocol can still appear
                        // there, with the reduced protocol lists set above.
                        AtomManager.this.mCountriesForSmartDialingList = AtomManager.this.getSmartCountriesListFromCountries(countryListFromResponse);
                        mCountryList = finalCountryList;
                        // Data centers are mapped only after mCountryList holds the filtered
                        // countries.
                        AtomManager.this.mapDataCentersToCountries();
                        callback.onSuccess(new ArrayList<>(mCountryList));
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch the remote ACKServers from APi
     *
     * @param callback
     */

    private void getRemoteAcknowledgmentServers(CollectionCallback<InventoryAcknowledgementServer> callback) {
        if (atomRepository != null) {
            atomRepository.getAcknowledgementServers(mApiUrls.getInventory_getAcknowledgementServer(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), "android",new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        mAcknowledgementServerInventoryList = offlineInventoryProvider.getInventoryAcknowledgmentServersFromInventory(response);
                        // The caller receives the stored list itself, not a copy as in the other
                        // fetches, so changes to it reach mAcknowledgementServerInventoryList.
                        callback.onSuccess(mAcknowledgementServerInventoryList);
                    }

                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    /**
     * Method to fetch the configuration(ovpn values) from the API
     *
     * @param callback
     */

    private void getRemoteConfigurations(CollectionCallback<InventoryOvpnConfiguration> callback) {
        if (atomRepository != null) {
            atomRepository.getAllConfigurations(mApiUrls.getInventory_getConfiguration(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(),"android", new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {
                        // The configurations are passed straight to the caller and not kept in a
                        // field.
                        callback.onSuccess(response.getOvpnConfiguration());
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }

    @Deprecated(forRemoval = true, since = "6.0.0")
    private void getRemoteSmartConnect(CollectionCallback<InventorySmartConnect> callback) {
        if (atomRepository != null) {
            Map<String, String> queries = new HashMap<>();
            queries.put("sDeviceType", "android");
            // The reseller id comes from the resellerId field and is sent as a string query value.
            queries.put("iResellerId", String.valueOf(resellerId));
            atomRepository.getSmartConnect(mApiUrls.getInventory_getSmartConnect(), mApiUrls.getAuthAccessToken(), queries, getDecAtomSecretKey(), new Callback<InventoryBody>() {
                @Override
                public void onSuccess(InventoryBody response) {
                    if (response != null) {

                        mSmartConnectInventoryList = offlineInventoryProvider.getInventorySmartConnectFromInventory(response);
                        ArrayList<InventorySmartConnect> filteredSmartConnects = new ArrayList<>(mSmartConnectInventoryList);
                        callback.onSuccess(filteredSmartConnects);
                    }
                }

                @Override
                public void onError(AtomException e) {
                    callback.onError(e);
                }

                @Override
                public void onNetworkError(AtomException e) {
                    callback.onNetworkError(e);
                }
            });
        }
    }


    @Deprecated(forRemoval = true, since = "6.0.0")
    private void getSmartConnect(CollectionCallback<InventorySmartConnect> callback) {
        // Once loaded, the list is served as a copy without a new request. While both the list and
        // the repository are null, this call repeats every 2000 ms on the main looper with no
        // limit.
        if (mSmartConnectInventoryList == null) {
            if (atomRepository != null) {
                getRemoteSmartConnect(callback);
            } else {
                try {
                    // Retry after a delay while the repository is not yet available
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> getSmartConnect(callback), 2000);
                } catch (Exception exception) {
                }
            }
        } else {
            ArrayList<InventorySmartConnect> filteredSmartConnects = new ArrayList<>(mSmartConnectInventoryList);
            callback.onSuccess(filteredSmartConnects);
        }

    }

    private void getSourceCountry() {
        // The source country is looked up only while disconnected, when the IP seen is the
        // device's own network address and not a VPN server's. Lookup errors are ignored.
        if (getCurrentVpnStatus(mContext).equalsIgnoreCase("DISCONNECTED")) {
            if (atomRepository != null) {
                atomRepository.getLocationFromIP(mApiUrls.getIpmanagement_ip2location(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), new Callback<IP2LocationResponse>() {
                    @Override
                    public void onSuccess(IP2LocationResponse response) {
                        AtomManager.this.updateUserSourceCountry(response);
                    }

                    @Override
                    public void onError(AtomException e) {
                        e.getMessage();
                    }

                    @Override
                    public void onNetworkError(AtomException e) {
                        e.getMessage();
                    }
                });
            }
        }
    }

    /**
     * A null list gives null here, while getSmartCountriesListFromCountryWithDataCenter gives an
     * empty list for the same input. Callers must handle the two cases differently.
     */
    private List<com.lorrovia.core.models.Country> getSmartCountriesListFromCountries(List<com.lorrovia.core.models.Country> countries) {
        if (countries != null) {
            return Linq.from(countries).where(country -> country.isSmartDialingSupported()).toList();
        }
        return null;
    }

    private List<com.lorrovia.core.models.Country> getSmartCountriesListFromCountryWithDataCenter(List<com.lorrovia.core.models.Country> countries) {
        if (countries != null) {
            List<com.lorrovia.core.models.Country> smartConnectCountryList = Linq.from(countries).where(country -> country.isSmartDialingSupported()).toList();
            // Every country here must be a CountryImpl, or the cast throws. Only smart-dialing
            // countries with at least one data center are kept.
            return Linq.from(smartConnectCountryList).where(country -> ((CountryImpl) country).getDatacenters() != null && !((CountryImpl) country).getDatacenters().isEmpty()).toList();
        }
        return new ArrayList<>();
    }

    /**
     * A null type, and any name other than the exact "IKEV" or "WireGuard", maps to OPEN_VPN. For
     * example, "ikev" gives OPEN_VPN.
     */
    private static String getVPNType(String type) {
        String vpnType;
        if (type != null) {
            switch (type) {
                case "IKEV":
                    vpnType = "STRONG_SWAN";
                    break;
                case "WireGuard":
                    vpnType = "WIRE_GUARD";
                    break;
                default:
                    vpnType = "OPEN_VPN";
                    break;
            }
        } else {
            vpnType = "OPEN_VPN";
        }
        return vpnType;
    }

    private ProfileManager getVpnProfileManger(Context context) {
        return ProfileManager.getInstance(context);
    }

    // Static entry points that let nested classes reach the private dialing methods.
    static void callDialOVPNFromQueue(AtomManager manager, Context context, Queue queue) {
        manager.dialOVPNFromQueue(context, queue);
    }

    static void callDialVpnUsingServers(AtomManager manager, Context context, Queue queue) {
        manager.dialVpnUsingServers(context, queue);
    }

    static void callDisconnectVPN(AtomManager manager, Context context) {
        manager.disconnectVPN(context);
    }

    static void callDoPingProcess(AtomManager manager, List list, CollectionCallback callback) {
        manager.doPingProcess(list, callback);
    }

    static void callFillPortNumberMultiDedicateDNS(AtomManager manager, MultipleDedicatedDNSRequest request, List list) {
        manager.fillPortNumberMultiDedicateDNS(request, list);
    }

    /**
     * Pausing is refused while always-on VPN is active. In that case listeners get the error and
     * no state changes. Otherwise the pause always uses the 5-minute timer. All connection-detail
     * flags are set before disconnect is called, so they are already in place when it runs.
     */
    private void handlePauseFromNotification() {
        if (AndroidUtils.INSTANCE.isAlwaysOnActive(mContext)) {
            invokeOnPauseError(5196);
            return;
        }
        this.pauseTimer = PauseVPNTimer.MINUTES_5;
        this.isPausingVPN = true;
        ConnectionDetails.getConnectionDetails().setPauseVPNTimer(this.pauseTimer);
        ConnectionDetails.getConnectionDetails().setCancelled(false);
        ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
        ConnectionDetails.getConnectionDetails()
                .setDisconnectedManually(true);
        ConnectionDetails.getConnectionDetails()
                .setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);
        disconnect(this.mContext);
    }

    /**
     * The token is fetched only in the main process, that is, when the current process name equals
     * the package name. If either name is empty, the fetch is skipped.
     */
    private void initAccessToken(Application application) {
        String appPackageName = application.getApplicationContext().getPackageName();
        String currentProcessName = com.lorrovia.sdk.android.common.Utils.INSTANCE.getCurrentProcessName(application.getApplicationContext());
        if (!TextUtils.isEmpty(appPackageName) && !TextUtils.isEmpty(currentProcessName)) {
            if (appPackageName.equals(currentProcessName)) {
                String secretKey = getDecAtomSecretKey();
                getAccessToken(secretKey);
            }
        }
    }

    /**
     * Order matters. Listeners are attached and injection runs before the registry and remote
     * config are handed to the status object. The access token is requested last. Remote config is
     * passed only when an inventory provider is set.
     */
    private void initAtomController(Application application) {
        this.atomController = new AtomController(application);
        initAtomControllerListener(application.getBaseContext());
        AtomController.getComponent(application).injectAtom(this);
        AtomController.mStatus.setStatusListenerRegistry(this.statusListenerRegistry);
        if (this.offlineInventoryProvider != null) {
            AtomController.mStatus.setRemoteConfig(this.offlineInventoryProvider.getRemoteConfig());
        }
        initAccessToken(application);
    }

    private void initAtomControllerListener(final Context context) {
        AtomController.mStatus.setVPNStateListeners(mVpnStateListeners);
        AtomController.mStatus.setConnectedLocationListeners(mConnectedLocationListener);
        AtomController.mStatus.setUnableToConnectListener((e, details) -> tryRedialing(context, e, details));
        AtomController.mStatus.setAnalyticsEventListener(eventListener);
    }

    /**
     * The encrypted key is stored before analytics starts, so it is kept even if analytics setup
     * throws. Any failure here is printed and swallowed so initialization continues.
     */
    private void initializeMP(Application application) {
        try {
            lastEncryptedMPKey = getEncryptedMPKey();
            MPAnalyticsManager.getInstance(application.getApplicationContext(), getDecryptedMPKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is an error code passed to every listener as an AtomValidationException. The
     * list lock is held while iterating, so code that changes the list must also lock on it.
     */
    private void invokeOnPauseError(int pauseAlwaysOnModeActive) {
        synchronized (mVpnStateListeners) {
            for (VPNStateListener vpnStateListener : mVpnStateListeners) {
                vpnStateListener.onPaused(new AtomValidationException(
                                pauseAlwaysOnModeActive,
                                Errors.getErrorMessage(pauseAlwaysOnModeActive),
                                null
                        ),
                        ConnectionDetails.getConnectionDetails()
                );
            }
        }
    }

    /**
     * Plain membership test. The set is rebuilt on each call and the order of codes does not
     * matter.
     */
    private boolean isApiErrorCodeMatches(int errorCode) {
        Set<Integer> codeList = new HashSet<>(Arrays.asList(
                1002,
                1003,
                1004,
                1005,
                1006,
                1008,
                1009,
                1012,
                1013,
                1014,
                1016,
                1017,
                1030,
                1031,
                1051,
                11002,
                40019,
                5004,
                70301,
                70302,
                70309,
                60001,
                60002,
                5012,
                5013,
                5015));
        return codeList.contains(errorCode);
    }

    /**
     * Returns true for connection method "Params" or "Manual" (case-insensitive), or for type
     * MANUAL_WITH_DEDICATED_VPS. The result is set before the log line. If only the log line
     * throws, for example on a null connection type, the value already computed is still returned.
     */
    private boolean isAtomShieldSupported() {
        boolean isSupported = false;
        String tag = "TBlocker";
        try {
            String connectionMethod = ConnectionDetails.getConnectionDetails().getConnectionMethod();
            ConnectionType connectionType = ConnectionDetails.getConnectionDetails().getConnectionType();
            if (("Params".equalsIgnoreCase(connectionMethod)
                    || ("Manual".equalsIgnoreCase(connectionMethod))
                    || connectionType == ConnectionType.MANUAL_WITH_DEDICATED_VPS)) {
                isSupported = true;
            }
            UtilsKt.logD("AtomShield supported in " + connectionMethod + "/" + connectionType.name() + ": "
                            + isSupported,
                    tag);
            return isSupported;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * Case-sensitive: "udp" returns false here, while isOpenVpnProtocols accepts it. A null server
     * gives false.
     */
    private boolean isOVPNProtocol(Server server) {
        if (server != null) {
            return (server.getProtocol().equals("UDP") || server.getProtocol().equals("TCP"));
        } else {
            return false;
        }
    }

    private Boolean isOpenVpnProtocols(Protocol protocol) {
        return (protocol.getProtocol().equalsIgnoreCase("TCP")
                || protocol.getProtocol().equalsIgnoreCase("UDP"));
    }

    private boolean isProfileSet(Context context) {
        return getVpnProfileManger(context).getProfileByName(PROFILE_NAME) != null;
    }

    // Tries to write the profile up to three times.
    private void isProfileWriteSuccess(Context context) {
        for (int i = 0; i < 3; i++) {
            try {
                configureProfile(context);
                return;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns false when properties or the feature list are missing, or when reading them throws.
     */
    private boolean isTrackerAndAdBlockerRequestedByUser() {
        boolean isBlackListedDomainEnabled = false;
        String tag = "TBlocker";
        try {
            VPNProperties properties = this.getVPNProperties();
            if (properties != null
                    && properties.getAtomShieldFeatures() != null
                    && properties
                    .getAtomShieldFeatures()
                    .contains(AtomShieldFeature.TRACKER_AND_AD_BLOCKER)) {
                isBlackListedDomainEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilsKt.logD("isRequested Tracker and Ad = " + isBlackListedDomainEnabled, tag);
        return isBlackListedDomainEnabled;
    }

    private boolean isVPNAlreadyConnected(Context context) {
        return getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTED");
    }

    private boolean isVPNDisconnected() {
        return getCurrentVpnStatus(this.mContext)
                .equalsIgnoreCase("DISCONNECTED");
    }

    private boolean isVPNDisconnecting(Context context) {
        return getCurrentVpnStatus(context)
                .equalsIgnoreCase("DISCONNECTING");
    }

    private boolean isVPNPaused() {
        return getCurrentVpnStatus(this.mContext)
                .equalsIgnoreCase("PAUSED");
    }

    /**
     * The reseller id must be present and greater than 0, so an id of 0 is invalid.
     */
    private boolean isValidResellerId(InventoryResponse response) {
        return response != null && response.getBody() != null && response
                .getBody()
                .getResellerId() != null && response
                .getBody()
                .getResellerId() > 0;
    }

    /**
     * Only inventory protocols with isMultiPort exactly 1 can match. Names are compared exactly,
     * case-sensitive, against the primary, then secondary, then tertiary protocol. A match sets
     * the multi-port flag to "1". No match leaves the flag untouched.
     */
    private boolean matchesMultiPortProtocol(VPNProperties vpnProperties, InventoryProtocol inventoryProtocol) {
        if (inventoryProtocol.isMultiPort() != 1) {
            return false;
        }
        if (vpnProperties.getProtocol() != null && inventoryProtocol.getProtocol().equals(vpnProperties.getProtocol().getProtocol())) {
            setIsMultiPortEnabledFromProtocol("1");
            return true;
        }
        if (vpnProperties.getSecondaryProtocol() != null && inventoryProtocol.getProtocol().equals(vpnProperties.getSecondaryProtocol().getProtocol())) {
            setIsMultiPortEnabledFromProtocol("1");
            return true;
        }
        if (vpnProperties.getTertiaryProtocol() != null && inventoryProtocol.getProtocol().equals(vpnProperties.getTertiaryProtocol().getProtocol())) {
            setIsMultiPortEnabledFromProtocol("1");
            return true;
        }
        return false;
    }

    /**
     * Dialing with an IP is allowed only when the config string is non-null and non-empty.
     */
    private Unit updateDialWithIpAllowed(String remoteConfig) {
        offlineInventoryProvider.isAllowedToDialWithIP =
                remoteConfig != null && !remoteConfig.isEmpty();
        return null;
    }

    /**
     * timeOut is in milliseconds and ticks come once a second, so 30000 gives about 30 ticks.
     * Cancelling on a tick once the status is CONNECTED stops onFinish from running. If the status
     * is still CONNECTING at the end, it disconnects and then either redials with the next queued
     * server or reports a dial error and refreshes the notification.
     */
    private void startWireGuardConnectTimer(int timeOut) {
        new CountDownTimer(timeOut, 1000L) {
            @Override
            public void onFinish() {
                if (getCurrentVpnStatus(mContext).equalsIgnoreCase("CONNECTING")) {
                    disconnectVPN(mContext);
                    if (!mServerQueue.isEmpty()) {
                        AtomManager.this.onRedialing(new AtomException(5132, Errors.getErrorMessage(5132)), ConnectionDetails.getConnectionDetails());
                        dialVpnUsingServers(mContext, mServerQueue);
                    } else {
                        AtomManager.this.onDialError(new AtomException(5132, Errors.getErrorMessage(5132)), ConnectionDetails.getConnectionDetails(), vpnState);
                        wireGuardVPNConfiguration.updateNotification(vpnState);
                    }
                }
            }

            @Override
            public void onTick(long arg0) {
                if (getCurrentVpnStatus(mContext).equalsIgnoreCase("CONNECTED")) {
                    try {
                        cancel();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * A non-empty dedicated IP replaces the server IP in the connection details. The profile is
     * set in either case.
     */
    private void setServerIpAndProfile(Context context, Server server, String dedicatedIP) {
        if (!TextUtils.isEmpty(dedicatedIP)) {
            ConnectionDetails.getConnectionDetails().setServerIP(dedicatedIP);
        }
        setServerOnVpnProfile(context, server);
    }

    /**
     * With no listeners registered, the disconnect path runs instead of a dial error.
     */
    private void notifyDialErrorAfterDisconnect(Context context, AtomException e, ConnectionDetails details) {
        Common.printTestLog("current VPN Status when on DialError: "
                + getCurrentVpnStatus(context));
        if (mVpnStateListeners.isEmpty()) {
            onDisconnected(false);
        } else {
            onDialError(e, details, "Disconnected");
        }
    }

    private void notifyDialErrorAfterStopRetry(Context context, AtomException e, ConnectionDetails details) {
        Common.printTestLog("current VPN Status when on DialError: "
                + getCurrentVpnStatus(context));
        if (mVpnStateListeners.isEmpty()) {
            onDisconnected(false);
        } else {
            onDialError(e, details, "Disconnected");
        }
    }

    /**
     * Does nothing once vpnState is "Disconnected". If the first stopVPN returns false, it tries
     * again after 100 ms on the main thread, making up to three more calls. It stops early if the
     * state becomes "Disconnected" elsewhere. After that loop the state is set to "Disconnected"
     * whether or not any call returned true.
     */
    private void disconnectVPNWithRetry() {
        if (!this.vpnState.equals("Disconnected")) {
            try {
                if (!mOVpnService.stopVPN(false)) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (vpnState.equals("Disconnected"))
                            return;
                        try {
                            boolean isSucceeded = false;
                            for (int i = 0; i < 3; i++) {
                                if (!vpnState.equals("Disconnected")) {
                                    if (isSucceeded) {
                                        break;
                                    }
                                    isSucceeded = mOVpnService.stopVPN(false);
                                } else return;
                            }
                            vpnState = "Disconnected";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, 100L);
                } else {
                    this.vpnState = "Disconnected";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchAcknowledgementServers(CollectionCallback callback) {
        this.getRemoteAcknowledgmentServers(callback);
    }

    private void fetchConfigurations(CollectionCallback callback) {
        this.getRemoteConfigurations(callback);
    }

    /**
     * Requires sourceCountry to be set. Cities are compared by exact name and countries by ISO2
     * code.
     */
    private boolean matchesSourceCity(City x) {
        return x.getName() != null && x.getName().equals(this.sourceCountry.getCity());
    }

    private boolean matchesSourceCountry(Country x) {
        return x.getIsoCode() != null && x.getIsoCode().equals(this.sourceCountry.getIso2());
    }

    private void fetchChannels(final CollectionCallback callback) {
        this.getRemoteChannels(callback);
    }

    private void fetchCities(final CollectionCallback callback) {
        this.getRemoteCities(callback);
    }

    /**
     * Returns without calling the callback when the VPN is not CONNECTED or no repository is set.
     * A success with a null result or a null country list also never reaches the callback.
     */
    private void fetchConnectedLocation(final Callback callback) {
        if (!"CONNECTED".equalsIgnoreCase(getCurrentVpnStatus(this.mContext)) || this.atomVPNRepository == null)
            return;
        this.atomVPNRepository.getConnectedLocationInfo(new Callback<LocationResponse>() {
            @Override
            public void onSuccess(LocationResponse result) {
                if (result == null || mCountryList == null) return;
                com.lorrovia.core.models.Location location = new com.lorrovia.core.models.Location();
                if (result.getIp() != null)
                    location.setIp(result.getIp().getClientIP());
                if (result.getCountry() != null) {
                    // The country is matched by name ignoring case. When nothing matches, the
                    // location's country stays unset.
                    com.lorrovia.core.models.Country country =
                            Linq.from(mCountryList)
                                    .where(x -> x
                                            .getCountry()
                                            .equalsIgnoreCase(result
                                                    .getCountry()
                                                    .getCountry()))
                                    .firstOrNull();
                    if (country != null) {
                        location.setCountry(country);
                    }
                }
                if (result.getCity() != null) {
                    // The city is matched by id rather than by name. When nothing matches, the
                    // location's city stays unset.
                    com.lorrovia.core.models.City city =
                            Linq.from(mCityList)
                                    .where(x -> x.getId() == result.getCity().getId())
                                    .firstOrNull();
                    if (city != null) {
                        location.setCity(city);
                    }
                }
                if (result.getServer() != null) {
                    location.setServer(result.getServer());
                }

                callback.onSuccess(location);
            }

            @Override
            public void onError(AtomException throwable) {
                callback.onError(throwable);
            }

            @Override
            public void onNetworkError(AtomException throwable) {
                callback.onNetworkError(throwable);
            }
        });
    }

    private void fetchCountries(CollectionCallback callback) {
        this.getRemoteCountries(callback);
    }

    private void fetchCountriesForSmartDialing(CollectionCallback callback) {
        getCountries(callback);
    }

    private boolean matchesDefaultCountry(com.lorrovia.core.models.Country x) {
        return x
                .getCountry()
                .equalsIgnoreCase(offlineInventoryProvider.getDefaultCountry().getCountry());
    }

    /**
     * Same name match as the default country, ignoring case, but the country must also be
     * freemium.
     */
    private boolean matchesDefaultFreemiumCountry(com.lorrovia.core.models.Country x) {
        return x
                .getCountry()
                .equalsIgnoreCase(offlineInventoryProvider.getDefaultCountry().getCountry()) && x.isFreemium();
    }

    private void fetchProtocols(CollectionCallback callback) {
        this.getRemoteProtocols(callback);
    }

    private boolean matchesRecommendedCity(City x) {
        return x.getName() != null && x.getName().equals(this.sourceCountry.getCity());
    }

    private boolean matchesRecommendedCountry(Country x) {
        return x.getIsoCode() != null && x.getIsoCode().equals(this.sourceCountry.getIso2());
    }

    private void fetchSmartConnect(CollectionCallback callback) {
        this.getRemoteSmartConnect(callback);
    }

    /**
     * Replaces the country's protocol list with only its non-null, Android-supported entries.
     * Returns false when the list is null or ends up empty, so it both trims and filters.
     */
    private boolean filterCountryProtocols(com.lorrovia.core.models.Country country) {
        if (country.getProtocols() != null) {
            country.setProtocols(Linq.from(country.getProtocols()).where(x -> x != null && isAndroidSupportedProtocol(x.getProtocol())).toList());
        }
        return country.getProtocols() != null && !country.getProtocols().isEmpty();
    }

    private boolean matchesObfuscatedCity(City x) {
        return x.getName() != null && x.getName().equals(this.sourceCountry.getCity());
    }

    private boolean matchesObfuscatedCountry(Country x) {
        return x.getIsoCode() != null && x.getIsoCode().equals(this.sourceCountry.getIso2());
    }

    /**
     * While paused, every state change is reported as "Paused" instead of the incoming state.
     */
    private void onStatusListenerState(StatusListenerState status) {
        if (status instanceof StatusListenerState.OnStateChange) {
            String state =
                    ((StatusListenerState.OnStateChange) status).getState();
            this.onStateChange(isVPNPaused() ? "Paused" : state);
        } else if (status instanceof StatusListenerState.OnDisconnected) {
            onDisconnected(((StatusListenerState.OnDisconnected) status).isCancelled());
        } else if (status instanceof StatusListenerState.OnPausingFromNotification) {
            handlePauseFromNotification();
        } else if (status instanceof StatusListenerState.OnConnected) {
            // end_time is recorded only when a session_id has been saved.
            if (sInstance != null
                    && !TextUtils.isEmpty(Common.getSaveData(sInstance.mContext, "session_id"))) {
                Common.saveData(
                        sInstance.mContext,
                        "end_time",
                        Common.getCurrentTime(Calendar.getInstance())
                );
            }
            resetPauseVPNServiceWhenConnected();
            if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.MANUAL_WITH_DEDICATED_DNS)
                sInstance.resetServerQueue();
        }
    }

    /**
     * pausing is cleared first. Then Disconnecting and Disconnected are emitted in that order, so
     * listeners see the full sequence even though the pause service ended the connection.
     */
    private void onPauseVPNServiceState(PauseVPNServiceState pauseVPNServiceState) {
        if (pauseVPNServiceState instanceof PauseVPNServiceState.Paused) {
            UtilsKt.logD("VPN paused from service", "_Pause");
        } else if (pauseVPNServiceState instanceof PauseVPNServiceState.Disconnect) {
            isPausingVPN = false;
            onStateChange("Disconnecting");
            onDisconnecting();

            onStateChange("Disconnected");
            onDisconnected(false);
        } else if (pauseVPNServiceState instanceof PauseVPNServiceState.Resumed) {
            boolean isAutoResume =
                    ((PauseVPNServiceState.Resumed) pauseVPNServiceState).isAutoResume();
            resumeVPNAfterPause(isAutoResume);
        }
    }

    private void loadOfflineInventory(final Application application) {
        this.offlineInventoryProvider.processLocalFile(application, "localdata.json");
    }

    /**
     * The status is compared ignoring case. Failures from user generation are swallowed, and the
     * result is always null.
     */
    private Object generateUserIfConnected(Continuation continuation) {
        try {
            if ("Connected".equalsIgnoreCase(getCurrentVpnStatus(this.mContext))) {
                generateUserFromUUID();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Looks for a channel with a positive id, matching the requested slug and country
     * case-insensitively.
     */
    private void mapChannelForVPN() {
        try {
            Channel channel = Linq.from(mChannelList)
                    .where(s -> (s != null)
                            && (s.getId() > 0)
                            && (s.getSlug() != null)
                            && (s.getSlug().equalsIgnoreCase(vpnProperties.getChannel().getSlug()))
                            && (s.getCountry() != null)
                            && (s.getCountry().equalsIgnoreCase(vpnProperties.getChannel().getCountry()))
                    ).firstOrNull();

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
            AtomWorker.INSTANCE.scheduleGenerateUser(3000L, continuation -> generateUserIfConnected(continuation));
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
                sessionTrafficTracker.getTrafficStatus().observeForever(this::publishTrafficUpdate);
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
     * The internet-check time is recorded even after a cancel, which then neither connects nor
     * reports. Without internet, 5041 is reported as a validation error wrapping a ConnectException.
     */
    private void onReconnectInternetRechecked(boolean isInternetAvailable) {
        timeTaken.setTimeTakenToCheckInternet(Common.getTimesDifferenceInDouble(internetCheckTime, Common.getCurrentTime(Calendar.getInstance())));
        if (!mIsCancel) {
            if (isInternetAvailable) {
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
                new Handler(Looper.getMainLooper()).postDelayed(() -> notifyDisconnected(vpnStateListener, isCancelled), 200);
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
        new Handler(Looper.getMainLooper()).post(() -> resetWireGuardStatus());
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
                            AtomManager.this.isPingOptimizationSuccessful = true;
                            AtomManager.this.lastSuccessfulPingTime = Common.getCurrentTime(Calendar.getInstance());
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


    /**
     * Chooses exactly one dialing route, in this priority order: SmartConnect, a single dedicated
     * host, a list of dedicated hosts, then smart dialing, optimization, or a plain best-server
     * lookup. Each route records its connection method and protocol in the shared
     * ConnectionDetails before it dials.
     */
    private void proceedConnection(Context context, String originIP, VPNProperties properties, MultipleDedicatedDNSRequest multipleDedicatedDNSBody) throws Exception {
        ConnectionDetails.getConnectionDetails().setUsername(originIP);
        ConnectionDetails.getConnectionDetails().setConnectionType(properties.connectionType);
        //SmartConnect has first priority
        if(properties.isSmartConnectEnabled()) {
            // When SmartConnect is requested but unavailable for this protocol and these tags, the
            // method throws 5096 and does not fall back to the other routes.
            if(isSmartConnectAvailableOnProtocolAndTags(properties.getProtocol(),properties.getSmartConnectTags())) {
                ConnectionDetails.getConnectionDetails().setConnectionMethod("SmartConnect");
                ConnectionDetails.getConnectionDetails().setSelectedProtocolName(properties.getProtocol().getName());
                ConnectionDetails.getConnectionDetails().setProtocol(properties.getProtocol());
                ConnectionDetails.getConnectionDetails().setRecommendedProtocol(null);

                mLastDialedProtocol = properties.getProtocol();
                offlineInventoryProvider.buildProtocolSwitch(properties);
                buildMultiPortFromProtocolSwitch(properties);
                // A fresh queue on every call keeps servers from an earlier attempt from being
                // redialed. The provider fills this queue in place.
                mServerQueue = new LinkedList<>();
                // The timestamp is taken before the queue is populated, so the recorded difference
                // covers only the queue build.
                String servers_fetched_time = Common.getCurrentTime(Calendar.getInstance());
                offlineInventoryProvider.populateServersFromLocalSmartConnect(properties.getSmartConnectTags(),properties.getProtocol(),getLocalSecondaryProtocol(),getLocalTertiaryProtocol(), mServerQueue);
                timeTaken.setTimeTakenToBuildServerQueue(
                        Common.getTimesDifferenceInDouble(servers_fetched_time, Common.getCurrentTime(Calendar.getInstance()))
                );
                // An empty SmartConnect queue dials nothing and raises no error. The smart dialing
                // route below falls back to getBestServers instead.
                if (mServerQueue != null && !mServerQueue.isEmpty()) {
                    // The cancel flag is checked after the queue is built, so a cancel that
                    // arrives during population still stops the dial.
                    if (!mIsCancel) {
                        dialVpnUsingServers(mContext, mServerQueue);
                    }
                }
            } else {
                throw new AtomException(5096, Errors.getErrorMessage(5096));
            }
        } else if (!TextUtils.isEmpty(properties.dedicatedHostName)) {
            ConnectionDetails.getConnectionDetails().setConnectionMethod("Manual");
            ConnectionDetails.getConnectionDetails().setSelectedProtocolName(properties.getProtocol().getName());
            ConnectionDetails.getConnectionDetails().setProtocol(properties.getProtocol());
            ConnectionDetails.getConnectionDetails().setRecommendedProtocol(null);

            mLastDialedProtocol = properties.getProtocol();
            ConnectionDetails.getConnectionDetails().setServerAddress(properties.dedicatedHostName);
            ConnectionDetails.getConnectionDetails().setDialedServer(properties.dedicatedHostName);

            // The dial starts before ServerIP is set. For a hostname, the IP is filled in later by
            // the background lookup, so anything reading ServerIP right after this call may not
            // see the resolved address yet.
            connectDedicatedHost(context,properties);
            if (Common.validateIPv4Address(properties.dedicatedHostName)) {
                ConnectionDetails.getConnectionDetails().setServerIP(properties.dedicatedHostName);
            } else {
                boolean isIPv4SupportedDNS = Common.isIPv4SupportedDNS(ConnectionDetails.getConnectionDetails().getServerAddress(),offlineInventoryProvider.getRemoteConfig().getIpv4SupportedDNS());
                // Resolution runs in the background. An empty result leaves ServerIP unchanged.
                // Whether to prefer IPv4 comes from the remote config's DNS list.
                new GetIPTaskAsyncTask(ConnectionDetails.getConnectionDetails().getServerAddress(), isIPv4SupportedDNS, duplicatedResolvedIP -> {
                    if (!TextUtils.isEmpty(duplicatedResolvedIP)) {
                        ConnectionDetails.getConnectionDetails().setServerIP(duplicatedResolvedIP);
                    }
                }).execute();
            }
        } else if (properties.dedicatedHosts != null && !properties.dedicatedHosts.isEmpty()) { //Check for dedicatedHosts from app, aka MultipleDedicatedDNS
            ConnectionDetails.getConnectionDetails().setConnectionMethod("Manual");
            if(properties.getProtocol()!=null) {
                ConnectionDetails.getConnectionDetails().setSelectedProtocolName(properties.getProtocol().getName());
                ConnectionDetails.getConnectionDetails().setProtocol(properties.getProtocol());
            }

            // The credential username is filled in only when the request exists and carries no
            // username of its own. A username supplied by the app is kept.
            if(multipleDedicatedDNSBody != null && TextUtils.isEmpty(multipleDedicatedDNSBody.getUsername())) { //Check if Username is not available from app
                if(this.vpnCredentials !=null && !TextUtils.isEmpty(this.vpnCredentials.getUsername())) {
                    multipleDedicatedDNSBody.setUsername(this.vpnCredentials.getUsername());
                }
            }
            // The recommended protocol is recorded only when the flag is set; otherwise it is
            // cleared.
            ConnectionDetails.getConnectionDetails().setRecommendedProtocol(properties.isRecommendedProtocolEnabled ? properties.getProtocol() : null);
            connectMultipleDedicatedHost(context, properties, multipleDedicatedDNSBody);
        } else {
            if (properties.useSmartDialing) {
                ConnectionDetails.getConnectionDetails().setConnectionMethod("Params");
                setCountryCityChannelProtocolNameToConnectionDetails(properties);
                ConnectionDetails.getConnectionDetails().setSmartDialingEnabled(true);
                offlineInventoryProvider.buildProtocolSwitch(properties);
                buildMultiPortFromProtocolSwitch(properties);
                mServerQueue = new LinkedList<>();
                String servers_fetched_time = Common.getCurrentTime(Calendar.getInstance());
                offlineInventoryProvider.populateServersFromLocalCountry(properties, getLocalSecondaryProtocol(), getLocalTertiaryProtocol(), mServerQueue);
                timeTaken.setTimeTakenToBuildServerQueue(
                        Common.getTimesDifferenceInDouble(servers_fetched_time, Common.getCurrentTime(Calendar.getInstance()))
                );
                if (mServerQueue != null && !mServerQueue.isEmpty()) {
                    if (!mIsCancel) {
                        dialVpnUsingServers(mContext, mServerQueue);
                    }
                } else {
                    getBestServers();
                }
            } else if (properties.isUseOptimization() && TextUtils.isEmpty(properties.mPSK)) {
                    ConnectionDetails.getConnectionDetails().setConnectionMethod("Params");
                    setCountryCityChannelProtocolNameToConnectionDetails(properties);
                    ConnectionDetails.getConnectionDetails().setOptimizationEnabled(true);
                    offlineInventoryProvider.buildProtocolSwitch(properties);
                    buildMultiPortFromProtocolSwitch(properties);
                    mServerQueue = new LinkedList<>();
                    boolean isValid = false;
                    // The city takes precedence. Country data centers are considered only when no
                    // city is given.
                    if (properties.getCity() != null) {
                        if (properties.getCity().getDataCenters() != null) {
                            isValid = offlineInventoryProvider.isValidDataCenters(properties.getCity().getDataCenters());
                            if (isValid) {
                                // PingManager is created lazily and reused on later connections.
                                if (mPingManager == null) {
                                    mPingManager = new PingManager();
                                }
                                int[] sortedDataCenter = mPingManager.getSortedDataCenters(properties.getCity().getDataCenters());
                                properties.sDataCenters = sortedDataCenter;
                            }
                        }
                    } else if (properties.getCountry() != null) {
                        if (properties.getCountry().getDataCenters() != null) {
                            isValid = offlineInventoryProvider.isValidDataCenters(properties.getCountry().getDataCenters());
                            if (isValid) {
                                if (mPingManager == null) {
                                    mPingManager = new PingManager();
                                }
                                int[] sortedDataCenter = mPingManager.getSortedDataCenters(properties.getCountry().getDataCenters());
                                properties.sDataCenters = sortedDataCenter;
                            }
                        }
                    }
                    // When the supplied data centers are missing or fail validation, they are
                    // looked up again in the cached inventory lists. If nothing matches,
                    // sDataCenters is left as it was and getBestServers still runs.
                    if (!isValid) {
                        List<InventoryDataCenter> dcList = null;
                        if (properties.getCity() != null) {
                            // Cities are matched by id, and countries below by name ignoring case.
                            InventoryCity inventoryCity = Linq.from(mCityInventoryList)
                                    .where(city -> city.getId() == properties.getCity().getId()).firstOrNull();
                            if (inventoryCity != null) {
                                dcList = offlineInventoryProvider.getDataCentersByCityId(inventoryCity.getId());
                            }

                        } else if (properties.getCountry() != null) {
                            InventoryCountry inventoryCountry = Linq.from(mCountryInventoryList)
                                    .where(country -> country.getCountry().equalsIgnoreCase(properties.getCountry().getCountry())).firstOrNull();
                            if (inventoryCountry != null) {
                                dcList = offlineInventoryProvider.getDataCentersByCountrySlug(inventoryCountry.getCountry());
                            }
                        }
                        if (dcList != null) {
                            if (mPingManager == null) {
                                mPingManager = new PingManager();
                            }
                            //Here sorted dcList has DataCenter objects and not just string IP
                            int[] sortedDataCenter = mPingManager.getSortedDataCentersFromInventory(dcList);
                            properties.sDataCenters = sortedDataCenter;
                        }
                    }
                    getBestServers();
            } else {
                offlineInventoryProvider.buildProtocolSwitch(properties);
                buildMultiPortFromProtocolSwitch(properties);
                getBestServers();
            }
        }
    }

    /**
     * In reverse mode the packages are passed as given. In normal mode the host app's own package
     * is appended. Both paths require applicationPackages and ovpnProfile to be non-null.
     */
    private void processSplitTunnelingApplications(Context context, boolean reverseSplitTunnelAppsIncluded) {
        String[] selectedPackages;
        String[] useSplitTunnelingApps;
        if (reverseSplitTunnelAppsIncluded) {
            ConnectionDetails.getConnectionDetails().setReverseSplitTunnelingEnabled(true);
            ConnectionDetails.getConnectionDetails().setSplitTunnelingEnabled(false);
            useSplitTunnelingApps = new String[vpnProperties.applicationPackages.length];
            System.arraycopy(vpnProperties.applicationPackages, 0, useSplitTunnelingApps, 0, vpnProperties.applicationPackages.length);
        } else {
            ConnectionDetails.getConnectionDetails().setReverseSplitTunnelingEnabled(false);
            ConnectionDetails.getConnectionDetails().setSplitTunnelingEnabled(true);
            selectedPackages = new String[vpnProperties.applicationPackages.length];
            //copy array from vpnProperties.applicationPackages to selectedPackages
            System.arraycopy(vpnProperties.applicationPackages, 0, selectedPackages, 0, vpnProperties.applicationPackages.length);
            // The copy is one slot longer so the host package can go last. For example, two
            // selected packages give three entries, the third being context.getPackageName().
            String[] tempPackages = new String[selectedPackages.length + 1];
            System.arraycopy(selectedPackages, 0, tempPackages, 0, selectedPackages.length);
            tempPackages[tempPackages.length - 1] = context.getPackageName();
            useSplitTunnelingApps = tempPackages;
        }
        ovpnProfile.mAllowedAppsVpn = allowedVPNApps(useSplitTunnelingApps);
    }

    /**
     * Loads the OpenVPN profile by PROFILE_NAME and the IKEv2 profile with id 1. Each is created
     * and persisted only when missing.
     */
    private void profileInitialization(Context context) {
        this.mContext = context;
        /*OpenVpn*/
        ProfileManager vpnProfileManger = getVpnProfileManger(context);
        ovpnProfile = vpnProfileManger.getProfileByName(AtomManager.PROFILE_NAME);

        /*Ikev2*/
        mDataSource = new VpnProfileDataSource(context);
        // An open failure is only logged. The profile lookup below still runs against the data
        // source.
        try {
            mDataSource.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mIkev2Profile = mDataSource.getVpnProfile(1);


        // Bypass-LAN is applied before the write so that the stored profile includes it.
        if (ovpnProfile == null) {
            applyByPassLocalLANOnOVPN();
            isProfileWriteSuccess(context);
        }

        if (mIkev2Profile == null) {
            mIkev2Profile = new VpnProfile();
            mIkev2Profile.setUUID(UUID.randomUUID());
            mIkev2Profile.setName(PROFILE_NAME);
            mIkev2Profile.setVpnType(mVpnType);
            mIkev2Profile.setCertificateAlias(null);

            // mAtomConfiguration must be non-null here. A null remote identifier falls back to the
            // fixed default.
            if (null != mAtomConfiguration.getVpnRemoteIdentifier())
                mIkev2Profile.setRemoteId(mAtomConfiguration.getVpnRemoteIdentifier());
            else
                mIkev2Profile.setRemoteId("pointtoserver.com");

            mIkev2Profile.setGateway("");
            mIkev2Profile.setMTU(null);
            mIkev2Profile.setPort(null);
            mIkev2Profile.setSplitTunneling(2);

            // This is applied before the insert so that the persisted profile carries the setting.
            applyByPassLocalLANOnIKEv2();

            // The data source is closed in finally whether the insert succeeds or fails.
            try {
                mDataSource.insertProfile(mIkev2Profile);
            } catch (Exception e) {
                // insert failure is ignored; the data source is closed below
            } finally {
                if (mDataSource != null)
                    mDataSource.close();
            }
        }

    }

    /**
     * A null update is ignored. The notification is refreshed only while the status is CONNECTED,
     * using mConnectedNotificationTime as its start. Listeners receive both the numeric and the
     * string form of each value.
     */
    private void publishTrafficUpdate(TrafficUpdate trafficUpdate) {
        if (null == trafficUpdate)
            return;

        if(getCurrentVpnStatus(getAppInstance()).equalsIgnoreCase("CONNECTED")) {
            NotificationHelper.INSTANCE.updateStatusNotification(mContext, getAtomConfiguration(), "CONNECTED", mConnectedNotificationTime, trafficUpdate);
        }

        // This is the same lock used by register and remove, so the list cannot change during
        // iteration.
        synchronized (mVpnStateListeners) {
            for (VPNStateListener vpnStateListener : mVpnStateListeners) {
                vpnStateListener.onSessionTraffic(trafficUpdate.getDownloadedBytes(), trafficUpdate.getUploadBytes(),
                        trafficUpdate.getDownloadSpeed(), trafficUpdate.getUploadSpeed());

                vpnStateListener.onPacketsTransmitted(trafficUpdate.getSessionDownloadString(), trafficUpdate.getSessionUploadString(),
                        trafficUpdate.getDownloadSpeedString(), trafficUpdate.getUploadSpeedString());
            }
        }
    }

    /**
     * Session counters are reset and the start time is stamped before an engine is chosen.
     * "STRONG_SWAN", in any case, selects IKEv2; any other type selects OpenVPN. Every exception
     * is swallowed, so the caller gets no failure signal.
     */
    private void reconnectVPN(Context context) {
        try {
            enableIks();
            ConnectionDetails.getConnectionDetails().setReconnecting(true);
            ConnectionDetails.getConnectionDetails().setSessionDuration(0);
            ConnectionDetails.getConnectionDetails().setTotalSessionLength(0);
            // Stamped before dialing, so connect timing is measured from the reconnect.
            StatusListener.mConnectToServerStartTime = Common.getCurrentTime(Calendar.getInstance());

            if (getCurrentVPNType().equalsIgnoreCase("STRONG_SWAN")) {
                vpnType = "STRONG_SWAN";
                reconnectIkevVPN(context);
            } else {
                vpnType = "OPEN_VPN";
                reconnectOVPN(context);
            }
        } catch (Exception ignored) {

        }
    }

    private void reconnectOVPN(Context context) {
        try {
            startDialing(context);
        } catch (Exception e) {
            // dialing failures are ignored
        }
    }

    /**
     * Starts the IKEv2 launcher activity. FLAG_ACTIVITY_NEW_TASK is required by Android when the
     * context is not an Activity. Nothing is launched once the connection is cancelled.
     */
    private void reconnectIkevVPN(Context context) {
        try {
            if (!mIsCancel) {
                ConnectionDetails.getConnectionDetails().setReconnecting(true);
                ConnectionDetails.getConnectionDetails().setSessionDuration(0);
                ConnectionDetails.getConnectionDetails().setTotalSessionLength(0);
                Intent checkCert = new Intent(context, LaunchIkevVpn.class);
                checkCert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(checkCert);
            }
        } catch (Exception e) {
            // launch failures are ignored
        }
    }

    /**
     * A stored profile with no server name is handled like a missing profile and reported as 5062
     * with the "Disconnected" state. On cancel the details are already marked as reconnecting, but
     * no launch happens.
     */
    private void reconnectVPNFromLastConnectedProfile(Context context) {
        try {
            enableIks();
            de.blinkt.openvpn.VpnProfile lastConnectedProfile = ProfileManager.getLastConnectedProfile(context, atomConfig.getVpnInterfaceName());
            if (lastConnectedProfile != null && lastConnectedProfile.mServerName != null) {
                ConnectionDetails.getConnectionDetails().setReconnecting(true);
                ConnectionDetails.getConnectionDetails().setSessionDuration(0);
                ConnectionDetails.getConnectionDetails().setTotalSessionLength(0);
                setConnectionDetailsFromProfile(lastConnectedProfile);
                if (!mIsCancel) {
                    launchVPN(lastConnectedProfile, context);
                }
            } else {
                onDialError(new AtomValidationException(5062, Errors.getErrorMessage(5062), new NullPointerException()), ConnectionDetails.getConnectionDetails(), "Disconnected");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void registerConnectionListener(Context context, VPNStateListener vpnStateListener) {
        synchronized (mVpnStateListeners) {
            if (!mVpnStateListeners.contains(vpnStateListener)) {
                mVpnStateListeners.add(vpnStateListener);
            }
        }
    }

    /**
     * Does nothing when there is no repository, and the callback is then never invoked. A null
     * success result is also dropped. The protocol slug is sent only when a protocol is set. This
     * requires vpnCredentials, vpnProperties and mApiUrls to be non-null.
     */
    private void remoteValidationForDedicatedIp(Callback<VerifyHost> callback) {
        if (atomRepository != null) {
            HashMap<String, String> body = new HashMap<>();
            body.put("sUsername", vpnCredentials.getUsername());
            body.put("sHost", vpnProperties.dedicatedHostName);
            if(vpnProperties.getProtocol()!=null) {
                body.put("sProtocolSlug", vpnProperties.getProtocol().getProtocol());
            }
            body.put("sDeviceType", "android");
            atomRepository.validateDedicatedIp(mApiUrls.getInventoryValidateDedicatedIp(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), body, new Callback<VerifyHost>() {
                @Override
                public void onSuccess(VerifyHost result) {
                    if (result != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(AtomException error) {
                    callback.onError(error);
                }

                @Override
                public void onNetworkError(AtomException error) {
                    callback.onNetworkError(error);
                }
            });
        }
    }

    /**
     * A null result is reported through onDialError rather than the callback. Network errors reach
     * the callback as onError, so the caller cannot tell them apart from other errors.
     */
    private void remoteValidationForMultipleDedicatedDNS(MultipleDedicatedDNSRequest body, CollectionCallback<MultipleDedicatedDNS> callback) {
            if (atomRepository != null) {
                atomRepository.validateMultipleDedicatedDNS(mApiUrls.getInventory_getProtocolHostConfiguration(), mApiUrls.getAuthAccessToken(), getDecAtomSecretKey(), body, new Callback<MultipleDedicatedDNSBody>() {
                    @Override
                    public void onSuccess(MultipleDedicatedDNSBody result) {
                        if (result != null) {
                            callback.onSuccess(result.getHosts());
                        } else {
                            onDialError(new AtomException(5014, Errors.getErrorMessage(5014),new AtomException(5207,Errors.getErrorMessage(5207))), ConnectionDetails.getConnectionDetails(), "Disconnected");
                        }
                    }

                    @Override
                    public void onError(AtomException error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onNetworkError(AtomException error) {
                        callback.onError(error);
                    }
                });
            }
    }

    /**
     * Use this method to unregister all {@link VPNStateListener}, which registered for the listen to state changes
     * <p>
     * See {@link #registerConnectionListener(Context, VPNStateListener)}
     */

    public static synchronized void removeAllVPNStateListener() {
        // Each clear has its own try, so a failure removing the OpenVPN status listeners does not
        // stop the SDK list from being cleared.
        try {
            de.blinkt.openvpn.core.VpnStatus.removeStateListeners();
        } catch (Exception ignored) {

        }
        try {
            mVpnStateListeners.clear();
        } catch (Exception ignored) {

        }
    }

    /**
     * Use this method to unregister a connected location listener.
     */
    public static void removeConnectedLocationListener(ConnectedLocationListener connectedLocationListener) {
        // A listener is removed only if its class name is recorded. The object itself is then
        // removed by equals.
        String objectName = connectedLocationListener.getClass().getName();
        if (mConnectedLocationListenerObjectNames.contains(objectName)) {
            mConnectedLocationListenerObjectNames.remove(objectName);
            mConnectedLocationListener.remove(connectedLocationListener);
        }
    }

    /**
     * Use this method to unregister a {@link VPNStateListener}.
     */
    public static void removeVPNStateListener(VPNStateListener vpnStateListener) {

        // A listener is removed only if its class name is recorded. The object itself is then
        // removed by equals, while the lock is held.
        synchronized (mVpnStateListeners) {
            String objectName = vpnStateListener.getClass().getName();
            if (mVpnStateListenerObjectNames.contains(objectName)) {
                mVpnStateListenerObjectNames.remove(objectName);
                mVpnStateListeners.remove(vpnStateListener);
            }
        }
    }

    /**
     * Asks the bound service to stop first, then sends a "stopService" intent. If anything in the
     * try throws, the service is stopped directly instead; starting a service from the background
     * can be refused on newer Android versions.
     */
    private void requestStopOpenVpnService() {
        try {
            if (mOVpnService != null) {
                mOVpnService.stopVPN(false);
            }

            if (mContext == null) return;
            Intent stopIntent = new Intent(mContext, OpenVPNService.class);
            stopIntent.setAction("stopService");
            mContext.startService(stopIntent);
        } catch (Exception e) {
            UtilsKt.logD(
                    "Cannot start stop intent for OpenVPNService from background, using stopService()"
                            + e.getMessage(),
                    TAG);
            mContext.stopService(new Intent(mContext, OpenVPNService.class));
        }
    }

    /**
     * Clears the per-connection flags and rebuilds the shared ConnectionDetails. Both properties
     * and timeTaken are dereferenced, so neither may be null.
     */
    private void resetConnectionDetails(VPNProperties properties) {
        Common.saveBoolean(mContext, "notification_disconnect", false);
        Common.saveBoolean(mContext, "disconnect_event_sent", false);
        Common.saveBoolean(mContext, "connected_event_sent", false);
        // Read before the singleton is replaced, because it is the only place the old session id
        // survives.
        String previousSessionId = ConnectionDetails.getConnectionDetails().getSessionId();
        ConnectionDetails.setConnectionDetails(new ConnectionDetails());
        ConnectionDetails.getConnectionDetails().setDeviceType("android");
        ConnectionDetails.getConnectionDetails().setResellerId(this.resellerId);
        ConnectionDetails.getConnectionDetails().setReconnecting(false);
        ConnectionDetails.getConnectionDetails().setDisconnectedManually(false);
        ConnectionDetails.getConnectionDetails().setLastStateConnected(false);
        setIsMultiPortEnabledFromProtocol("0");
        // A resume keeps the paused session's id so both halves count as one session; any other
        // dial gets a fresh UUID.
        ConnectionDetails.getConnectionDetails()
                .setSessionId(isResumingVPN ? previousSessionId : UUID.randomUUID().toString());
        ConnectionDetails.getConnectionDetails().setPreviousSessionId(previousSessionId);
        ConnectionDetails.getConnectionDetails().setDialedWithOVPNObfuscatedServer(false);
        ConnectionDetails.getConnectionDetails().setDialedWithFreeNetwork(false);
        ConnectionDetails.getConnectionDetails().setDialedWithHybridNetwork(false);
        ConnectionDetails.getConnectionDetails().setOVPNObfuscatedSupported(false);
        ConnectionDetails.getConnectionDetails().setDialedWithQuantumServer(false);
        ConnectionDetails.getConnectionDetails().setTrackerAndAdBlockerRequested(false);
        ConnectionDetails.getConnectionDetails().setIpTranslation(0);
        ConnectionDetails.getConnectionDetails().setMultipleDedicatedHostListFromApi(null);
        // These flags are cleared on the shared instance, which need not be this object.
        if (sInstance != null) {
            sInstance.isConnectingCalled = false;
            sInstance.isIKEVDisconnectAndStopRetryCalled = false;
            sInstance.isResumingVPN = false;
        }
        mLastDialedHostServerType = "";
        mLastDialedHostMethod = "";
        mLastDialedHost = "";
        // This overrides the setReconnecting(false) above, so the final value follows
        // isLastConnectionWasUTB.
        ConnectionDetails.getConnectionDetails().setReconnecting(isLastConnectionWasUTB);
        // The internet-check time is zeroed only when the check is off; otherwise the value
        // measured for this dial is kept.
        if (!properties.doCheckInternetConnectivity) timeTaken.setTimeTakenToCheckInternet(0);
        timeTaken.setTimeTakenToBuildServerQueue(0);
        timeTaken.setTimeTakenToValidateHost(0);
    }

    /**
     * Tells PauseVPNTimerService to stop its pause countdown and resets the pause state to MANUAL.
     * This runs on a resume, so a running timer cannot also resume the connection.
     */
    private void resetPauseVPNServiceWhenConnected() {
        Intent pauseIntent = new Intent(mContext, PauseVPNTimerService.class);
        pauseIntent.setAction("com.lorrovia.sdk.android.STOP_PAUSE_VPN_SERVICE");
        ContextCompat.startForegroundService(mContext, pauseIntent);
        pauseTimer = PauseVPNTimer.MANUAL;
        isPausingVPN = false;
    }

    private void resetServerQueue() {
        this.mServerQueue = new LinkedList<>();
    }

    /**
     * Resumes a paused connection. A null configuration passes the first check; only an explicit
     * "pause disabled" gives error 5198. Calling it while not paused reports 5194 as a dial error.
     */
    private void resumeVPNAfterPause(boolean isRecommendedProtocolEnabled) {
        if (getAtomConfiguration() != null
                && !getAtomConfiguration().isVPNPauseEnabled()) {
            invokeOnPauseError(5198);
            return;
        }

        if (!isVPNPaused()) {
            onDialError(
                    new AtomValidationException(
                            5194, Errors.getErrorMessage(5194), null),
                    ConnectionDetails.getConnectionDetails(),
                    vpnState);
            return;
        }

        // Taken before the pause service is told to stop.
        VPNProperties savedVpnProperties =
                PauseVPNTimerService.Companion.getLastSavedVpnProperties();
        trackVpnResumeEvent(isRecommendedProtocolEnabled);

        resetPauseVPNServiceWhenConnected();

        // The pause service's copy wins; the manager's own properties are the fallback.
        savedVpnProperties =
                savedVpnProperties != null ? savedVpnProperties : getVPNProperties();
        if (savedVpnProperties != null) {
            // Set before startConnect so resetConnectionDetails keeps the paused session id. It is
            // cleared there.
            isResumingVPN = true;
            startConnect(savedVpnProperties, mContext);
        } else {
            // With no properties at all there is nothing to redial, so the paused state ends as a
            // disconnect.
            onDisconnected(false);
        }
    }

    /**
     * Returns false when the UiModeManager is unavailable.
     */
    private boolean runningOnAndroidTV(Context c) {
        UiModeManager uiModeManager =
                (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // Lets nested classes reach the private freemium default location lookup.
    static com.lorrovia.core.models.Location defaultRecommendedLocationForFreemium(AtomManager manager) {
        return manager.getDefaultRecommendedLocationForFreemium();
    }

    /**
     * A new timestamp is written only when this manager started the connect. Otherwise the stored
     * one is reused, or the field's current value if none is stored. Locale.US keeps the digits
     * ASCII on every device locale.
     */
    private void saveLastConnectedTime() {
        SharedPreferences pref =
                de.blinkt.openvpn.core.Preferences.getDefaultSharedPreferences(mContext);
        if (this.isConnectingCalled) {
            Calendar c = Calendar.getInstance();
            this.mLastConnectedTime =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(c.getTime());
            pref.edit().putString("lastConnectedTime", mLastConnectedTime).apply();
        }
        this.mConnectedNotificationTime = System.currentTimeMillis();
        // Right after a write this reads back the value just applied, since apply() updates the
        // in-memory preferences at once.
        mLastConnectedTime = pref.getString("lastConnectedTime", mLastConnectedTime);
        // Mirrored into the OpenVPN status listener so its reports carry the same time.
        StatusListener.mLastConnectedTime = this.mLastConnectedTime;
    }

    /**
     * Returns the profile unchanged when either argument is null; credentials are saved only when
     * both are present.
     */
    private de.blinkt.openvpn.VpnProfile saveUserCredentialsInVPNProfile(
            Context c, de.blinkt.openvpn.VpnProfile profile, VPNCredentials userCredentials) {
        if (userCredentials != null && profile != null) {
            profile.mUsername = userCredentials.getUsername();
            profile.mPassword = userCredentials.getPassword();
            // Called only for its side effect; the returned instance is not used.
            ProfileManager.getInstance(c);
            ProfileManager.saveProfile(c, profile);
        }
        return profile;
    }

    private void saveVPNProperties() {
        // Null is stored when there is no configuration or persistence is off.
        AtomPreferences.INSTANCE.saveVPNProperties(
                atomConfig != null && atomConfig.isPersistVPNDetails() ? vpnProperties : null);
    }

    private void sendRecommendedLocationEvent(
            IP2LocationResponse response,
            com.lorrovia.core.models.Location recommendedLocation,
            boolean isLocationRecommended) {
        ConnectionDetails.getConnectionDetails().setIp2LocationResponse(response);
        ConnectionDetails.getConnectionDetails().setRecommendedLocation(recommendedLocation);
        ConnectionDetails.getConnectionDetails().setLocationAPISuccess(isLocationRecommended);
        eventListener.onAnalyticsEvent(
                "AnalyticsRecommendedLocationEvent",
                null,
                ConnectionDetails.getConnectionDetails());
    }

    /**
     * Null arguments keep the current values, so either part can be updated on its own.
     */
    private void setAtomConfiguration(AtomConfiguration atomConfig, ApiUrls apiUrlModel) {
        if (atomConfig != null) this.atomConfig = atomConfig;
        if (apiUrlModel != null) this.apiUrlModel = apiUrlModel;
    }

    /**
     * Fills the shared ConnectionDetails for the server that just connected and returns that same
     * instance.
     */
    private ConnectionDetails setConnectionDetails(
            Server mConnectedServer, VPNProperties mVPNProperties) {
        ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
        ConnectionDetails.getConnectionDetails().setLastStateConnected(false);
        // A successful connection restarts the auto-redial budget.
        mVPNProperties.autoRedialCount = 0;
        if (mProtocolList != null && mConnectedServer != null) {
            // First protocol whose slug exactly matches the server's. With no match, the protocol,
            // last dialed protocol and vpnType all keep their previous values.
            Protocol protocol =
                    (Protocol) Linq.from(mProtocolList)
                            .where(
                                    protocol1 ->
                                            protocol1
                                                    .getProtocol()
                                                    .equals(mConnectedServer.getProtocol()))
                            .firstOrNull();
            if (protocol != null) {
                ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                setLastDialedProtocol(protocol);
                vpnType = getVPNType(protocol.getProtocol());
            }
        } else {
            // Without a protocol list or server, a bare Protocol is recorded. Its slug stays null
            // when the server gives none.
            Protocol protocol = new Protocol();
            if (mConnectedServer != null && mConnectedServer.getProtocol() != null) {
                protocol.setProtocol(mConnectedServer.getProtocol());
                protocol.setName(Common.getProtocolName(mConnectedServer.getProtocol()));
            }
            ConnectionDetails.getConnectionDetails().setProtocol(protocol);
            vpnType = getVPNType(protocol.getProtocol());
            setLastDialedProtocol(protocol);
        }
        if (mConnectedServer != null) {
            ConnectionDetails.getConnectionDetails().setServerAddress(mConnectedServer.getHost());
            ConnectionDetails.getConnectionDetails().setServerType(mConnectedServer.getServerType());
            ConnectionDetails.getConnectionDetails()
                    .setFastestServerFindingMethod(mConnectedServer.getSpeedTestMethod());
            ConnectionDetails.getConnectionDetails()
                    .setNasIdentifier(mConnectedServer.getNasIdentifier());
            ConnectionDetails.getConnectionDetails().setFiltered(mConnectedServer.isFilterSuccess());
            ConnectionDetails.getConnectionDetails()
                    .setIperfClientIp(mConnectedServer.getIperfClientIp());
            ConnectionDetails.getConnectionDetails()
                    .setIperfClientStatus(mConnectedServer.getIperfClientStatus() == 1);
            ConnectionDetails.getConnectionDetails()
                    .setIperfPortRange(mConnectedServer.getIperfPortRange());
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithQuantumServer(mConnectedServer.getQrServer() == 1);
            // An IP translation of 0 marks the server as non-NATted. The flags around it treat 1
            // as true and any other value as false.
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithNonNatted(mConnectedServer.getIpTranslation() == 0);
            ConnectionDetails.getConnectionDetails()
                    .setServerGroup(mConnectedServer.getServerGroup());
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithOVPNObfuscatedServer(mConnectedServer.getOvpnObf() == 1);
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithFreeNetwork(
                            mConnectedServer.isFreemium(
                                    mAtomConfiguration.getSDKUserType(),
                                    mConnectedServer.isHybrid()));
            ConnectionDetails.getConnectionDetails().setDialedWithHybridNetwork(mConnectedServer.isHybrid() == 1);
            ConnectionDetails.getConnectionDetails()
                    .setExperimentedServer(
                            mConnectedServer.isExperimentServer() == 1);
            if (mVPNProperties.getServerFilters() != null
                    && !mVPNProperties.getServerFilters().isEmpty()) {
                ConnectionDetails.getConnectionDetails()
                        .setProvidedFilters(mVPNProperties.getServerFilters());
                ConnectionDetails.getConnectionDetails().setFilterEnabled(true);
            } else ConnectionDetails.getConnectionDetails().setFilterEnabled(false);
            // Only a speed-test method of "DC", in any case, counts as an optimized dial.
            ConnectionDetails.getConnectionDetails()
                    .setDialedWithOptimization(
                            mConnectedServer.getSpeedTestMethod() != null
                                    && mConnectedServer.getSpeedTestMethod().equalsIgnoreCase("DC"));
            // An empty version leaves any earlier version in place.
            if (!TextUtils.isEmpty(mConnectedServer.getConfigurationVersion()))
                ConnectionDetails.getConnectionDetails()
                        .setOVPNConfigVersion(mConnectedServer.getConfigurationVersion());
        }
        // The manual port comes from the manager's current properties, not from the argument.
        ConnectionDetails.getConnectionDetails().setManualPort(getVPNProperties().manualPortNumber);
        ConnectionDetails.getConnectionDetails()
                .setAutomaticPortEnabled(mVPNProperties.isAutomaticPortEnabled);
        ConnectionDetails.getConnectionDetails()
                .setSplitTunnelingEnabled(mVPNProperties.isSplitTunnelingEnabled);
        ConnectionDetails.getConnectionDetails()
                .setReverseSplitTunnelingEnabled(
                        mVPNProperties.isReverseSplitTunnelingEnabled);
        ConnectionDetails.getConnectionDetails()
                .setMultiportEnabled(mVPNProperties.isMultiPortEnabled);
        ConnectionDetails.getConnectionDetails()
                .setConnectionType(mVPNProperties.connectionType);
        ConnectionDetails.getConnectionDetails()
                .setUseFailoverEnabled(mVPNProperties.isUseFailoverEnabled);
        ConnectionDetails.getConnectionDetails()
                .setRecommendedProtocolEnabled(mVPNProperties.isRecommendedProtocolEnabled);
        ConnectionDetails.getConnectionDetails()
                .setDialWithLastDialedProtocolEnabled(
                        mVPNProperties.useLastSuccessfulDialedProtocol);
        ConnectionDetails.getConnectionDetails()
                .setAutoRedialEnabled(mVPNProperties.autoRedialOnConnectionDrop);
        ConnectionDetails.getConnectionDetails()
                .setConnectionOverConnection(mVPNProperties.isConnectionOverConnection);
        return connectionDetails;
    }

    private void setConnectionDetailsFromProfile(de.blinkt.openvpn.VpnProfile vpnProfile) {
        if (vpnProfile != null) {
            ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
            if (!TextUtils.isEmpty(vpnProfile.mUsername))
                connectionDetails.setUsername(vpnProfile.mUsername);
            if (!TextUtils.isEmpty(vpnProfile.mServerName))
                connectionDetails.setDialedServer(vpnProfile.mServerName);
            // Throws NumberFormatException if the stored port is not numeric.
            if (!TextUtils.isEmpty(vpnProfile.mServerPort))
                connectionDetails.setDialedPort(Integer.parseInt(vpnProfile.mServerPort));
        }
    }

    /**
     * Country is handled first, then city, then channel. A later match with a recommended protocol
     * overwrites the one set before it. Country is matched by code ignoring case; city and channel
     * are matched by id.
     */
    private void setCountryCityChannelProtocolNameToConnectionDetails(
            VPNProperties mVPNProperties) {
        if (mVPNProperties.getCountry() != null) {
            ConnectionDetails.getConnectionDetails()
                    .setCountry(mVPNProperties.getCountry().getName());
            com.lorrovia.core.models.Country mCountry =
                    (com.lorrovia.core.models.Country) Linq.from(mCountryList)
                            .where(
                                    country ->
                                            country.getCountry()
                                                    .equalsIgnoreCase(
                                                    mVPNProperties.getCountry().getCountry()))
                            .firstOrNull();
            if (mCountry != null && mCountry.getRecommendedProtocol() != null) {
                ConnectionDetails.getConnectionDetails()
                        .setRecommendedProtocol(mCountry.getRecommendedProtocol());
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithRecommendedProtocol(
                                mCountry.getRecommendedProtocol()
                                        .getProtocol()
                                        .equals(mVPNProperties.getProtocol().getProtocol()));
            }
        }
        if (mVPNProperties.getCity() != null) {
            ConnectionDetails.getConnectionDetails().setCity(mVPNProperties.getCity());
            com.lorrovia.core.models.City city =
                    (com.lorrovia.core.models.City) Linq.from(mCityList)
                            .where(
                                    city1 ->
                                            city1.getId() == mVPNProperties.getCity().getId())
                            .firstOrNull();
            if (city != null && city.getRecommendedProtocol() != null) {
                ConnectionDetails.getConnectionDetails()
                        .setRecommendedProtocol(city.getRecommendedProtocol());
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithRecommendedProtocol(
                                city.getRecommendedProtocol()
                                        .getProtocol()
                                        .equals(mVPNProperties.getProtocol().getProtocol()));
            }
            // The city's own country, matched exactly by code, replaces the country name set
            // above.
            if (mVPNProperties.getCity().getCountry() != null) {
                com.lorrovia.core.models.Country mCountryObj =
                        (com.lorrovia.core.models.Country) Linq.from(mCountryList)
                                .where(
                                        country -> {
                                            if (country != null
                                                    && mVPNProperties.getCity().getCountry()
                                                    != null) {
                                                return country.getCountry()
                                                        .equals(
                                                        mVPNProperties
                                                                .getCity()
                                                                .getCountry());
                                            }
                                            return false;
                                        })
                                .firstOrNull();
                if (mCountryObj != null && !TextUtils.isEmpty(mCountryObj.getName()))
                    ConnectionDetails.getConnectionDetails().setCountry(mCountryObj.getName());
            }
        }
        if (mVPNProperties.getChannel() != null) {
            ConnectionDetails.getConnectionDetails().setChannel(mVPNProperties.getChannel());
            Channel c =
                    (Channel) Linq.from(mChannelList)
                            .where(
                                    channel1 ->
                                            channel1.getId()
                                                    == mVPNProperties.getChannel().getId())
                            .firstOrNull();
            if (c != null && c.getRecommendedProtocol() != null) {
                ConnectionDetails.getConnectionDetails()
                        .setRecommendedProtocol(c.getRecommendedProtocol());
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithRecommendedProtocol(
                                c.getRecommendedProtocol()
                                        .getProtocol()
                                        .equals(mVPNProperties.getProtocol().getProtocol()));
            }
        }
        if (mVPNProperties.getProtocol() != null) {
            ConnectionDetails.getConnectionDetails()
                    .setSelectedProtocolName(mVPNProperties.getProtocol().getName());
            ConnectionDetails.getConnectionDetails().setProtocol(mVPNProperties.getProtocol());
            // Counts as a last-protocol dial only when the stored slug equals the selected
            // protocol's slug; the recorded value then follows isRecommendedProtocolEnabled.
            if (!TextUtils.isEmpty(ConnectionDetails.getConnectionDetails().getLastDialedProtocolSlug())
                    && mVPNProperties.getProtocol() != null
                    && ConnectionDetails.getConnectionDetails()
                    .getLastDialedProtocolSlug()
                    .equals(mVPNProperties.getProtocol().getProtocol())) {
                ConnectionDetails.getConnectionDetails()
                        .setDialedWithLastDialedProtocol(
                                mVPNProperties.isRecommendedProtocolEnabled);
            } else {
                ConnectionDetails.getConnectionDetails().setDialedWithLastDialedProtocol(false);
            }
        }
    }

    private void setLastDialedProtocol(Protocol protocol) {
        this.mLastDialedProtocol = protocol;
    }

    /**
     * Chooses the port and builds the profile. Only servers with multiPort == 1 on an OpenVPN
     * protocol take the multiport path. The connect event is tracked only on the first attempt,
     * before the profile is set up.
     */
    private void setServerOnVpnProfile(Context c, Server server) {
        if (server.getMultiPort() == 1 && isOVPNProtocol(server)) {
            ConnectionDetails.getConnectionDetails().setDialedWithMultiport(true);
            if (ConnectionDetails.getConnectionDetails().getConnectionAttempts() == 1)
                trackVpnConnectEvent();
            int manualPort = vpnProperties.manualPortNumber;
            // A manual port above 0 beats any scanned port.
            if (manualPort > 0) {
                setupPropertiesToVpnProfileWithMultiPort(
                        c, server, ovpnProfile, vpnProperties.isAutomaticPortEnabled, manualPort);
            } else if (updScannedPort > 0 && server.getProtocol().equalsIgnoreCase("UDP")) {
                if (TextUtils.isEmpty(server.getPortNumber())) {
                    server.setPortNumber(String.valueOf(updScannedPort));
                }
                if (!TextUtils.isEmpty(server.getPortNumber()))
                    ConnectionDetails.getConnectionDetails().setDialedPort(updScannedPort);
                setupPropertiesToVpnProfile(c, server);
            } else {
                // Here manualPortNumber is 0 or below, so the multiport setup decides the port
                // itself.
                setupPropertiesToVpnProfileWithMultiPort(
                        c,
                        server,
                        ovpnProfile,
                        vpnProperties.isAutomaticPortEnabled,
                        vpnProperties.manualPortNumber);
            }
        } else {
            ConnectionDetails.getConnectionDetails().setDialedWithMultiport(false);
            if (!TextUtils.isEmpty(server.getPortNumber())) {
                // Throws NumberFormatException for a non-numeric port.
                ConnectionDetails.getConnectionDetails()
                        .setDialedPort(Integer.parseInt(server.getPortNumber()));
            }
            // IKEV dials record port 0, replacing whatever was parsed above; the slug must match
            // exactly, in upper case.
            if (server.getProtocol() != null && server.getProtocol().equals("IKEV")) {
                ConnectionDetails.getConnectionDetails().setDialedPort(0);
            }
            if (ConnectionDetails.getConnectionDetails().getConnectionAttempts() == 1)
                trackVpnConnectEvent();
            setupPropertiesToVpnProfile(c, server);
        }
    }

    private void setupPropertiesForDedicatedIp() {
        if (vpnProperties.getProtocol() != null) {
            ConnectionDetails.getConnectionDetails().setProtocol(vpnProperties.getProtocol());
            ConnectionDetails.getConnectionDetails()
                    .setSelectedProtocolName(vpnProperties.getProtocol().getName());
            // vpnType keeps its earlier value when the protocol has no slug.
            if (vpnProperties.getProtocol().getProtocol() != null) {
                vpnType = getVPNType(vpnProperties.getProtocol().getProtocol());
            }
            setLastDialedProtocol(vpnProperties.getProtocol());
        }
        // Dedicated-IP dials take the host and server type straight from the properties, with no
        // finding method.
        mLastDialedHostServerType = vpnProperties.getServerType();
        mLastDialedHost = vpnProperties.getDedicatedHostName();
        mLastDialedHostMethod = "";
    }


    private synchronized void setupPropertiesToVpnProfile(Context context, Server connectedServer) {

        StatusListener.mConnectToServerStartTime = Common.getCurrentTime(Calendar.getInstance());
        ConnectionDetails connectionDetails = setConnectionDetails(connectedServer, vpnProperties);

        setCountryCityChannelProtocolNameToConnectionDetails(vpnProperties);

        // Last dialed server properties
        mConnectedServer = connectedServer;
        if(mConnectedServer!=null){
            UtilsKt.logD("Dialing with: " + connectedServer.getProtocol() + " : " + connectedServer.getCountry() + " : " + connectedServer.getHost() + " : " + connectedServer.getProtocolIP(), "Tag");
        }

        mLastDialedHostServerType = connectedServer.getServerType();
        mLastDialedHostMethod = connectedServer.getSpeedTestMethod();

        mLastDialedHost = connectedServer.getHost();

        switch (connectedServer.getProtocol()) {
            case "IKEV":
                vpnType = "STRONG_SWAN";
                String host;
                //Protocol ip
                if (TextUtils.isEmpty(connectedServer.getProtocolIP())) {
                    host = connectedServer.getHost();
                } else {
                    host = connectedServer.getProtocolIP();
                }

                ConnectionDetails.getConnectionDetails().setOVPNConfigVersion("");
                ConnectionDetails.getConnectionDetails().setDialedPort(0);
                if(connectedServer.getSpeedTestMethod().equalsIgnoreCase("LFO")) {
                    connectedServer.setServerType("linux");
                }
                // Dialing Server - IKEV
                if (!TextUtils.isEmpty(host)) {
                    ConnectionDetails.getConnectionDetails().setDialedServer(host);
                }

                if (connectedServer.getServerType() != null && connectedServer.getServerType().equalsIgnoreCase("linux")) {
                    try {
                        if (!mIsCancel) {
                            if(mProtocolList!=null){
                                //Protocol details
                                Protocol protocol = Linq.from(mProtocolList).where(s -> s.getProtocol().equalsIgnoreCase("IKEV")).firstOrNull();
                                if(protocol!=null) ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                            }

                            AutomationLogs.INSTANCE.printIKEVDialingServer(host);
                            //Set credentials
                            mIkev2Profile.setUsername(vpnCredentials.getUsername());
                            mIkev2Profile.setPassword(vpnCredentials.getPassword());
                            mIkev2Profile.setGateway(host);
                            mIkev2Profile.setSplitTunneling(2);
                            applyByPassLocalLANOnIKEv2();
                            if (!TextUtils.isEmpty(vpnProperties.vpnRemoteIdentifier)) {
                                mIkev2Profile.setRemoteId(vpnProperties.vpnRemoteIdentifier);
                            }
                            applySplitTunnelingToVPNProfiles(context);
                            //Start IKEV connection timer
                            startIKEVConnectionTimer();

                            try {
                                mDataSource = new VpnProfileDataSource(context);
                                mDataSource.open();
                                mDataSource.updateVpnProfile(mIkev2Profile);

                                // Without a visible activity the connection is started from a foreground service
                                if (vpnProperties.isTriggeredFromBackground || numOfRunningActivities <= 0) {
                                    ContextCompat.startForegroundService(context, new Intent(context, LaunchIkevVpnService.class));
                                } else {
                                    Intent intent = new Intent(context, LaunchIkevVpn.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }

                            } catch (Exception e) {
                                onDialError(new AtomException(5057, Errors.getErrorMessage(5057), new AtomException(5191, ((e.getMessage() == null) ? "" : e.getMessage()))), connectionDetails, "Disconnected");
                                //Stop IKEV connection timer
                                stopIKEVConnectionTimer();

                            } finally {
                                if (mDataSource != null) {
                                    mDataSource.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        onDialError(new AtomException(5057, Errors.getErrorMessage(5057), new AtomException(5192, ((e.getMessage() == null) ? "" : e.getMessage()))), connectionDetails, "Disconnected");
                    }
                } else {
                    //getLinuxServer, if protocol is IKEV
                    Server connectedLinuxServer = getLinuxServer();

                    if (connectedLinuxServer != null) {
                        setupPropertiesToVpnProfile(context, connectedLinuxServer);

                    } else {
                        onDialError(new AtomException(5057, Errors.getErrorMessage(5057), new AtomException(5193, "No linux server found")), connectionDetails, "Disconnected");
                    }
                }
                break;
            case "UDP":
            case "TCP":
                vpnType = "OPEN_VPN";
                applyDefaultPortsForOBF(connectedServer);
                // Dialing Server - OVPN
                if (connectedServer.getHost() != null) {
                    ConnectionDetails.getConnectionDetails().setDialedServer(connectedServer.getHost());
                }

                if (!TextUtils.isEmpty(connectedServer.getConfiguration())) {
                    vpnProfileSetup(context, PROFILE_NAME, connectedServer);
                } else {
                    Connection connection = ovpnProfile.mConnections[ovpnProfile.mConnections.length - 1];
                    connection.mUseUdp = connectedServer.getProtocol().equals("UDP");
                    if (!TextUtils.isEmpty(connectedServer.getHost())) {
                        connection.mServerName = connectedServer.getHost();
                    }

                    if (connectedServer.getMultiPort() == 1 && !TextUtils.isEmpty(connectedServer.getPortNumber())) {
                        if (!TextUtils.isEmpty(connectedServer.getPortNumber())) {
                            try {
                                int portNumber = Integer.parseInt(connectedServer.getPortNumber());
                                if (portNumber > 0) {
                                    connection.mServerPort = connectedServer.getPortNumber();
                                } else {
                                    connection.mServerPort = (connection.mUseUdp) ? "53" : "80";
                                    connectedServer.setPortNumber(connection.mServerPort);
                                }
                            } catch (Exception exception) {
                            }
                        }
                    } else {
                        connection.mServerPort = (connection.mUseUdp) ? "53" : "80";
                        connectedServer.setPortNumber(connection.mServerPort);
                    }

                    try {
                        if (!TextUtils.isEmpty(connectedServer.getPortNumber())) {
                            int portNumber = Integer.parseInt(connectedServer.getPortNumber());
                            if (portNumber > 0) {
                                ConnectionDetails.getConnectionDetails().setDialedPort(portNumber);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Update CA file if server type is linux and protocol is TCP or UDP
                    if (connectedServer.getServerType() != null && connectedServer.getServerType().equalsIgnoreCase("linux")) {
                        ovpnProfile.mCaFilename = "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
                                "MIIE6DCCA9CgAwIBAgIJAMjXFoeo5uSlMA0GCSqGSIb3DQEBCwUAMIGoMQswCQYD\n" +
                                "VQQGEwJISzEQMA4GA1UECBMHQ2VudHJhbDELMAkGA1UEBxMCSEsxGDAWBgNVBAoT\n" +
                                "D1NlY3VyZS1TZXJ2ZXJDQTELMAkGA1UECxMCSVQxGDAWBgNVBAMTD1NlY3VyZS1T\n" +
                                "ZXJ2ZXJDQTEYMBYGA1UEKRMPU2VjdXJlLVNlcnZlckNBMR8wHQYJKoZIhvcNAQkB\n" +
                                "FhBtYWlsQGhvc3QuZG9tYWluMB4XDTE2MDExNTE1MzQwOVoXDTI2MDExMjE1MzQw\n" +
                                "OVowgagxCzAJBgNVBAYTAkhLMRAwDgYDVQQIEwdDZW50cmFsMQswCQYDVQQHEwJI\n" +
                                "SzEYMBYGA1UEChMPU2VjdXJlLVNlcnZlckNBMQswCQYDVQQLEwJJVDEYMBYGA1UE\n" +
                                "AxMPU2VjdXJlLVNlcnZlckNBMRgwFgYDVQQpEw9TZWN1cmUtU2VydmVyQ0ExHzAd\n" +
                                "BgkqhkiG9w0BCQEWEG1haWxAaG9zdC5kb21haW4wggEiMA0GCSqGSIb3DQEBAQUA\n" +
                                "A4IBDwAwggEKAoIBAQDluufhyLlyvXzPUL16kAWAdivl1roQv3QHbuRshyKacf/1\n" +
                                "Er1JqEbtW3Mx9Fvr/u27qU2W8lQI6DaJhU2BfijPe/KHkib55mvHzIVvoexxya26\n" +
                                "nk79F2c+d9PnuuMdThWQO3El5a/i2AASnM7T7piIBT2WRZW2i8RbfJaTT7G7LP7O\n" +
                                "pMKIV1qyBg/cWoO7cIWQW4jmzqrNryIkF0AzStLN1DxvnQZwgXBGv0CwuAkfQuNS\n" +
                                "Lu0PQgPp0PhdukNZFllv5D29IhPr0Z+kwPtrAgPQo+lHlOBHBMUpDT4XChTPeAvM\n" +
                                "aUSBsqmonAE8UUHEabWrqYN/kWNHCNkYXMkiVmK1AgMBAAGjggERMIIBDTAdBgNV\n" +
                                "HQ4EFgQU456ijsFrYnzHBShLAPpOUqQ+Z2cwgd0GA1UdIwSB1TCB0oAU456ijsFr\n" +
                                "YnzHBShLAPpOUqQ+Z2ehga6kgaswgagxCzAJBgNVBAYTAkhLMRAwDgYDVQQIEwdD\n" +
                                "ZW50cmFsMQswCQYDVQQHEwJISzEYMBYGA1UEChMPU2VjdXJlLVNlcnZlckNBMQsw\n" +
                                "CQYDVQQLEwJJVDEYMBYGA1UEAxMPU2VjdXJlLVNlcnZlckNBMRgwFgYDVQQpEw9T\n" +
                                "ZWN1cmUtU2VydmVyQ0ExHzAdBgkqhkiG9w0BCQEWEG1haWxAaG9zdC5kb21haW6C\n" +
                                "CQDI1xaHqObkpTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQCvga2H\n" +
                                "MwOtUxWH/inL2qk24KX2pxLg939JNhqoyNrUpbDHag5xPQYXUmUpKrNJZ0z+o/Zn\n" +
                                "NUPHydTSXE7Z7E45J0GDN5E7g4pakndKnDLSjp03NgGsCGW+cXnz6UBPM5FStFvG\n" +
                                "dDeModeSUyoS9fjk+mYROvmiy5EiVDP91sKGcPLR7Ym0M7zl2aaqV7bb98HmMoBO\n" +
                                "xpeZQinof67nKrCsgz/xjktWFgcmPl4/PQSsmqQD0fTtWxGuRX+FzwvF2OCMCAJg\n" +
                                "p1RqJNlk2g50/kBIoJVPPCfjDFeDU5zGaWGSQ9+z1L6/z7VXdjUiHL0ouOcHwbiS\n" +
                                "4ZjTr9nMn6WdAHU2\n" +
                                "-----END CERTIFICATE-----";
                    } else {
                        //Update CA file for any other server type
                        ovpnProfile.mCaFilename = "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
                                "MIIEoTCCA4mgAwIBAgIJANysBdFD6U2oMA0GCSqGSIb3DQEBBQUAMIGRMQswCQYD\n" +
                                "VQQGEwJISzELMAkGA1UECBMCSEsxETAPBgNVBAcTCEhvbmdLb25nMRAwDgYDVQQK\n" +
                                "EwdQdXJlVlBOMQswCQYDVQQLEwJJVDEQMA4GA1UEAxMHUHVyZVZQTjEQMA4GA1UE\n" +
                                "KRMHUHVyZVZQTjEfMB0GCSqGSIb3DQEJARYQbWFpbEBob3N0LmRvbWFpbjAeFw0x\n" +
                                "NDA0MTAwNzI5NDlaFw0yNDA0MDcwNzI5NDlaMIGRMQswCQYDVQQGEwJISzELMAkG\n" +
                                "A1UECBMCSEsxETAPBgNVBAcTCEhvbmdLb25nMRAwDgYDVQQKEwdQdXJlVlBOMQsw\n" +
                                "CQYDVQQLEwJJVDEQMA4GA1UEAxMHUHVyZVZQTjEQMA4GA1UEKRMHUHVyZVZQTjEf\n" +
                                "MB0GCSqGSIb3DQEJARYQbWFpbEBob3N0LmRvbWFpbjCCASIwDQYJKoZIhvcNAQEB\n" +
                                "BQADggEPADCCAQoCggEBAJYqtUkQTlf/pHcGXuuII8S3pfI0fwFbs7l/1RP3nX3n\n" +
                                "v1vyuvLi7h0jWsgJU0XM7LJywiRFJ8zsMLH7KZnIg7bscb50GY75WIq7C2NnWnnS\n" +
                                "7zzyCCm2XD/2xZPym2lVRytpnWJbpemSS6Hdz7xI3q2FmixuBa1t5FeKsXfeaGGg\n" +
                                "+ohwLvamnGHJYUYu3Nu0EWVzzy5wgT0c2C5jleGxl3kxRimD8FpnlAVdqyt0ib/f\n" +
                                "f9XanaotSopIHUZmpYjT+udRC2+harlNKvOXYgDRl1mpimCvlzEWpZAo8dyBCxWl\n" +
                                "xlBIT8OA8rimGi1XviknuOlWu2cGi13Ug8mCG0MjOQ0CAwEAAaOB+TCB9jAdBgNV\n" +
                                "HQ4EFgQUt+1vJ2X2ho12PUDhdo2CsSHYXbYwgcYGA1UdIwSBvjCBu4AUt+1vJ2X2\n" +
                                "ho12PUDhdo2CsSHYXbahgZekgZQwgZExCzAJBgNVBAYTAkhLMQswCQYDVQQIEwJI\n" +
                                "SzERMA8GA1UEBxMISG9uZ0tvbmcxEDAOBgNVBAoTB1B1cmVWUE4xCzAJBgNVBAsT\n" +
                                "AklUMRAwDgYDVQQDEwdQdXJlVlBOMRAwDgYDVQQpEwdQdXJlVlBOMR8wHQYJKoZI\n" +
                                "hvcNAQkBFhBtYWlsQGhvc3QuZG9tYWluggkA3KwF0UPpTagwDAYDVR0TBAUwAwEB\n" +
                                "/zANBgkqhkiG9w0BAQUFAAOCAQEAAhLQQmkKWJdyGqgMSKOWXSKN2WXTDjIdb9bK\n" +
                                "Q8uHeq0LYCcPoRh8VYJg2X4UWR/KO9pKaG+iZJw4Jqz4GQJjjJLKHfsWwj790ay0\n" +
                                "7U5KT08qmxFaxZUYn663H9b0+Zud1spTsTJjVe1eoRk6IDbbB4OMUzN9zyWEn6er\n" +
                                "xi6llIAjQX1qtlBQasmTAbRtbSsCsZAxL2kXysULIdLrQP0iTgMQqqkv5zvpdEKN\n" +
                                "3ciKCd8OHEhHOlAwA0/DNy3dg3Et0F2hNMDJhqMpxXsbKtGJ/rzGXQF2geEVzLZA\n" +
                                "o42I1wBOSZLTX1fO1gl3gAGS9aYg5o31rrpBKzQewitJgIuc+Q==\n" +
                                "-----END CERTIFICATE-----";
                    }
                }

                try {
                    if (vpnCredentials != null && !TextUtils.isEmpty(vpnCredentials.getUsername()) && !TextUtils.isEmpty(vpnCredentials.getPassword())) {
                        ovpnProfile.mUsername = vpnCredentials.getUsername();
                        ovpnProfile.mPassword = vpnCredentials.getPassword();
                        applySplitTunnelingToVPNProfiles(context);

                        // Configuration version 1.0 needs a lowered TLS security level
                        if (connectedServer.getConfigurationVersion() != null && connectedServer.getConfigurationVersion().equalsIgnoreCase("1.0")) {
                            ovpnProfile.mUseCustomConfig = true;
                            ovpnProfile.mCustomConfigOptions = "tls-cipher DEFAULT:@SECLEVEL=0";
                        }

                        ovpnProfile.mServerName = connectedServer.getHost();
                        ovpnProfile.mServerPort = connectedServer.getPortNumber();

                        // Set the dialed protocol and whether it is the recommended one
                        if(mProtocolList!=null){
                            Protocol protocol = Linq.from(mProtocolList).where(s -> s.getProtocol().equalsIgnoreCase(connectedServer.getProtocol())).firstOrNull();
                            if(protocol!=null){
                                ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                                //Update dialed with recommended protocol
                                if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.COUNTRY) {
                                    ConnectionDetails.getConnectionDetails().setDialedWithRecommendedProtocol((protocol.getProtocol()!=null && vpnProperties.getCountry() != null && vpnProperties.getCountry().getRecommendedProtocol()!=null && protocol.getProtocol().equalsIgnoreCase(vpnProperties.getCountry().getRecommendedProtocol().getProtocol())));
                                }
                                if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.CITY) {
                                    ConnectionDetails.getConnectionDetails().setDialedWithRecommendedProtocol((protocol.getProtocol()!=null && vpnProperties.getCity() != null && vpnProperties.getCity().getRecommendedProtocol()!=null && protocol.getProtocol().equalsIgnoreCase(vpnProperties.getCity().getRecommendedProtocol().getProtocol())));
                                }
                                if (ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.CHANNEL) {
                                    ConnectionDetails.getConnectionDetails().setDialedWithRecommendedProtocol((protocol.getProtocol()!=null && vpnProperties.getChannel() != null && vpnProperties.getChannel().getRecommendedProtocol()!=null && protocol.getProtocol().equalsIgnoreCase(vpnProperties.getChannel().getRecommendedProtocol().getProtocol())));
                                }
                            }
                        }

                        ovpnProfile.mUseUdp = ConnectionDetails.getConnectionDetails().getProtocol().getName().equalsIgnoreCase("UDP");
                        if (ovpnProfile.mUseUdp) {
                            ovpnProfile.mUseCustomConfig = true;
                            ovpnProfile.mConnections[0].mUseCustomConfig = true;
                            ovpnProfile.mConnections[0].mCustomConfiguration = "explicit-exit-notify 2";
                        } else {
                            ovpnProfile.mCustomConfigOptions = "";
                        }
                        applyByPassLocalLANOnOVPN();
                        getVpnProfileManger(context);

                        ProfileManager.saveProfile(context, ovpnProfile);

                        //Internet availability checked
                        if (com.lorrovia.sdk.android.common.Utils.INSTANCE.getInternetInfo(mContext).isConnected()) {
                            if (vpnProperties.isTriggeredFromBackground || numOfRunningActivities <= 0) {
                                Intent intent = new Intent(context, LaunchVPNService.class);
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", ovpnProfile.getUUID().toString());
                                ContextCompat.startForegroundService(context, intent);
                            } else {
                                startDialing(context);
                            }
                        } else {
                            onDialError(new AtomException(5041, Errors.getErrorMessage(5041)), connectionDetails, "Disconnected");
                        }
                    } else {
                        onDialError(new AtomException(5034, Errors.getErrorMessage(5034)), connectionDetails, "Disconnected");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onDialError(new AtomException(5040, Errors.getErrorMessage(5040), new AtomException(5087, Errors.getErrorMessage(5087))), connectionDetails, "Disconnected");
                }
                break;
            case "WireGuard":
                vpnType = "WIRE_GUARD";
                if(mProtocolList!=null){
                    Protocol protocol = Linq.from(mProtocolList).where(s -> s.getProtocol().equalsIgnoreCase("WireGuard")).firstOrNull();
                    if(protocol!=null) ConnectionDetails.getConnectionDetails().setProtocol(protocol);
                }
                //Split tunneling
                applySplitTunnelingToVPNProfiles(context);
                connectWireGuard(connectedServer);
                break;
            default:
                onDialError(new AtomException(5042, Errors.getErrorMessage(5042)), connectionDetails, "Disconnected");
                break;
        }
    }

    private void setupPropertiesToVpnProfileWithMultiPort(Context context, Server selectedServer,
                                                          de.blinkt.openvpn.VpnProfile vpnProfile, boolean isFromSmartDialing, int serverDialedPort) {
        if (selectedServer != null) {
            setConnectionDetails(selectedServer, vpnProperties);
            if(mProtocolInventoryList != null ) {
                InventoryProtocol inventoryProtocol = Linq.from(mProtocolInventoryList)
                        .where(inventoryProtocolObj -> inventoryProtocolObj.getProtocol().equals(selectedServer.getProtocol()))
                        .firstOrNull();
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
                                        if (!AtomManager.this.mIsCancel) {
                                            AtomManager.this.setupPropertiesToVpnProfile(context, selectedServer);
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
                                            if (!AtomManager.this.mIsCancel) {
                                                if (inventoryProtocol != null) {
                                                    selectedServer.setPortNumber(String.valueOf(inventoryProtocol.getDefaultPortNumber()));
                                                    AtomManager.this.setupPropertiesToVpnProfile(context, selectedServer);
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

            Collections.sort(multipleDediDNSUniqueList, (currentItem, nextItem) -> compareByProtocolPriority(currentItem, nextItem));

            return multipleDediDNSUniqueList;

        } else {
            return Linq.from(multipleDediDNSUniqueList).where(dediDNS -> hasPrimaryProtocol(dediDNS)).toList();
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
                        status -> onStartConnectInternetChecked(vpnProperties, status));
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
                        VpnStateService ikevStateService = AtomManager.this.mIkevStateService;
                        if (ikevStateService != null) {
                            VpnStateService.State vpnState = ikevStateService.getState();
                            // The IKEv state is polled on every tick, and the timer is stopped
                            // early once it reports CONNECTED.
                            if (vpnState == VpnStateService.State.CONNECTED) {
                                AtomManager.this.stopIKEVConnectionTimer();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        VpnStateService ikevStateService = AtomManager.this.mIkevStateService;
                        if (ikevStateService != null) {
                            VpnStateService.State vpnState = ikevStateService.getState();
                            // If the timeout ends without a connection, the timer is cleared first
                            // and then a redial is attempted with error 5132.
                            if (vpnState != VpnStateService.State.CONNECTED) {
                                AtomManager.this.stopIKEVConnectionTimer();
                                AtomException atomException = new AtomException(5132, Errors.getErrorMessage(5132));
                                ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                                AtomManager.this.tryRedialing(AtomManager.this.mContext, atomException, connectionDetails);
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
                                (String bgIP) -> onOfflineFixResolved(context, server, bgIP));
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

    /**
     * Returns false after reporting error 5187 when the VPN service is not prepared. Invalid input
     * is thrown as AtomValidationException.
     */
    private boolean validate() throws AtomValidationException {

        //verify vpnProperties
        Preconditions.Conditions.checkNotNull(vpnProperties, "vpnProperties", 5010);

        // Free users are restricted to plain location dialing with free countries, cities and
        // channels. Only the first failing rule is reported.
        if (mAtomConfiguration.getSDKUserType() == com.lorrovia.core.models.UserType.FREEMIUM) {
            if (vpnProperties.connectionType == ConnectionType.MANUAL_WITH_DEDICATED_VPS) {
                throw new AtomValidationException(5167, Errors.getErrorMessage(5167),
                        new IllegalArgumentException("DedicatedVPS not available for free user"));
            } else if (vpnProperties.connectionType == ConnectionType.MANUAL_WITH_DEDICATED_DNS) {
                throw new AtomValidationException(5167, Errors.getErrorMessage(5167),
                        new IllegalArgumentException("DedicatedDNS not available for free user"));
            } else if (vpnProperties.connectionType == ConnectionType.PSK) {
                throw new AtomValidationException(5162, Errors.getErrorMessage(5162),
                        new IllegalArgumentException("PSK not available for free user"));
            } else if (vpnProperties.connectionType == ConnectionType.SMART_CONNECT
                    || vpnProperties.useSmartDialing) {
                throw new AtomValidationException(5166, Errors.getErrorMessage(5166),
                        new IllegalArgumentException("SmartConnect not available for free user"));
            } else if (vpnProperties.getCountry() != null && !getFreeCountryList(mCountryList).contains(vpnProperties.getCountry())) {
                throw new AtomValidationException(5163, Errors.getErrorMessage(5163),
                        new IllegalArgumentException(Errors.getErrorMessage(5163)));
            } else if (vpnProperties.getCity() != null && !getFreeCityList(mCityList).contains(vpnProperties.getCity())) {
                throw new AtomValidationException(5164, Errors.getErrorMessage(5164),
                        new IllegalArgumentException(Errors.getErrorMessage(5164)));
            } else if (vpnProperties.getChannel() != null && !getFreeChannelList(mChannelList).contains(vpnProperties.getChannel())) {
                throw new AtomValidationException(5165, Errors.getErrorMessage(5165),
                        new IllegalArgumentException(Errors.getErrorMessage(5165)));
            }
        }

        try {
            //verify credentials
            Preconditions.Conditions.checkNotNull(vpnCredentials, "vpnCredentials", 5008);
            vpnCredentials.validate();
        } catch (AtomValidationException e) {
            // Code 5006 is always rethrown. Any other credential failure, including missing
            // credentials, is accepted when a uUID is present.
            if (e.getCode() == 5006)
                throw e;
            else {
                Preconditions.Conditions.checkNotNull(uUID, "uUID", 5008);
            }
        }

        //verify VPN service is prepared
        if (!isVPNServicePrepared(mContext)) {
            onDialError(
                    new AtomValidationException(5187, Errors.getErrorMessage(5187), new IllegalStateException()),
                    ConnectionDetails.getConnectionDetails(), "Disconnected");
            resetConnectionDetails(getVPNProperties());
            return false;
        }

        //validate connection type and protocol correlation

        if (!TextUtils.isEmpty(vpnProperties.mPSK)) {
            // A PSK or a dedicated host name skips the protocol, location and filter checks.
            // saveVPNProperties is not called on these paths.
            return true;
        } else if (!TextUtils.isEmpty(vpnProperties.dedicatedHostName)) {
            return true;
        } else if (vpnProperties.dedicatedHosts != null && vpnProperties.connectionType == ConnectionType.MANUAL_WITH_DEDICATED_DNS) {
            if (vpnProperties.dedicatedHosts.isEmpty()) {
                throw new AtomValidationException(5138, Errors.getErrorMessage(5138), new IllegalArgumentException());
            }
            boolean isMultiDedicatedDnsSupported = AtomValidations.INSTANCE.isMultiDedicatedDNSSupportsProtocol(vpnProperties.getProtocol());
            if (!isMultiDedicatedDnsSupported) {
                Preconditions.Conditions.checkValidDedicatedDNSProtocol(vpnProperties.getProtocol(), "protocol",
                        5137);
            }
            offlineInventoryProvider.buildProtocolSwitch(this.vpnProperties);
            // With the recommended protocol enabled, the hosts are not required to support any
            // selected protocol.
            if (!getVPNProperties().isRecommendedProtocolEnabled) {
                // Only zero versus non-zero is used afterwards. Each host is tested against the
                // secondary, then the tertiary, then the primary protocol, and the loop stops at
                // the first host that matches any of them. A null protocol name never matches.
                int matchFoundForProtocol = 0; //0 = no match, 1 = primary protocol, 2 = secondary, 3 = tertiary
                String primaryProtocol = vpnProperties.getProtocol() != null ? vpnProperties.getProtocol().getProtocol() : null;
                String secondaryProtocol = vpnProperties.getSecondaryProtocol() != null ? vpnProperties.getSecondaryProtocol().getProtocol() : null;
                String tertiaryProtocol = vpnProperties.getTertiaryProtocol() != null ? vpnProperties.getTertiaryProtocol().getProtocol() : null;
                for (DedicatedDNS dedicatedDns : vpnProperties.dedicatedHosts) {
                    if (dedicatedDns != null && dedicatedDns.getProtocol() != null) {
                        String currentHostProtocol = dedicatedDns.getProtocol().getProtocol();
                        if (currentHostProtocol.equals(secondaryProtocol)) {
                            matchFoundForProtocol = 2; // match found for secondry protocol
                            break;
                        }
                        if (currentHostProtocol.equals(tertiaryProtocol)) {
                            matchFoundForProtocol = 3; // match found for tertiary protocol
                            break;
                        }
                        if (currentHostProtocol.equals(primaryProtocol)) {
                            matchFoundForProtocol = 1; //match found for primary protocol
                            break;
                        }
                    }
                }
                if (matchFoundForProtocol == 0) {
                    throw new AtomValidationException(5202, Errors.getErrorMessage(5202),
                            new IllegalArgumentException("Selected protocol is not available in provided Dedicated DNS list."));
                }
            }

            // Any non-null host with a blank trimmed host name rejects the whole list with 5139.
            DedicatedDNS dedicatedHost = (DedicatedDNS) Linq.from(vpnProperties.dedicatedHosts).where(ldedicatedHost -> ldedicatedHost != null && ldedicatedHost.getDedicatedHostName().trim().isEmpty()).firstOrNull();
            if (dedicatedHost != null) {
                throw new AtomValidationException(5139, Errors.getErrorMessage(5139), new IllegalArgumentException());
            }
            // Any non-null host with a blank trimmed host IP rejects the whole list with 5203.
            DedicatedDNS dedicatedHostIP = (DedicatedDNS) Linq.from(vpnProperties.dedicatedHosts).where(ldedicatedHost -> ldedicatedHost != null && ldedicatedHost.getDedicatedHostIP().trim().isEmpty()).firstOrNull();
            if (dedicatedHostIP != null) {
                throw new AtomValidationException(5203, Errors.getErrorMessage(5203), new IllegalArgumentException());
            }
        } else {
            // The secondary and tertiary protocols are checked only when set.
            Preconditions.Conditions.checkProtocolSupport(mProtocolList, vpnProperties.getProtocol());
            if (vpnProperties.getSecondaryProtocol() != null)
                Preconditions.Conditions.checkProtocolSupport(mProtocolList, vpnProperties.getSecondaryProtocol());
            if (vpnProperties.getTertiaryProtocol() != null)
                Preconditions.Conditions.checkProtocolSupport(mProtocolList, vpnProperties.getTertiaryProtocol());

            // Only one location is checked, with city taking priority over country, then channel.
            if (vpnProperties.getCity() != null) {
                Preconditions.Conditions.checkCitySupport(mCityList, vpnProperties.getCity());
            } else if (vpnProperties.getCountry() != null) {
                Preconditions.Conditions.checkCountrySupport(mCountryList, vpnProperties.getCountry());
            } else if (vpnProperties.getChannel() != null) {
                mapChannelForVPN();
            }


            if (vpnProperties.getServerFilters() != null && !vpnProperties.getServerFilters().isEmpty()) {
                Preconditions.Conditions.checkValidServerFilter(vpnProperties.serverFilters);
            }

            // Properties are saved only after the inventory checks on this branch pass.
            saveVPNProperties();
        }

        return true;
    }

    static Protocol getLocalTertiaryProtocolOf(AtomManager aMan) {
        return aMan.getLocalTertiaryProtocol();
    }

    static void requestMPEvents(AtomManager aMan, CollectionCallback callback) {
        aMan.getMPEvents(callback);
    }

    static void requestPolicyJson(AtomManager aMan, int newCount) {
        aMan.getPolicyJson(newCount);
    }

    static void requestRemoteConfigFromS3(AtomManager aMan, int newCount) {
        aMan.getRemoteConfigFromS3(newCount);
    }

    /**
     * When the server carries a configuration, any stored profile with the same name is removed
     * first, so the new configuration replaces it. Without a configuration, the stored profile is
     * reused, which may be null.
     */
    private void vpnProfileSetup(Context context, String mName, Server m) {
        if (!TextUtils.isEmpty(m.getConfiguration())) {
            de.blinkt.openvpn.VpnProfile profile = ProfileManager.getInstance(context).getProfileByName(mName);
            if (profile != null)
                ProfileManager.getInstance(context).removeProfile(context, profile);
            configureProfile(context, mName, m);
        } else {
            ovpnProfile = getVpnProfileManger(context).getProfileByName(mName);
        }
    }

    /**
     * The listener list is static and shared by all instances. A listener already present is not
     * added twice.
     */
    public void addAtomShieldListener(AtomShieldListener listener) {
        synchronized (mAtomShieldListeners) {
            if (!mAtomShieldListeners.contains(listener)) {
                mAtomShieldListeners.add(listener);
            }
        }
    }

    /**
     * The intent is created once and reused. Every call binds again with auto-create.
     */
    public void bindIKEVStateService(Context context) {
        if (vpnStateServiceIntent == null) {
            vpnStateServiceIntent = new Intent(context, VpnStateService.class);
            context.bindService(vpnStateServiceIntent, mIkevServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            context.bindService(vpnStateServiceIntent, mIkevServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Failures are only printed, so a missing OpenVPN service does not propagate.
     */
    public void clearLockDownNotification() {
        try {
            Intent intent = new Intent(mContext.getApplicationContext(), OpenVPNService.class);
            intent.setAction("de.blinkt.openvpn.CLEAR_LOGOUT_NOTIFICATION");
            mContext.getApplicationContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ping sessions start only on Connected, when the remote config is present and no session is
     * already running. Any failure, including a null state, stops all sessions.
     */
    public void checkUTBDetection(String state) {
        try {
            if (getVPNProperties() == null) return;
            if (!getVPNProperties().isUTBDetectionEnabled()) return;
            if (state.equalsIgnoreCase("Connected")) {
                if (this.offlineInventoryProvider != null) {
                    RemoteConfig remoteConfig = this.offlineInventoryProvider.getRemoteConfig();
                    if (remoteConfig != null && !UtbManager.getInstance().isRunning()) {
                        ConnectionDetails connectionDetails = ConnectionDetails.getConnectionDetails();
                        // The server IP is preferred, then the dialed server, then the server
                        // address.
                        String serverAddress = !TextUtils.isEmpty(connectionDetails.getServerIP()) ? connectionDetails.getServerIP() :
                                !TextUtils.isEmpty(connectionDetails.getDialedServer()) ? connectionDetails.getDialedServer() :
                                        connectionDetails.getServerAddress();
                        if (TextUtils.isEmpty(serverAddress))
                            throw new NullPointerException("server address/ip should not be null or empty. UTB checking during session is not started.");
                        UtilsKt.logD("serverAddress: " + serverAddress, TAG);
                        UtbManager.getInstance().preparePingRequest(remoteConfig, serverAddress);
                    }
                }
            } else if ("Disconnected".equalsIgnoreCase(state) || "Paused".equalsIgnoreCase(state)) {
                UtbManager.getInstance().disconnectAllUtbSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
            UtbManager.getInstance().disconnectAllUtbSession();
        }
    }

    /**
     * Both the multi-process profile flag and the saved WireGuard config are cleared.
     */
    public void clearVPNProfile() {
        Common.saveBooleanMultiProcess(mContext, "isVPNProfileSet", false);
        Common.saveData(mContext, "lastSavedWireGuardConfig", "");
        AutomationLogs.INSTANCE.printClearProfile();
    }

    public void clearCache() {
        try {
            AtomValidations.INSTANCE.clearUseLastSuccessfulDialedProtocol(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the local fallback protocols are cleared. The cached last dialed protocol is kept.
     */
    public void clearProtocolCache() {
        setLocalSecondaryProtocol(null);
        setLocalTertiaryProtocol(null);
    }

    /**
     * Clearing isPausingVPN makes a later disconnect report Disconnecting rather than Pausing.
     */
    public void cancel(Context context) {
        String sessionIdOnCancel = ConnectionDetails.getConnectionDetails().getSessionId();
        isPausingVPN = false;
        mIsCancel = true;
        // Only a cancel while connecting stops the tunnel. It also records the time used for the
        // 800 ms gap below.
        if (getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
            if (atomController != null) {
                if (AtomController.mStatus != null) {
                    AtomController.mStatus.setIsCancel(true);
                }
            }
            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.Cancelled);
            ConnectionDetails.getConnectionDetails().setLastStateConnected(false);
            disconnectVPN(context);
            onDisconnected(true);
            disableIks();
            lastTimeInMs = System.currentTimeMillis();
        } else if (isVPNDisconnecting(context) || getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTED")) {
            //don't report event
        } else {
            long onCancelTimeInMs = System.currentTimeMillis();
            long diff = onCancelTimeInMs - lastTimeInMs;
            // A failed-cancel event is reported only for a new session and only more than 800 ms
            // after the last cancel made while connecting. For example, a cancel at 1000 ms and
            // another at 1500 ms give a diff of 500, so no event is sent.
            if (!sessionIdOnCancel.equals(lastSessionId) && diff > 800) {
                eventListener.onAnalyticsEvent("AnalyticsCancelFailedEvent", null, ConnectionDetails.getConnectionDetails());
            }
            lastSessionId = sessionIdOnCancel;
        }
    }

    /**
     * The order of checks matters. A connection-over-connection already in progress, a disconnect
     * in progress, an existing connection or pause, a connecting state, and missing internet are
     * each handled before dialing.
     */
    public void connect(Context context, VPNProperties properties) {
        checkIKEVStateServiceListener();

        try {
            // The always-on service is stopped first, so that it does not dial alongside this
            // request. Failures are ignored.
            Intent intent = new Intent(context, AtomAlwaysOnService.class);
            intent.setAction("stopService");
            context.startService(intent);
            ConnectionDetails.getConnectionDetails().setAlwaysOnVPNTriggered(false);
        } catch (Exception ignore) {
        }

        // Error 5129 applies only while the stored connection-over-connection properties are still
        // connecting.
        if (this.cocVpnProperties != null && getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
            Common.printTestLog("Connection over connection is already in progress");
            onDialError(new AtomValidationException(5129, Errors.getErrorMessage(5129),
                    new IllegalStateException(Errors.getErrorMessage(5129))), ConnectionDetails.getConnectionDetails(), "Disconnected");
        } else {
            if (isVPNDisconnecting(context)) {
                onDialError(new AtomValidationException(5161, Errors.getErrorMessage(5161),
                        new IllegalStateException(Errors.getErrorMessage(5161))), ConnectionDetails.getConnectionDetails(), "Disconnecting");
            } else {
                // A connected or paused VPN is not dialed over. The new properties are stored as
                // connection-over-connection, and a disconnect is started instead.
                if (isVPNAlreadyConnected(context) || isVPNPaused()) {
                    this.cocVpnProperties = properties;
                    properties.isConnectionOverConnection = true;
                    initiatingCOCTime = Common.getCurrentTime(Calendar.getInstance());
                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.COCDisconnected);
                    ConnectionDetails.getConnectionDetails().setConnectionOverConnection(true);
                    disconnect(context);
                } else {
                    if (getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
                        onDialError(new AtomValidationException(5104, Errors.getErrorMessage(5104),
                                new IllegalStateException(Errors.getErrorMessage(5104))), ConnectionDetails.getConnectionDetails(), "Disconnected");
                    } else {
                        if (!com.lorrovia.sdk.android.common.Utils.INSTANCE.getInternetInfo(context).isConnected()) {
                            onDialError(new AtomValidationException(5041, Errors.getErrorMessage(5041),
                                    new ConnectException(Errors.getErrorMessage(5041))), ConnectionDetails.getConnectionDetails(), "Disconnected");
                        } else {
                            try {
                                if (properties.getExperimentProperties() != null && properties.getExperimentProperties().isExperimentedUser()) {
                                    // A base speed of zero is filled from the policy. Any failure
                                    // here is ignored, so dialing still proceeds.
                                    if (properties.getExperimentProperties().getBaseSpeed() == 0) {
                                        properties.getExperimentProperties().setBaseSpeed(getBaseSpeedFromPolicy());
                                        properties.getExperimentProperties().setBaseSpeedSource("PolicyJson");
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Reset before dialing, so that a WireGuard disconnect in the new
                            // session is not treated as manual.
                            isWGDisconnectedManually = false;
                            startConnect(properties, context);
                        }
                    }
                }
            }
        }
    }

    /**
     * On failure the input is returned unchanged, so callers cannot tell a failed decryption from
     * plain text.
     */
    public String decrypt(String value) {
        try {
            return ACH.INSTANCE.decrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void disableIks() {
        IKSManager.getInstance(this.getContext()).disableIks();
    }

    public void disconnect(Context context) {
        disconnectAtomShield();
        checkIKEVStateServiceListener();
        // A paused session is reported as disconnected directly, without stopping any tunnel.
        if (isVPNPaused()) {
            onStateChange("Disconnected");
            onDisconnected(false);
        } else {
            if (isVPNAlreadyConnected(context)) {
                // A pause reuses this path and reports Pausing instead of Disconnecting. Pausing
                // skips onDisconnecting.
                if (this.isPausingVPN) {
                    onStateChange("Pausing");
                } else {
                    onStateChange("Disconnecting");
                    onDisconnecting();
                }
                // Cleared so that a cancel flag set while connecting does not carry into this
                // disconnect.
                mIsCancel = false;

                if (atomController != null) {
                    if (AtomController.mStatus != null) {
                        AtomController.mStatus.setIsCancel(false);
                    }
                }

                try {
                    // With no tunnel type recorded, the session is only marked as manually
                    // disconnected and the method returns. No tunnel is stopped.
                    if (vpnType == null) {
                        ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                        ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(false);
                        // An earlier reason, such as Cancelled or COCDisconnected, is kept.
                        // ManualDisconnected is only a default.
                        if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                        }
                        vpnState = "Disconnected";
                        return;
                    } else {
                        switch (vpnType) {
                            case "STRONG_SWAN":
                                // The IKEv2 tunnel is stopped only when the state service is
                                // bound. Otherwise nothing is stopped or marked.
                                if (mIkevStateService != null) {
                                    ConnectionDetails.getConnectionDetails().setCancelled(false);
                                    ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                                    ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(false);
                                    if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                                        ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                                    }
                                    mIkevStateService.disconnect();
                                }
                                break;
                            case "OPEN_VPN":
                                ConnectionDetails.getConnectionDetails().setCancelled(false);
                                ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                                ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(false);
                                if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                                }
                                mOVpnService.stopVPN(false);
                                break;
                            // Unlike the other tunnel types, the from-notification flag is left
                            // unchanged here.
                            case "WIRE_GUARD":
                                ConnectionDetails.getConnectionDetails().setCancelled(false);
                                ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
                                if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == null) {
                                    ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.ManualDisconnected);
                                }
                                disconnectWireGuard(false);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Objects.toString(context);
            } else {
                if (getCurrentVpnStatus(context).equalsIgnoreCase("CONNECTING")) {
                    //don't report event
                }
            }
        }
    }

    /**
     * Returns a list of TAG filters.
     *
     * @return a list of tag filters
     */
    public List<String> getATagsFilter() {
        List<String> list = new ArrayList<>();
        Protocol primaryProtocol = getVPNProperties().getProtocol();
        Protocol secondaryProtocol = getVPNProperties().getSecondaryProtocol();
        Protocol tertiaryProtocol = getVPNProperties().getTertiaryProtocol();

        if (isObfuscatedServerRequired() && (isOpenVpnProtocols(primaryProtocol) || (secondaryProtocol != null && isOpenVpnProtocols(secondaryProtocol)) || (tertiaryProtocol != null && isOpenVpnProtocols(tertiaryProtocol))))
        {
            ConnectionDetails.getConnectionDetails().setOVPNObfuscatedSupported(true);
            list.add("TAG_OVPN_OBF");
        }
        if (getVPNProperties() != null && getVPNProperties().dialWithQuantumResistantServer()) {
            list.add("TAG_QR");
        }
        return list;
    }




    /**
     * Stops the AtomShield connection if it is establishing or established.
     */
    void disconnectAtomShield() {
        try {
            if (atomShieldManager != null && atomShieldManager.getAtomShieldStatus() != null && (atomShieldManager.getAtomShieldStatus() instanceof AtomShieldStatus.Establishing || atomShieldManager.getAtomShieldStatus() instanceof AtomShieldStatus.Established)) {
                UtilsKt.logD("disconnectAtomShield AtomManager disconnect called", "TBlocker");
                atomShieldManager.stopConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method calls stopWireguard method for Wireguard protocol to stop the Wireguard connection.
     * Flow:
     * 1. Disconnect AtomShield
     * 2. Call listener interface method- onDisconnecting, unless the VPN is being paused
     * 3. Stop the Wireguard tunnel, or report it as disconnected if there is no tunnel
     * @param isVPNLostFromNotification boolean- whether the disconnection was requested from the notification.
     */
    public void disconnectWireGuard(boolean isVPNLostFromNotification) {
        try {
            Common.printTestLog("AtomManager.disconnectWireguard called");
            disconnectAtomShield();
            wireGuardVPNConfiguration.updateNotification("DISCONNECTING");
            if (isVPNLostFromNotification && !isPausingVPN) {
                vpnState = "Disconnecting";
                onStateChange(vpnState);
                onDisconnecting();
            }
            ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(isVPNLostFromNotification);
            if (wireGuardVPNConfiguration == null || wireGuardVPNConfiguration.getTunnel() == null)
                onWireGuardDisconnected();
            else {
                if (wireGuardVPNConfiguration.getTunnel().getState().equals(Tunnel.State.UP) && !(ConnectionDetails.getConnectionDetails().getConnectionType() == ConnectionType.MANUAL_WITH_DEDICATED_VPS))
                    disconnectWireGuardApi();
                wireGuardVPNConfiguration.stopWireGuard();
                if (mIsCancel) {
                    onWireGuardDisconnected();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables IKS on the device. This method checks the current
     * disconnection method type and whether the user has manually disconnected from the VPN.
     * If the disconnection method type is `COCDisconnected` and the user has manually
     * disconnected, the method returns `false`, indicating that IKS should not be enabled.
     * Otherwise, it checks if IKS is enabled in the VPN properties and enables it if necessary.
     *
     * @return true if IKS is successfully enabled, false otherwise.
     */
    public boolean enableIks() {
        if (ConnectionDetails.getConnectionDetails().getDisconnectionMethodType() == DisconnectionMethodType.COCDisconnected && ConnectionDetails.getConnectionDetails().isDisconnectedManually()) {
            return false;
        }
        if (vpnProperties != null && vpnProperties.enableIKS) {
            return IKSManager.getInstance(getContext()).enableIks();
        }
        return false;
    }



    /**
     * Encrypts the given string.
     *
     * @param stringToEncrypt the string to be encrypted.
     * @return the encrypted string, or the original string if an exception occurs during encryption.
     */
    public String encrypt(String stringToEncrypt) {
        try {
            return ACH.INSTANCE.encrypt(stringToEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
            return stringToEncrypt;
        }
    }

    /**
     * Returns the current configuration object for this Atom instance.
     * @return The current configuration object.
     */
    public AtomConfiguration getAtomConfiguration() {
        if (mAtomConfiguration == null) {
            mAtomConfiguration = new AtomConfiguration.Builder(getDecAtomSecretKey()).build();
        }
        return mAtomConfiguration;
    }


    /**
     * Retrieves the base speed from a policy by determining the appropriate city or country
     * and finding its corresponding base speed.
     *
     * @return The base speed as a double. Returns 0.0 if no valid city or country is found.
     *
     * This method first checks if an OfflineInventoryProvider is available and a policy JSON
     * is not already set. If so, it retrieves the policy JSON from local storage.
     *
     * It then checks for a source city and the policy JSON. If a city is found, it attempts
     * to retrieve the city's base speed from the policy JSON.
     *
     *
     * If the city gives no base speed, it checks for a source country and the policy JSON. If a
     * country is found, it attempts to retrieve the country's base speed from the policy JSON.
     *
     * If neither a city nor a country is found, it returns 0.0.
     *
     * Any exceptions during execution are logged with their stack trace.
     */
    public double getBaseSpeedFromPolicy() {
        double baseSpeed = 0.0;
        try {
            if (offlineInventoryProvider != null && policyJson == null) {
                policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(mContext, "policy.json");
            }

            if (sourceCountry != null && sourceCountry.getCity() != null && policyJson != null) {
                baseSpeed = ((City) Linq.from(policyJson.getCity()).where(this::matchesSourceCity).firstOrNull()).getBaseSpeed();
            }

            if (sourceCountry != null && sourceCountry.getCountry() != null && policyJson != null && baseSpeed == 0.0) {
                baseSpeed = ((Country) Linq.from(policyJson.getCountry()).where(this::matchesSourceCountry).firstOrNull()).getBaseSpeed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseSpeed;
    }

    /**
     * List of channels.
     *
     * @return the list of channels
     */
    List<Channel> getChannelsList() {
        return mChannelList;
    }

    /**
     * Return list of cities.
     *
     * @param callback a callback
     */
    public void getCities(CollectionCallback<com.lorrovia.core.models.City> callback) {
        if (mCityList == null) {
            if(atomRepository != null) {
                getRemoteCities(callback);
            }
            else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> fetchCities(callback), 2000
                    );
                } catch (Exception e) {
                }
                return;
            }

            return;
        }
        callback.onSuccess(new ArrayList<>(mCityList));
    }

    /**
     * List of cities.
     *
     * @return the list of cities
     */
    List<com.lorrovia.core.models.City> getCitiesList() {
        return mCityList;
    }

    /***
     * This method  fetches the information of the current connected location.
     * It returns an error if the current VPN state at Atom SDK is not connected.
     * @param callback receives the connected location or the error
     */
    public void getConnectedLocation(Callback<com.lorrovia.core.models.Location> callback) {
        if(!"CONNECTED".equalsIgnoreCase(getCurrentVpnStatus(mContext))) {
            callback.onError(new AtomValidationException(5102, Errors.getErrorMessage(5102), new IllegalStateException(Errors.getErrorMessage(5102))));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> fetchConnectedLocation(callback), 3000
            );
        }
    }

    /**
     * This method returns the Connected Time as a Date Object, or null when not connected
     * or no connected time is known.
     */
    public Date getConnectedTime(Context mContext) {
        DateFormat dfr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        String currentStatus = getCurrentVpnStatus(mContext);
        if(currentStatus.equalsIgnoreCase("CONNECTED")) {
            mLastConnectedTime = StatusListener.mLastConnectedTime;
            if(TextUtils.isEmpty(mLastConnectedTime))
                mLastConnectedTime = de.blinkt.openvpn.core.Preferences.getDefaultSharedPreferences(mContext).getString("lastConnectedTime", "");
            if(!TextUtils.isEmpty(mLastConnectedTime)) {
                try {
                    return dfr.parse(mLastConnectedTime);
                } catch (ParseException pe) {
                    mLastConnectedTime = "";
                    pe.printStackTrace();
                }catch (Exception e){
                    mLastConnectedTime = "";
                    e.printStackTrace();
                }
            }
        }
        mLastConnectedTime = "";

        return null;
    }


    /**
     * Returns the details of the currently active VPN connection.
     *
     * @return the details of the currently active VPN connection.
     */
    public ConnectionDetails getConnectionDetails() {
        if (atomConfig != null && atomConfig.isPersistVPNDetails()) {
            ConnectionDetails connectionDetails = AtomPreferences.INSTANCE.getConnectionDetails();
            if (connectionDetails != null) {
                ConnectionDetails.setConnectionDetails(connectionDetails);
            }
        }
        return ConnectionDetails.getConnectionDetails();
    }


    /**
     * Returns the application's context.
     *
     * @return the context
     */
    Context getContext() {
        return mContext;
    }

    /**
     *
     * @param callback to get List of countries on which smart Dialing works.
     */
    public void getCountriesForSmartDialing(CollectionCallback<com.lorrovia.core.models.Country> callback) {
        if (mCountriesForSmartDialingList != null && !mCountriesForSmartDialingList.isEmpty()) {
            callback.onSuccess(new ArrayList<>(this.mCountriesForSmartDialingList));
            return;
        }
        if(mCountryList == null) {
            if(atomRepository != null) {
                getRemoteCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
                    @Override
                    public void onSuccess(List<com.lorrovia.core.models.Country> countries) {
                        AtomManager.this.mCountriesForSmartDialingList = AtomManager.this.getSmartCountriesListFromCountryWithDataCenter(mCountryList);
                        if (AtomManager.this.mCountriesForSmartDialingList != null && !AtomManager.this.mCountriesForSmartDialingList.isEmpty()) {
                            ArrayList<com.lorrovia.core.models.Country> tempList = new ArrayList<>(AtomManager.this.mCountriesForSmartDialingList);
                            callback.onSuccess(tempList);
                        } else {
                            callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
                        }
                    }

                    @Override
                    public void onError(AtomException exception) {
                        callback.onError(exception);
                    }

                    @Override
                    public void onNetworkError(AtomException exception) {
                        callback.onError(exception);
                    }
                });
            }
            else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () ->fetchCountriesForSmartDialing(callback), 2000
                    );
                } catch (Exception e) {
                }
                return;
            }

            return;
        }
        mCountriesForSmartDialingList = getSmartCountriesListFromCountryWithDataCenter(mCountryList);
        if (mCountriesForSmartDialingList != null) {
            callback.onSuccess(new ArrayList<>(this.mCountriesForSmartDialingList));
        } else {
            callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
        }
    }

    /**
     * List of countries.
     *
     * @return the list of countries
     */
    List<com.lorrovia.core.models.Country> getCountryList() {
        return mCountryList;
    }

    /**
     * Returns the current VPN status for the protocol in use.
     */
    public String getCurrentVpnStatus(Context mContext) {
        if(vpnType == null) {
            if(VpnStatus.isVPNActive())
                vpnType = "OPEN_VPN";
            else if(mIkevStateService != null && mIkevStateService.getState().equals(VpnStateService.State.CONNECTED))
                vpnType = "STRONG_SWAN";
            else if(vpnProperties != null && vpnProperties.getProtocol() != null && vpnProperties.getProtocol().getProtocol().equalsIgnoreCase("WireGuard"))
                vpnType = "WIRE_GUARD";
            else
                vpnType = null;
        }
        if(vpnType == null)
            return "DISCONNECTED";
        if ("Pausing".equalsIgnoreCase(vpnState) && isPausingVPN)
            return "PAUSING";
        if ("Paused".equalsIgnoreCase(vpnState))
            return "PAUSED";
        switch (vpnType) {
            case "OPEN_VPN":
                String asdf = VpnStatus.getLastCleanLogMessage(mContext);
                if(asdf != null && !TextUtils.isEmpty(asdf)) {
                    String[] stateSplit = asdf.split(":");
                    if(stateSplit.length > 0) {
                        String vpnStatus = stateSplit[0];
                        if(vpnStatus != null && vpnStatus.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_connected)))
                            return "CONNECTED";
                    }
                }
                if(asdf != null &&
                        (asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_auth)) ||
                                asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_get_config)) ||
                                asdf.contains(mContext.getString(de.blinkt.openvpn.R.string.state_assign_ip)) ||
                                asdf.contains(mContext.getString(de.blinkt.openvpn.R.string.state_add_routes)) ||
                                asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_reconnecting)) ||
                                asdf.equalsIgnoreCase("Server replied") ||
                                asdf.equalsIgnoreCase("Waiting for server reply") ||
                                asdf.equalsIgnoreCase("Waiting for usable network")))
                    return "CONNECTING";
                else if (vpnState != null && (vpnState.equalsIgnoreCase("Getting fastest server") || vpnState.equalsIgnoreCase("Server replied") || vpnState.equalsIgnoreCase("Reconnecting") ||
                        vpnState.equalsIgnoreCase("Optimizing connection") ||
                        vpnState.equalsIgnoreCase("Generating new user") ||
                        vpnState.equalsIgnoreCase("Validating") ||
                        vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                        vpnState.equalsIgnoreCase("Waiting for server reply") ||
                        vpnState.equalsIgnoreCase("Waiting for usable network") ||
                        vpnState.equalsIgnoreCase("CONNECTING")
                )) {
                    return "CONNECTING";
                }
                else if ("DISCONNECTING".equalsIgnoreCase(vpnState) && (!(asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_noprocess)))) && !(asdf.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_noprocess_running)))) {
                    return "DISCONNECTING";
                }
                else {
                    return "DISCONNECTED";
                }
            case "STRONG_SWAN":
                if (mIkevStateService != null && !isIKEVDisconnectAndStopRetryCalled) {
                    if (mIkevStateService.getState() == VpnStateService.State.CONNECTED) {
                        return "CONNECTED";
                    } else if (mIkevStateService.getState() == VpnStateService.State.CONNECTING) {
                        return "CONNECTING";
                    } else if (mIkevStateService.getState() == VpnStateService.State.DISCONNECTING) {
                        return "DISCONNECTING";
                    } else if (mIkevStateService.getState() == VpnStateService.State.DISABLED) {
                        if (vpnState != null && (vpnState.equalsIgnoreCase("Getting fastest server") ||
                                vpnState.equalsIgnoreCase("Server replied") ||
                                vpnState.equalsIgnoreCase("Reconnecting") ||
                                vpnState.equalsIgnoreCase("Optimizing connection") ||
                                vpnState.equalsIgnoreCase("Generating new user") ||
                                vpnState.equalsIgnoreCase("Validating") ||
                                vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                                vpnState.equalsIgnoreCase("Waiting for server reply") ||
                                vpnState.equalsIgnoreCase("Waiting for usable network") ||
                                vpnState.equalsIgnoreCase("CONNECTING")
                        )) {
                            return "CONNECTING";
                        } else {
                            return "DISCONNECTED";
                        }
                    }
                }
                if (vpnState != null && (vpnState.equalsIgnoreCase("Getting fastest server") ||
                            vpnState.equalsIgnoreCase("Server replied") ||
                            vpnState.equalsIgnoreCase("Reconnecting") ||
                            vpnState.equalsIgnoreCase("Optimizing connection") ||
                            vpnState.equalsIgnoreCase("Generating new user") ||
                            vpnState.equalsIgnoreCase("Validating") ||
                            vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                            vpnState.equalsIgnoreCase("Waiting for server reply") ||
                            vpnState.equalsIgnoreCase("Waiting for usable network") ||
                            vpnState.equalsIgnoreCase("CONNECTING")
                    )) {
                        return "CONNECTING";
                    }
                // Otherwise falls through to the WireGuard tunnel check below
                break;
            case "WIRE_GUARD":
                break;
            default:
                return "DISCONNECTED";
        }
        String tunnelStatus;
        if (wireGuardVPNConfiguration != null && wireGuardVPNConfiguration.getTunnel() != null) {
            switch (wireGuardVPNConfiguration.getTunnel().getState()) {
                case TOGGLE:
                    if (WireguardGlobalController.getState(wireGuardVPNConfiguration.getTunnel()) == Tunnel.State.UP) {
                        tunnelStatus = "CONNECTED";
                        break;
                    }
                    tunnelStatus = "DISCONNECTED";
                    break;
                case UP:
                    tunnelStatus = "CONNECTED";
                    break;
                default:
                    tunnelStatus = "DISCONNECTED";
                    break;
            }
        } else {
            tunnelStatus = "DISCONNECTED";
        }
        if (tunnelStatus.equals("DISCONNECTED")) {
            if (vpnState != null && (vpnState.equalsIgnoreCase("Connecting") ||
                    vpnState.equalsIgnoreCase("Getting fastest server") ||
                    vpnState.equalsIgnoreCase("Optimizing connection") ||
                    vpnState.equalsIgnoreCase("Generating new user") ||
                    vpnState.equalsIgnoreCase("Validating") ||
                    vpnState.equalsIgnoreCase("Connecting dedicated hostname") ||
                    vpnState.equalsIgnoreCase(mContext.getString(de.blinkt.openvpn.R.string.state_nonetwork)))) {
                return "CONNECTING";
            }
        }
        return tunnelStatus;
    }

    /**
     * List of data center.
     *
     * @return the list of data center
     */
    List<DataCenter> getDataCenterList() {
        return mDataCenterList;
    }


    /**
     * To get Free Channels only
     */
    List<Channel> getFreeChannelList(List<Channel> list) {
        List<Channel> query = null;
        query = Linq.from(list)
                .where(Channel::isFreemium)
                .toList();
        return query;
    }

    /**
     * Return list of free channels.
     *
     * @param callback a callback
     */
    public void getFreeChannels(CollectionCallback<Channel> callback) {
        getChannels(new CollectionCallback<Channel>() {
            @Override
            public void onSuccess(List<Channel> channels) {
                if (channels == null || channels.isEmpty()) {
                    callback.onError(new AtomException(5170, Errors.getErrorMessage(5170)));
                    return;
                }
                List<Channel> freeChannels = getFreeChannelList(channels);
                if (freeChannels == null || freeChannels.isEmpty()) {
                    callback.onError(new AtomException(5170, Errors.getErrorMessage(5170)));
                } else {
                    callback.onSuccess(freeChannels);
                }
            }

            @Override
            public void onError(AtomException exception) {
                callback.onError(exception);
            }

            @Override
            public void onNetworkError(AtomException exception) {
                callback.onNetworkError(exception);
            }
        });
    }

    /**
     * Return list of free cities.
     *
     * @param callback a callback
     */
    public void getFreeCities(CollectionCallback<com.lorrovia.core.models.City> callback) {
        getCities(new CollectionCallback<com.lorrovia.core.models.City>() {
            @Override
            public void onSuccess(List<com.lorrovia.core.models.City> cities) {
                if (cities == null || cities.isEmpty()) {
                    callback.onError(new AtomException(5169, Errors.getErrorMessage(5169)));
                    return;
                }
                List<com.lorrovia.core.models.City> freeCities = getFreeCityList(cities);
                if (freeCities == null || freeCities.isEmpty()) {
                    callback.onError(new AtomException(5169, Errors.getErrorMessage(5169)));
                } else {
                    callback.onSuccess(freeCities);
                }
            }

            @Override
            public void onError(AtomException exception) {
                callback.onError(exception);
            }

            @Override
            public void onNetworkError(AtomException exception) {
                callback.onNetworkError(exception);
            }
        });
    }




    /** @hide */
    List<com.lorrovia.core.models.City> getFreeCityList(List<com.lorrovia.core.models.City> cityList) {
        return Linq.from(cityList).where(com.lorrovia.core.models.City::isFreemium).toList();
    }



    /**
     * Getting list of countries where "isFreeMium" is true.
     *
     * @param callback return {@link List<com.lorrovia.core.models.Country>}
     */
    public void getFreeCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }

            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> list) {
                // An empty source list and an empty filtered result both report 5168.
                if (list == null || list.isEmpty()) {
                    callback.onError(new AtomException(5168, Errors.getErrorMessage(5168)));
                    return;
                }
                List<com.lorrovia.core.models.Country> countries = getFreeCountryList(list);
                if (countries == null || countries.isEmpty()) {
                    callback.onError(new AtomException(5168, Errors.getErrorMessage(5168)));
                    return;
                }
                callback.onSuccess(countries);
            }
        });
    }

    /** @hide */
    List<com.lorrovia.core.models.Country> getFreeCountryList(List<com.lorrovia.core.models.Country> countryList) {
        return Linq.from(countryList).where(com.lorrovia.core.models.Country::isFreemium).toList();
    }

    /**
     * Gets the IP2Location response of the source.
     *
     * @return the ip2 location response
     */
    public IP2LocationResponse getIp2LocationResponse() {
        return sourceCountry;
    }


    /** @hide */
    @Override
    public Koin getKoin() {
        GlobalContext.INSTANCE.get();
        return null;
    }


    /**
     * Getting the date and time of last successful VPN connection
     * <p>
     *
     * @return the last connected time
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastConnectedTime() {
        // The stored StatusListener time is returned only when the last clean log message has a
        // part after its first ':' and that part contains a ','. In every other case the cached
        // value is reset to an empty string.
        String logs = VpnStatus.getLastCleanLogMessage(mContext);
        if (logs != null && !TextUtils.isEmpty(logs)) {
            String[] str = logs.split(":");
            if (str.length > 1) {
                String[] time = str[1].split(",");
                if (time.length > 1) {
                    mLastConnectedTime = StatusListener.mLastConnectedTime;
                    return mLastConnectedTime;
                }
            }
        }
        mLastConnectedTime = "";
        return mLastConnectedTime;
    }




    /**
     * Get last connected vpn detail server.
     *
     * @param callback the callback
     */
    public void getLastConnectionDetails(final Callback<ConnectionDetails> callback) {
        // Three cases follow. If a uUID is set but there are no credentials, a user is generated
        // first, its credentials are stored, and the lookup continues. If neither is set, the call
        // fails with 5008. Otherwise the stored credentials are validated and used directly.
        if (uUID != null && vpnCredentials == null) {
            if (atomRepository != null) {
                atomRepository.generateUser(mApiUrls.getVam_generate(), mApiUrls.getAuthAccessToken(),
                        getDecAtomSecretKey(), uUID, new Callback<VpnUserModel>() {
                            @Override
                            public void onSuccess(VpnUserModel vpnUserModel) {
                                // Set VPN credentials and continue to getLastConnectionDetail.
                                setVPNCredentials(new VPNCredentials(vpnUserModel.getVpnUsername(), vpnUserModel.getVpnPassword()));
                                // This reads the URLs, key and username through the static
                                // accessors rather than the fields. The credentials were set just
                                // above, so getUsername sees the generated user.
                                atomRepository
                                        .getLastConnectionDetail(AtomManager.this.mApiUrls.getCa_getLastConnectionDetails(),
                                                                    AtomManager.this.mApiUrls.getAuthAccessToken(),
                                                                    AtomManager.this.getDecAtomSecretKey(),
                                                                    AtomManager.this.vpnCredentials.getUsername(),
                                                                    callback);
                            }

                            @Override
                            public void onError(AtomException atomException) {
                                // Both failure paths of user generation are wrapped in 5044, with
                                // the original exception kept as the cause.
                                AtomException exception = new AtomException(5044,
                                        Errors.getErrorMessage(5044), atomException);
                                callback.onError(exception);
                            }

                            @Override
                            public void onNetworkError(AtomException atomNetworkError) {
                                AtomException exception = new AtomException(5044,
                                        Errors.getErrorMessage(5044), atomNetworkError);
                                callback.onNetworkError(exception);
                            }
                        });
            }
        } else if (vpnCredentials == null) {
            callback.onError(new AtomException(5008,
                    Errors.getErrorMessage(5008)));
        } else {
            try {
                vpnCredentials.validate();
                if (atomRepository != null) {
                    atomRepository
                            .getLastConnectionDetail(mApiUrls.getCa_getLastConnectionDetails(),
                                                        mApiUrls.getAuthAccessToken(),
                                                        getDecAtomSecretKey(),
                                                        vpnCredentials.getUsername(),
                                                        callback);
                }
            } catch (AtomValidationException e) {
                // A validation failure goes to onError, not onNetworkError.
                callback.onError(e);
            }
        }
    }

    /**
     * Gets last dialed host
     *
     * @return the last dialed host
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastDialedHost() {
        return mLastDialedHost;
    }


    /**
     * Gets last dialed host method.
     *
     * @return the last dialed host method
     * @deprecated Use {@linkplain #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastDialedHostMethod() {
        return mLastDialedHostMethod;
    }


    /**
     * Gets last dialed host Server Type
     * <p>
     *
     * @return the Server Type of the last dialed host
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public String getLastDialedHostServerType() {
        return mLastDialedHostServerType;
    }


    /**
     * Gets last dialed protocol
     * <p>
     *
     * @return the last dialed protocol
     * @deprecated Use {@link #getLastConnectionDetails(Callback)} !
     */
    @Deprecated
    public Protocol getLastDialedProtocol() {
        return mLastDialedProtocol;
    }



    /**
     * Getting the optimized list of all available countries.
     * <p>
     *
     * @param callback the callback
     */
    public void getOptimizedCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        // The inventory countries are required in both branches. When they are present but the
        // data centers are not loaded yet, the data centers are fetched first so pinging has
        // servers to use.
        if (mCountryInventoryList != null && mInventoryDataCenterList == null) {
            getDataCenters(new CollectionCallback<InventoryDataCenter>() {
                @Override
                public void onError(AtomException atomException) {
                    callback.onError(atomException);
                }

                @Override
                public void onNetworkError(AtomException atomNetworkError) {
                    callback.onNetworkError(atomNetworkError);
                }

                @Override
                public void onSuccess(List<InventoryDataCenter> inventoryDataCenterList) {
                    // The result is cached even when it is null. A null list skips pinging and
                    // returns the offline countries unsorted, as a new ArrayList copy.
                    mInventoryDataCenterList = inventoryDataCenterList;
                    if (inventoryDataCenterList != null) {
                        AtomManager.this.doPingProcess(mCountryInventoryList, callback);
                    } else {
                        List<com.lorrovia.core.models.Country> countryList = offlineInventoryProvider.getCountriesFromInventoryCountries(mCountryInventoryList);
                        ArrayList<com.lorrovia.core.models.Country> freeCountry = new ArrayList<>(countryList);
                        callback.onSuccess(freeCountry);
                    }
                }
            });
        } else if (mCountryInventoryList != null) {
            // take call only if inventory list is not null
            doPingProcess(mCountryInventoryList, callback);
        }
    }

    /**
     * Getting list of countries where "isVirtual" is false.
     *
     * @param callback return {@link List<com.lorrovia.core.models.Country>}
     */
    public void getPhysicalCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }

            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> list) {
                // An empty source list reports 5056, while a list with no physical countries
                // reports 5117.
                if (list == null || list.isEmpty()) {
                    callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
                    return;
                }
                List<com.lorrovia.core.models.Country> countries = getPhysicalCountryList(list);
                if (countries == null || countries.isEmpty()) {
                    callback.onError(new AtomException(5117, Errors.getErrorMessage(5117)));
                    return;
                }
                callback.onSuccess(countries);
            }
        });
    }

    /** @hide */
    List<com.lorrovia.core.models.Country> getPhysicalCountryList(List<com.lorrovia.core.models.Country> countryList) {
        return Linq.from(countryList).where(i -> !i.isVirtual()).toList();
    }

    List<Protocol> getProtocolList() {
        return mProtocolList;
    }

    /**
     * Will return protocols supported by SDK.
     * If protocols are not fetched yet, they are fetched remotely when atom is initialized,
     * otherwise the request is posted again after a delay.
     *
     * @param callback callback with collection of protocols
     */
    public void getProtocols(final CollectionCallback<Protocol> callback) {
        // Protocols are served from the cache once loaded. A repository means atom is initialized,
        // so they can be fetched remotely. Otherwise the request is retried on the main looper
        // after 2000 ms.
        if (mProtocolList == null) {
            if (atomRepository != null) {  // atom is initialised
                getRemoteProtocols(callback);
            } else {
                try {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fetchProtocols(callback);
                        }
                    }, 2000);
                } catch (Exception e) {
                }
            }
        } else {
            // A copy is returned so callers cannot change the cached protocol list.
            callback.onSuccess(new ArrayList<>(mProtocolList));
        }
    }

    /**
     * Getting the recommended country nearest to source country
     * <p>
     *
     * @param callback the callback
     * @deprecated Use {@link #getRecommendedLocation(FilterLocation, Callback)} !
     */
    @Deprecated
    public void getRecommendedCountry(final Callback<com.lorrovia.core.models.Country> callback) {
        // Passing all-null filters with country-only checking makes the recommended location
        // resolve down to a country.
        FilterLocation filterLocation = new FilterLocation(null, null, null);
        filterLocation.setCheckForCountryOnly(true);
        getRecommendedLocation(filterLocation, new Callback<com.lorrovia.core.models.Location>() {
            @Override
            public void onSuccess(com.lorrovia.core.models.Location location) {
                callback.onSuccess(location.getCountry());
            }

            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }
        });
    }

    /**
     * Will return recommended protocols from the policy json.
     * The source city is matched first; when no primary protocol is found that way,
     * the source country is matched.
     */
    Map<String, Protocol> getRecommendedProtocolsFromPolicy() {
        Map<String, Protocol> recommendedProtocolList = new HashMap<>();
        // Any exception returns whatever the map held at that point, so callers can get a partial
        // or empty map. They never get an exception.
        try {
            if (offlineInventoryProvider != null && policyJson == null) {
                policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(mContext,
                                                                             "policy.json");
            }
            if (sourceCountry != null && sourceCountry.getCity() != null && policyJson != null) {
                City sourceCityObject =
                        (City) Linq.from(policyJson.getCity())
                                .where(i -> matchesRecommendedCity(i))
                                .firstOrNull();
                if (sourceCityObject != null && !sourceCityObject.getProtocol().isEmpty()) {
                    List<String> protocolList = sourceCityObject.getProtocol();
                    // List positions 0, 1 and 2 become the primary, secondary and tertiary keys.
                    // The stored value is whatever findProtocol returns for that name.
                    for (int counter = 0; counter < protocolList.size(); counter++) {
                        String recommendedProtocolKey = "";
                        switch (counter) {
                            case 0:
                                recommendedProtocolKey = "key_recommended_protocol_primary";
                                break;
                            case 1:
                                recommendedProtocolKey = "key_recommended_protocol_secondary";
                                break;
                            case 2:
                                recommendedProtocolKey = "key_recommended_protocol_tertiary";
                                break;
                        }
                        recommendedProtocolList.put(recommendedProtocolKey, findProtocol(protocolList.get(counter)));
                    }
                }
            }
            // The country entry is consulted only when the city pass left no primary protocol,
            // either because no city matched or because its first protocol name was not found.
            // Keys the country pass writes replace any the city pass already wrote.
            if (sourceCountry != null && sourceCountry.getCountry() != null && policyJson != null &&
                recommendedProtocolList.get("key_recommended_protocol_primary") == null) {
                Country sourceCountryObject =
                        (Country) Linq.from(policyJson.getCountry())
                                .where(i -> matchesRecommendedCountry(i))
                                .firstOrNull();
                if (sourceCountryObject != null && !sourceCountryObject.getProtocol().isEmpty()) {
                    List<String> protocolList = sourceCountryObject.getProtocol();
                    for (int counter = 0; counter < protocolList.size(); counter++) {
                        String recommendedProtocolKey = "";
                        switch (counter) {
                            case 0:
                                recommendedProtocolKey = "key_recommended_protocol_primary";
                                break;
                            case 1:
                                recommendedProtocolKey = "key_recommended_protocol_secondary";
                                break;
                            case 2:
                                recommendedProtocolKey = "key_recommended_protocol_tertiary";
                                break;
                        }
                        recommendedProtocolList.put(recommendedProtocolKey, findProtocol(protocolList.get(counter)));
                    }
                }
            }
            return recommendedProtocolList;
        } catch (Exception e) {
            e.printStackTrace();
            return recommendedProtocolList;
        }
    }

    /** @hide */
    int getResellerId() {
        return resellerId;
    }

    /** @hide */
    Queue<Server> getServerQueue() {
        // The queue is created on first access, so callers never receive null.
        if (mServerQueue == null) {
            mServerQueue = new LinkedList<>();
        }
        return mServerQueue;
    }

    /**
     * Get Protocol configuration of Atom SDK.
     *
     * @return return the VPNProperties
     */

    public VPNProperties getVPNProperties() {
        // VPN properties are restored from preferences only when persisting is enabled in the
        // config and nothing is set in memory yet. The restored value is also pushed to the
        // singleton so both see the same properties.
        if (vpnProperties == null && atomConfig != null && atomConfig.isPersistVPNDetails()) {
            vpnProperties = AtomPreferences.INSTANCE.getVPNProperties();
            if (sInstance != null) {
                sInstance.setVpnProperties(vpnProperties);
            }
        }
        return vpnProperties;
    }

    /**
     * Getting list of countries where "isVirtual" is true.
     *
     * @param callback return {@link List<com.lorrovia.core.models.Country>}
     */
    public void getVirtualCountries(final CollectionCallback<com.lorrovia.core.models.Country> callback) {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onError(AtomException atomException) {
                callback.onError(atomException);
            }

            @Override
            public void onNetworkError(AtomException atomNetworkError) {
                callback.onNetworkError(atomNetworkError);
            }

            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> list) {
                // An empty source list reports 5056, while a list with no virtual countries
                // reports 5116.
                if (list == null || list.isEmpty()) {
                    callback.onError(new AtomException(5056, Errors.getErrorMessage(5056)));
                    return;
                }
                List<com.lorrovia.core.models.Country> countries = getVirtualCountryList(list);
                if (countries == null || countries.isEmpty()) {
                    callback.onError(new AtomException(5116, Errors.getErrorMessage(5116)));
                    return;
                }
                callback.onSuccess(countries);
            }
        });
    }

    /** @hide */
    List<com.lorrovia.core.models.Country> getVirtualCountryList(List<com.lorrovia.core.models.Country> countryList) {
        return Linq.from(countryList).where(com.lorrovia.core.models.Country::isVirtual).toList();
    }

    /**
     * get wire guard private key from {@link KeyPair}
     * <p>
     *
     * @return wire guard private key
     */
    public String getWireGuardConnectionPrivateKey() {
        // The key pair is created once and kept, so the private and public key getters describe
        // the same pair until the field is replaced.
        if (wireGuardKeyPairForDedicatedVPS == null) {
            wireGuardKeyPairForDedicatedVPS = new KeyPair();
        }
        return wireGuardKeyPairForDedicatedVPS.getPrivateKey().toBase64();
    }

    /**
     * get wire guard public key from {@link KeyPair}
     * <p>
     *
     * @return wire guard public key
     */
    public String getWireGuardConnectionPublicKey() {
        // Shares the lazily created pair with getWireGuardConnectionPrivateKey. Whichever getter
        // runs first creates it.
        if (wireGuardKeyPairForDedicatedVPS == null) {
            wireGuardKeyPairForDedicatedVPS = new KeyPair();
        }
        return wireGuardKeyPairForDedicatedVPS.getPublicKey().toBase64();
    }

    /**
     * Method for starting the atom shield
     */
    public void initializeAtomShield() {
        if (getVPNProperties() != null) {
            try {
                // Missing AtomShield features end the call silently. No error reaches the shield
                // manager in that case.
                Preconditions.Conditions.checkNotNull(getVPNProperties().getAtomShieldFeatures(), "AtomShield Features", 5177);
            } catch (AtomValidationException e) {
                return;
            }
            // An explicit error is only reported when features are present but trackers and ad
            // blocking were not requested.
            if (!isTrackerAndAdBlockerRequestedByUser()) {
                atomShieldManager.executeError(new AtomShieldStatus.Error(new AtomException(5177, Errors.getErrorMessage(5177), new IllegalArgumentException("Please provide the AtomShield feature"))));
                return;
            }
            if (isAtomShieldSupported()) {
                // Without an offline inventory provider there is no remote config, and the shield
                // is neither started nor given an error.
                if (offlineInventoryProvider != null) {
                    RemoteConfig remoteConfig = offlineInventoryProvider.getRemoteConfig();
                    String socketIP = null;
                    String socketPort = null;
                    // The connected server's socket endpoint is used only when both its DNS and
                    // its port are non-empty. Otherwise both come from the remote config, so the
                    // two values never mix sources.
                    if (mConnectedServer != null && !TextUtils.isEmpty(mConnectedServer.getTbSocketDNS()) && !TextUtils.isEmpty(mConnectedServer.getTbSocketPort())) {
                        socketIP = mConnectedServer.getTbSocketDNS();
                        socketPort = mConnectedServer.getTbSocketPort();
                    } else {
                        socketIP = remoteConfig.getSocketIPForTB();
                        socketPort = remoteConfig.getSocketPortForTB();
                    }
                    AtomShieldConfigs configs = new AtomShieldConfigs(socketIP
                            , socketPort
                            , getVPNProperties().getAtomShieldFeatures()
                            , remoteConfig.getRetryCountForTBSocketConnection()
                            , remoteConfig.getTimeIntervalForTBUpdateInSeconds()
                            , remoteConfig.getTimeoutForTBSocketConnectionInSeconds());
                    atomShieldManager.startConnection(configs);
                }
            } else {
                atomShieldManager.executeError(new AtomShieldStatus.Error(new AtomException(5179, Errors.getErrorMessage(5179)
                        , new IllegalArgumentException("Feature " + com.lorrovia.sdk.android.common.Utils.INSTANCE.getAtomShieldFeatures(getVPNProperties().getAtomShieldFeatures()) + " is not supported in " + ConnectionDetails.getConnectionDetails().getConnectionMethod()))));
            }
        }
    }

    boolean isAndroidSupportedProtocol(String protocol) {

        // Under JUnit every protocol counts as supported, so tests do not depend on these names.
        if (Common.isJUnitTest())
            return true;

        // Names are compared case-insensitively. For example, "udp" and "wireguard" pass, while
        // null or empty returns false.
        if (!TextUtils.isEmpty(protocol)) {
            return protocol.equalsIgnoreCase("UDP")
                    || protocol.equalsIgnoreCase("TCP")
                    || protocol.equalsIgnoreCase("IKEV")
                    || protocol.equalsIgnoreCase("WireGuard");
        }
        return false;

    }

    /** @hide */
    public boolean isIKSServiceRunning() {
        return IKSManager.getInstance(getContext()).isEnabled();
    }

    /**
     * Checks whether the network is reachable
     * <p>
     *
     * @param listener ConnectivityInterface
     */
    public void isNetworkReachable(final Common.ConnectivityInterface listener) {
        try {
            // if the device is connected with WiFi or MOBILE DATA then check internet connectivity
            if (com.lorrovia.sdk.android.common.Utils.INSTANCE.getInternetInfo(mContext).isConnected()) {
                Common.internetConnectivityAvailable(mContext, 4000,
                        sInstance.mApiUrls, listener::isBrowsing);
            } else {
                // if the device is not connected with WiFi or MOBILE DATA then call the callback with false
                listener.isBrowsing(false);
            }
        } catch (Exception e) {
            // Any exception during the check is reported as not browsing rather than being thrown.
            listener.isBrowsing(false);
        }


    }

    /**
     * Checks whether obfuscated required for the current location
     * <p>
     *
     * @return boolean.
     */
    public boolean isObfuscatedServerRequired() {
        // The source city is checked before the source country. The first one whose policy entry
        // carries the "TAG_OVPN_OBF" tag answers true.
        if (offlineInventoryProvider != null && policyJson == null) {
            policyJson = offlineInventoryProvider.getPolicyJsonFromLocal(mContext,
                                                                         "policy.json");
        }
        if (sourceCountry == null) {
            return false;
        } else {
            if (policyJson != null) {
                boolean isCityMatchedWithRecommendedServer = false;
                boolean isCountryMatchedWithRecommendedServer = false;
                if (sourceCountry.getCity() != null) {
                    City sourceCityObject =
                            (City) Linq.from(policyJson.getCity())
                                    .where(i -> matchesObfuscatedCity(i))
                                    .firstOrNull();
                    isCityMatchedWithRecommendedServer = sourceCityObject != null &&
                                                         sourceCityObject.getTag() != null &&
                                                         sourceCityObject.getTag().contains("TAG_OVPN_OBF");
                    if (isCityMatchedWithRecommendedServer) {
                        return isCityMatchedWithRecommendedServer;
                    }
                }
                if (sourceCountry.getCountry() != null) {
                    Country sourceCountryObject =
                            (Country) Linq.from(policyJson.getCountry())
                                    .where(i -> matchesObfuscatedCountry(i))
                                    .firstOrNull();
                    isCountryMatchedWithRecommendedServer = sourceCountryObject != null &&
                                                            sourceCountryObject.getTag() != null &&
                                                            sourceCountryObject.getTag().contains("TAG_OVPN_OBF");
                    if (isCountryMatchedWithRecommendedServer) {
                        return isCountryMatchedWithRecommendedServer;
                    }
                }
                return false;
            } else {
                // With no policy JSON, only the first country of the local inventory's default
                // policy decides. An empty or missing default policy yields false.
                InventoryResponse inventoryResponse = offlineInventoryProvider.getLocalFileData();
                if (inventoryResponse != null &&
                    inventoryResponse.getBody() != null &&
                    inventoryResponse.getBody().getDefaultPolicy() !=
                    null && inventoryResponse.getBody().getDefaultPolicy().getCountry() != null &&
                    !inventoryResponse.getBody().getDefaultPolicy().getCountry().isEmpty()) {
                    Country country =
                            (Country) inventoryResponse.getBody().getDefaultPolicy().getCountry().get(0);
                    return country.getTag() != null &&
                           country.getTag().contains("TAG_OVPN_OBF");
                }
            }

            return false;
        }
    }

    /**
     * Check if smart connect is available on the given protocol id and tags.
     *
     * @param protocol       the protocol to check availability of Smart Connect server
     * @param connectionTags the tags to check availability of Smart Connect server for
     * @return {@code true}, if smart connect is available
     * {@code false}, if smart connect is not available.
     * @throws AtomException atomException
     * @deprecated
     */
    @Deprecated(forRemoval = true, since = "6.0.0")
    public boolean isSmartConnectAvailableOnProtocolAndTags(Protocol protocol, List<SmartConnectTag> connectionTags) throws AtomException {
        Preconditions.Conditions.checkNotNull(protocol, "protocol", 5036);
        Preconditions.Conditions.checkValidProtocol(protocol, "protocol", 5036);
        // Checks on the protocol argument run first and can throw on their own. Without an
        // initialized singleton the method returns false instead of throwing.
        if (sInstance != null) {
            Preconditions.Conditions.checkProtocolSupport(mProtocolList, protocol);
            // Every failure inside this block is reported as 5096, including the explicit
            // empty-inventory case and any exception from the lookup. The original cause is not
            // kept.
            try {
                if (offlineInventoryProvider == null) {
                    // The provider is created lazily here from the singleton, so this check also
                    // works before anything else has created it.
                    offlineInventoryProvider = new OfflineInventoryProvider(sInstance);
                }

                if (mSmartConnectInventoryList == null || mSmartConnectInventoryList.isEmpty()) {
                    throw new AtomException(5096, Errors.getErrorMessage(5096));
                }
                return offlineInventoryProvider.isSmartConnectServerExist(
                        protocol, connectionTags);
            } catch (Exception ex) {
                throw new AtomException(5096, Errors.getErrorMessage(5096));
            }
        }
        return false;
    }

    /**
     * Check whether the VPN is prepapred or not
     *
     * @param context
     * @return VPN prepared status
     */
    public boolean isVPNServicePrepared(Context context) {
        // VpnService.prepare returns null when the app already holds VPN consent; any exception
        // from it counts as not prepared.
        boolean prepared = false;
        try {
            Intent intent = VpnService.prepare(context);
            if (intent == null) {
                prepared = true;
            }
        } catch (Exception e) {
            prepared = false;
        }
        return prepared;
    }

    /**
     * The shield is always disconnected first, even on the notification path that returns early.
     */
    public void onIkevDisconnected(boolean fromNotification) {

        disconnectAtomShield();
        // A notification-originated disconnect is treated as a pause and skips the state reset and
        // event reporting below.
        if (fromNotification) {
            handlePauseFromNotification();
            return;
        }
        if (AtomManager.getInstance() != null) {
            vpnState = "Disconnected";
            clearConnectedStatus();
            clearLastConnectedTime();
        }
        try {
            ConnectionDetails.getConnectionDetails().setDisconnectedManually(true);
            ConnectionDetails.getConnectionDetails().setDisconnectedFromNotification(true);
            ConnectionDetails.getConnectionDetails().setDisconnectionMethodType(DisconnectionMethodType.DisconnectedFromNotification);
            // With listeners registered, onDisconnected reports the event; without them, the flags
            // are saved and the analytics event is tracked here directly.
            if (mVpnStateListeners != null && !mVpnStateListeners.isEmpty()) {
                onDisconnected(mIsCancel);
            } else {
                try {
                    Common.saveBoolean(getContext(), "notification_disconnect", true);
                    // Marked as sent before tracking, and reset to false in the catch blocks if
                    // tracking or any earlier step throws.
                    Common.saveBoolean(getContext(), "disconnect_event_sent", true);
                    Common.printTestLog("AtomManager.onDisconnectFromNotification Disconnected Event sent");
                    MPAnalyticsManager.trackVpnDisconnectedEvent(ConnectionDetails.getConnectionDetails(), AtomManager.getInstance().getVPNProperties());

                } catch (JSONException e) {
                    Common.saveBoolean(getContext(), "disconnect_event_sent", false);

                }
            }
        } catch (Exception e) {
            Common.saveBoolean(getContext(), "disconnect_event_sent", false);
        }
    }

    public void onIkevServiceCreated(Service service) {
        Common.printTestLog("mIkevServiceConnection onServiceConnected");

        // The service may already be connected or disconnecting when the bind completes, so its
        // current state is replayed once after registering; other states are not replayed here.
        mIkevStateService = (VpnStateService) service;
        mIkevStateService.registerListener(this);
        VpnStateService.State state = mIkevStateService.getState();

        switch (state) {
            case CONNECTED: {

                onConnected();
                break;
            }
            case DISCONNECTING: {

                onDisconnecting();
                break;
            }
        }
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        // Re-pings when the app opted into optimization and the remote flag is on, or when the
        // remote interval has elapsed since the last successful ping. Example: interval 300 s,
        // last ping 400 s ago, VPN disconnected, one running activity, so all data centers are
        // pinged.
        if (isConnected) {
            boolean getOpFeatureFromInventory = false;
            // Stays -1 unless the remote flag equals 1, so the elapsed-time branch also depends on
            // that flag; a failure reading the remote config leaves both values off.
            double getOPTimeIntervalFromInventory = -1;
            try {
                if (offlineInventoryProvider.getRemoteConfig().isOptimizationOnNetworkChangeEnable() == 1) {
                    getOpFeatureFromInventory = true;
                    getOPTimeIntervalFromInventory = offlineInventoryProvider.getRemoteConfig().getOptimizationTimeIntervalInSeconds();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            double diffInSeconds = Common.getTimesDifferenceInDouble(lastSuccessfulPingTime, Common.getCurrentTime(Calendar.getInstance()));
            if (((vpnProperties != null && vpnProperties.isUseOptimization() && getOpFeatureFromInventory)
                    || (getOPTimeIntervalFromInventory > 0 && diffInSeconds >= getOPTimeIntervalFromInventory))
                    && getCurrentVpnStatus(appInstance).equalsIgnoreCase("DISCONNECTED") && mContext != null) {
                if (numOfRunningActivities == 1) {
                    pingAllDataCenters();
                }
            }
        }
    }

    public void onWireGuardConnected() {
        // A cancel that arrives during connecting tears the tunnel down instead of reporting it as
        // connected.
        if (mIsCancel) {
            disconnectWireGuard(false);
        } else {
            // The connected time and state change are recorded before listeners get onConnected.
            saveLastConnectedTime();
            onStateChange("Connected");
            wireGuardVPNConfiguration.updateNotification("CONNECTED");
            // Record the session end time while a session is active
            if (sInstance != null && !TextUtils.isEmpty(Common.getSaveData(sInstance.mContext, "session_id"))) {
                Common.saveData(sInstance.mContext, "end_time", Common.getCurrentTime(Calendar.getInstance()));
            }
            onConnected();
            // Posted to the main looper so the follow-up runs on the UI thread whatever thread
            // reported the tunnel state.
            new Handler(Looper.getMainLooper()).post(this::startWireGuardTrafficSession);

        }
    }

    @Override
    public void onWireGuardStateChanged(Tunnel.State state) {
        Common.printTestLog("AtomManager.onWireGuardStateChanged " + state.name() + " mIsCancel = " + mIsCancel);
        switch (state) {
            case HANDSHAKE_FAILED: {
                // The failed tunnel is torn down before the next server in the queue is dialled.
                disconnectVPN(mContext);
                if (!mServerQueue.isEmpty()) {
                    onRedialing(new AtomException(5132, Errors.getErrorMessage(5132)), ConnectionDetails.getConnectionDetails());
                    dialVpnUsingServers(mContext, mServerQueue);
                } else {
                    // With no servers left, the handshake failure becomes a final dial error
                    // (5132, caused by 5146) and the notification shows the current vpnState.
                    onDialError(new AtomException(5132, Errors.getErrorMessage(5132), new IllegalStateException(Errors.getErrorMessage(5146))), ConnectionDetails.getConnectionDetails(), vpnState);
                    wireGuardVPNConfiguration.updateNotification(vpnState);
                }
                break;
            }
            case DOWN: {
                onWireGuardDisconnected();
                break;
            }
            case TOGGLE: {

                // TOGGLE does not say which way the tunnel moved, so the actual tunnel state is
                // read back to choose between the connected and disconnected paths.
                Tunnel.State clientState = WireguardGlobalController.getState(wireGuardVPNConfiguration.getTunnel());

                if (clientState == Tunnel.State.UP) {
                    onWireGuardConnected();
                } else {
                    onWireGuardDisconnected();
                }
                break;
            }
            case UP: {
                onWireGuardConnected();
                break;

            }
        }
    }

    /**
     * Pauses the Working VPN
     */
    public void pause(PauseVPNTimer pauseVPNTimer) {
        // Checked in order: 5198 when the configuration disables pausing, 5195 when not connected,
        // 5196 when always-on VPN is active. A null configuration allows pausing. Each refusal
        // leaves the VPN untouched.
        if (getAtomConfiguration() != null && !getAtomConfiguration().isVPNPauseEnabled()) {
            invokeOnPauseError(5198);
            return;
        }
        if (!isVPNAlreadyConnected(mContext)) {
            invokeOnPauseError(5195);
            return;
        }
        if (AndroidUtils.INSTANCE.isAlwaysOnActive(mContext)) {
            invokeOnPauseError(5196);
            return;
        }
        // The timer is stored on the connection details and isPausingVPN is set before
        // disconnecting, so the disconnect path can report "Paused".
        this.pauseTimer = pauseVPNTimer;
        ConnectionDetails.getConnectionDetails().setPauseVPNTimer(this.pauseTimer);
        isPausingVPN = true;
        disconnect(mContext);
    }

    public void pauseWgFromNotification() {
        handlePauseFromNotification();
    }

    /**
     * Returns the PING of the provided Dedicated IP Server.
     *
     * @param dedicatedIPServerPing Object of dedicated IP Server
     * @param callback              Result callback to receive the PING of provided server
     */
    public void pingDedicatedIPServer(DedicatedIPServerPing dedicatedIPServerPing, Callback<DedicatedIPServerPing> callback) {
        // Created lazily on the first dedicated-IP ping.
        if (mPingManager == null) {
            mPingManager = new PingManager();
        }
        try {
            // An empty address fails through callback.onError with code 5126, and no connectivity
            // check is made.
            Preconditions.Conditions.checkNotEmpty(dedicatedIPServerPing.getServerAddress(), "Server Address", 5126);
        } catch (AtomValidationException validationException) {
            callback.onError(validationException);
            return;
        }
        // The ping result is delivered only after the connectivity check, which uses a 2000
        // timeout value; its outcome is passed along as isConnected.
        Common.internetConnectivityAvailable(getAppInstance().getApplicationContext(), 2000, mApiUrls, getInstance().getVPNProperties(), isConnected -> pingDedicatedServer(callback, dedicatedIPServerPing, isConnected));
    }

    void populateAcknowledgmentServers() {
        getAcknowledgementServers(new CollectionCallback<InventoryAcknowledgementServer>() {
            @Override
            public void onSuccess(List<InventoryAcknowledgementServer> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateChannels() {
        getChannels(new CollectionCallback<Channel>() {
            @Override
            public void onSuccess(List<Channel> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateCities() {
        getCities(new CollectionCallback<com.lorrovia.core.models.City>() {
            @Override
            public void onSuccess(List<com.lorrovia.core.models.City> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateCountries() {
        getCountries(new CollectionCallback<com.lorrovia.core.models.Country>() {
            @Override
            public void onSuccess(List<com.lorrovia.core.models.Country> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    void populateDataCenters() {
        getDataCenters(new CollectionCallback<InventoryDataCenter>() {
            @Override
            public void onSuccess(List<InventoryDataCenter> entities) {
                // The list is cached first, and all data centers are pinged only when the earlier
                // ping optimization was not successful.
                mInventoryDataCenterList = entities;
                if (!AtomManager.this.isPingOptimizationSuccessful) {
                    AtomManager.this.pingAllDataCenters();
                }
            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    @Deprecated(forRemoval = true, since = "6.0.0")
    void populateSmartConnect() {
        getSmartConnect(new CollectionCallback<InventorySmartConnect>() {
            @Override
            public void onSuccess(List<InventorySmartConnect> entities) {

            }

            @Override
            public void onError(AtomException exception) {

            }

            @Override
            public void onNetworkError(AtomException exception) {

            }
        });
    }

    /**
     * Removes the registered atom shield status listener.
     *
     * @param atomShieldListener is the listener used to receive the atom shield status update.
     */
    public void removeAtomShieldListener(AtomShieldListener atomShieldListener) {
        // Locked on the list itself; other code touching this list should lock the same object.
        synchronized (mAtomShieldListeners) {
            mAtomShieldListeners.remove(atomShieldListener);
        }
    }

    /**
     * Will resumes the paused VPN
     */
    public void resume() {
        resumeVPNAfterPause(false);
    }

    public void setCustomDomainNames(ArrayList<String> domainNameList) {
        // A null or empty list is ignored, keeping the previous domains and skipping domain
        // resolution.
        if (domainNameList != null && !domainNameList.isEmpty()) {
            customDomains = domainNameList;
            checkForDomainResolution();
        }
    }

    void setIsMultiPortEnabledFromProtocol(String isMultiPortEnabled) {
        isMultiPortEnabledFromProtocol = isMultiPortEnabled;
    }

    void setLocalSecondaryProtocol(Protocol protocol) {
        secondaryProtocol = protocol;
    }

    void setLocalTertiaryProtocol(Protocol protocol) {
        tertiaryProtocol = protocol;
    }

    void setResellerId(int id) {
        resellerId = id;
    }

    public void setTimeTakenToGetConnectionSpeedResponse(double timeTakenToGetConnectionSpeedResponse) {
        timeTaken.setTimeTakenToGetConnectionSpeedResponse(timeTakenToGetConnectionSpeedResponse);
    }

    public void setUTBListener(UtbListener utbListener) {
        mUtbListener = utbListener;
    }

    /**
     * Used to set the required user ID
     *
     * @param uuid User ID
     * @deprecated it is deprecated now. use {@link #setVPNCredentials(VPNCredentials)} instead
     */
    @Deprecated(forRemoval = true, since = "6.0.0")
    public AtomManager setUUID(String uuid) {
        // The UUID and the credentials exclude each other: setting one clears the other.
        uUID = uuid;
        vpnCredentials = null;
        return this;
    }

    /**
     * Sets the user type
     *
     * @param userType User Type {@link UserType} is the enumeration to specify the type of user
     */
    public void setUserType(UserType userType) {
        // The user type is dropped when no configuration exists.
        if (mAtomConfiguration != null)
            mAtomConfiguration.setSDKUserType(userType);
    }

    /**
     * Used to set the VPN Credential
     *
     * @param vpnCredentials credentials of vpn
     */
    public AtomManager setVPNCredentials(VPNCredentials vpnCredentials) {
        // Not persisted when running under JUnit.
        if (!Common.isJUnitTest())
            Common.saveBooleanMultiProcess(mContext, "isVPNProfileSet", true);
        this.vpnCredentials = vpnCredentials;
        uUID = null;
        return this;
    }

    void setVpnProperties(VPNProperties vpnProperties) {
        this.vpnProperties = vpnProperties;
    }

    @Override
    public void stateChanged(VpnStateService.State state) {
        ConnectionDetails mConnectionDetails = ConnectionDetails.getConnectionDetails();
        // The state is read back from the service rather than from the parameter. The connection
        // state is handled first, then the error state, so one call can both report a state and
        // start a redial.
        VpnStateService.State connectionState = mIkevStateService.getState();
        VpnStateService.ErrorState errors = mIkevStateService.getErrorState();
        Common.printTestLog("Atom Manager IKEV connectionState " + connectionState.name());
        Common.printTestLog("Atom Manager IKEV errors " + errors.name());
        switch (connectionState) {
            case CONNECTING: {
                // These flags stop onConnecting and the "Connecting" state from being reported in
                // the listed cases.
                if (!isConnectingCalled && !isIKEVDisconnectAndStopRetryCalled) {
                    onConnecting();
                    StatusListener.mLastConnectedTime = "";
                    onStateChange("Connecting");
                }
                break;
            }
            case CONNECTED: {
                onStateChange("Connected");
                saveLastConnectedTime();
                // Record the session end time while a session is active
                if (sInstance != null && !TextUtils.isEmpty(Common.getSaveData(sInstance.mContext, "session_id"))) {
                    Common.saveData(sInstance.mContext, "end_time", Common.getCurrentTime(Calendar.getInstance()));
                }
                onConnected();
                // The connection timer is stopped only after listeners have been told about the
                // connection.
                stopIKEVConnectionTimer();

                // Traffic publishing starts only when a session tracker exists.
                if (sessionTrafficTracker != null) {
                    sessionTrafficTracker.startSession(new IkevTrafficSource());
                    if (sessionTrafficTracker.getTrafficStatus() != null)
                        sessionTrafficTracker.getTrafficStatus().observeForever(trafficStatus -> publishTrafficUpdate(trafficStatus));
                }

                checkUTBDetection("Connected");
                break;
            }
            case DISCONNECTING:
                clearConnectedStatus();
                // Any failure while building the disconnecting notification is caught, so state
                // handling continues.
                try {
                    TrafficUpdate trafficUpdate = null;
                    if (sessionTrafficTracker.getTrafficStatus() != null) {
                        trafficUpdate = sessionTrafficTracker.getTrafficStatus().getValue();
                    }
                    NotificationHelper.INSTANCE.updateStatusNotification(mContext, getAtomConfiguration(), "Disconnecting", 0L, trafficUpdate);
                } catch (Exception exception) {
                    exception.printStackTrace();;
                }
                break;
            case DISABLED: {
                StatusListener.mLastConnectedTime = "";
                stopIKEVConnectionTimer();

                checkUTBDetection("Disconnected");
                // A DISABLED state during a cancel is only logged.
                if (!mIsCancel) {

                    // Only a manual disconnect not started from the notification is reported here;
                    // the notification path reports through onIkevDisconnected.
                    if (ConnectionDetails.getConnectionDetails().isDisconnectedManually() && !ConnectionDetails.getConnectionDetails().isDisconnectedFromNotification()) {

                        Common.printTestLog("Ikev stateChanged DISABLED: onDisconnected called");
                        if (isPausingVPN) {
                            onStateChange("Paused");
                        }
                        onDisconnected(mIsCancel);
                        if (AtomManager.getInstance() != null) {
                            // reset the auto-redial count after a manual disconnect
                            AtomManager.getInstance().getVPNProperties().autoRedialCount = 0;
                        }
                    }
                } else {
                    Common.printTestLog("IKEV DISABLED but Canceled true");
                }
                break;
            }
        }


        // LOOKUP_FAILED and UNREACHABLE share code 5064. Each handled error clears the last
        // connected time and redials with a cause naming the error state; other error states
        // trigger nothing.
        switch (errors) {
            case AUTH_FAILED: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5038, Errors.getErrorMessage(5038), new AtomException(0, "AUTH_FAILED")), mConnectionDetails);
                break;
            }
            case GENERIC_ERROR: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5063, Errors.getErrorMessage(5063), new AtomException(0, "GENERIC_ERROR")), mConnectionDetails);
                break;
            }
            case LOOKUP_FAILED: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5064, Errors.getErrorMessage(5064), new AtomException(0, "LOOKUP_FAILED")), mConnectionDetails);
                break;
            }
            case UNREACHABLE: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5064, Errors.getErrorMessage(5064), new AtomException(0, "UNREACHABLE")), mConnectionDetails);
                break;
            }
            case PEER_AUTH_FAILED: {
                StatusListener.mLastConnectedTime = "";
                tryRedialing(mContext, new AtomException(5065, Errors.getErrorMessage(5065), new AtomException(0, "PEER_AUTH_FAILED")), mConnectionDetails);
                break;
            }
        }
    }

    /**
     * unbinds the IKEV strongswan service
     *
     * @param activity
     */
    public void unBindIKEVStateService(Context activity) {
        // The connection is final, so this guard only matters if it was never assigned.
        if (mIkevServiceConnection != null)
            activity.unbindService(mIkevServiceConnection);
    }

    /**
     * Holds the time taken by the individual connection steps.
     */
    class TimeTaken {
        double timeTakenToOptimize;
        double timeTakenToInitiateCOC;
        double timeTakenToCheckInternet;
        double timeTakenToGetConnectionSpeedResponse;
        double timeTakenToValidateHost;
        double timeTakenToBuildServerQueue;
        double timeTakenToMultiPortScan;

        double getTimeTakenToBuildServerQueue() {
            return timeTakenToBuildServerQueue;
        }

        double getTimeTakenToCheckInternet() {
            return timeTakenToCheckInternet;
        }

        double getTimeTakenToGetConnectionSpeedResponse() {
            return timeTakenToGetConnectionSpeedResponse;
        }

        double getTimeTakenToInitiateCOC() {
            return timeTakenToInitiateCOC;
        }

        double getTimeTakenToMultiPortScan() {
            return timeTakenToMultiPortScan;
        }

        double getTimeTakenToOptimize() {
            return timeTakenToOptimize;
        }

        double getTimeTakenToValidateHost() {
            return timeTakenToValidateHost;
        }

        void setTimeTakenToBuildServerQueue(double timeTakenToBuildServerQueue) {
            this.timeTakenToBuildServerQueue = timeTakenToBuildServerQueue;
        }

        void setTimeTakenToCheckInternet(double timeTakenToCheckInternet) {
            this.timeTakenToCheckInternet = timeTakenToCheckInternet;
        }

        void setTimeTakenToGetConnectionSpeedResponse(double timeTakenToGetConnectionSpeedResponse) {
            this.timeTakenToGetConnectionSpeedResponse = timeTakenToGetConnectionSpeedResponse;
        }

        void setTimeTakenToInitiateCOC(double timeTakenToInitiateCOC) {
            this.timeTakenToInitiateCOC = timeTakenToInitiateCOC;
        }

        void setTimeTakenToMultiPortScan(double timeTakenToMultiPortScan) {
            this.timeTakenToMultiPortScan = timeTakenToMultiPortScan;
        }

        void setTimeTakenToOptimize(double timeTakenToOptimize) {
            this.timeTakenToOptimize = timeTakenToOptimize;
        }

        void setTimeTakenToValidateHost(double timeTakenToValidateHost) {
            this.timeTakenToValidateHost = timeTakenToValidateHost;
        }
    }


    /**
     * Callback invoked once the AtomManager instance has been initialized.
     */
    public interface InitializeCallback {
        void onInitialized(AtomManager instance);
    }
}
