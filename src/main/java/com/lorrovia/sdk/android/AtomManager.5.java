package com.lorrovia.sdk.android;
import android.content.Context;
import android.text.TextUtils;

import com.lorrovia.core.Manager;
import com.lorrovia.core.exceptions.AtomException;
import com.lorrovia.core.exceptions.AtomValidationException;
import com.lorrovia.sdk.android.common.Common;
import com.lorrovia.sdk.android.data.callbacks.Callback;
import com.lorrovia.sdk.android.data.callbacks.CollectionCallback;
import com.lorrovia.sdk.android.data.model.multiplededicateddns.MultipleDedicatedDNS;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.lorrovia.sdk.android.data.model.verifyhost.VerifyHost;
import com.lorrovia.sdk.android.internetavailabilitychecker.InternetConnectivityListener;
import com.lorrovia.sdk.android.wireguard.WireguardStateChangeListener;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import org.strongswan.android.logic.VpnStateService;

/**
 * Atom Manager provides API for
 * configurations to perform VPN connectivity.
 */
public class AtomManager extends Manager implements VpnStateService.VpnStateListener, InternetConnectivityListener, WireguardStateChangeListener {

    /**
     * Holds the servers to dial in order. It is reassigned by each dedicated-host attempt and read
     * again after the local lookups.
     */
    Queue<Server> mServerQueue;
    /**
     * Looks up configuration versions and OVPN configurations in the cached inventory lists below.
     */
    OfflineInventoryProvider offlineInventoryProvider;
    List<InventoryChannel> mChannelInventoryList;
    List<InventoryCity> mCityInventoryList;
    List<InventoryOvpnConfiguration> mOvpnConfigurationList;
    List<InventoryCountry> mCountryInventoryList;

    List<InventorySmartConnect> mSmartConnectInventoryList;
    protected TimeTaken timeTaken;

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
                                AtomManager.dispatchDialError(AtomManager.this, new AtomException(5085, Errors.getErrorMessage(5085)), ConnectionDetails.getConnectionDetails(), "Disconnected");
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
                                    AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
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
                                    AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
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
                                mServerQueue = AtomManager.buildDedicatedHostApiQueue(AtomManager.this, data, vpnProperties);
                                if (mServerQueue == null || mServerQueue.isEmpty()) {
                                    // An empty queue after a successful validation is reported as
                                    // 5014, with 5206 as the cause.
                                    AtomException exception = new AtomException(5014, Errors.getErrorMessage(5014), new AtomException(5206, Errors.getErrorMessage(5206)));
                                    AtomManager.dispatchDialError(AtomManager.this, exception, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    AtomManager.runDialOVPNFromQueue(AtomManager.this, context, mServerQueue);
                                }
                            }
                        }

                        @Override
                        public void onError(AtomException error) {
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (error != null) {
                                if (error.getCode() == 5085 || error.getCode() == 5059 || error.getCode() == 5060 || error.getCode() == 5029) {
                                    AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    // For a non-fatal validation failure, a queue is built from
                                    // the hostname and protocol alone. If that is also empty, the
                                    // original validation error is reported rather than a new one.
                                    mServerQueue = AtomManager.buildDedicatedHostQueue(AtomManager.this, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                                    if (mServerQueue == null || mServerQueue.isEmpty()) {
                                        AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                    } else {
                                        AtomManager.runDialOVPNFromQueue(AtomManager.this, context, mServerQueue);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNetworkError(AtomException error) {
                            timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                            if (error != null) {
                                if (error.getCode() == 5085 || error.getCode() == 5059 || error.getCode() == 5060 || error.getCode() == 5029) {
                                    AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                } else {
                                    mServerQueue = AtomManager.buildDedicatedHostQueue(AtomManager.this, vpnProperties.dedicatedHostName, vpnProperties.getProtocol());
                                    if (mServerQueue == null || mServerQueue.isEmpty()) {
                                        AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                                    } else {
                                        AtomManager.runDialOVPNFromQueue(AtomManager.this, context, mServerQueue);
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
                        AtomManager.runFillPortNumberMultiDedicateDNS(AtomManager.this, multipleDedicatedDNSBody, data);
                        List multipleDedicatedDNSList = AtomManager.invokeSortMultiDedicatedDNS(AtomManager.this, data);
                        mServerQueue = AtomManager.buildMultiDedicatedDnsQueue(AtomManager.this, multipleDedicatedDNSList);
                        if (!mServerQueue.isEmpty()) {
                            AtomManager.runDialVpnUsingServers(AtomManager.this, context, mServerQueue);
                        } else {
                            // Entries existed, but none produced a server, so this is reported as
                            // 5085.
                            AtomManager.dispatchDialError(AtomManager.this, new AtomException(5085, Errors.getErrorMessage(5085)), ConnectionDetails.getConnectionDetails(), "Disconnected");
                        }

                    }
                }

                @Override
                public void onError(AtomException error) {
                    timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                    // Every validation error here ends the attempt. There is no hostname-only
                    // fallback queue as in the single-host path.
                    AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }

                @Override
                public void onNetworkError(AtomException error) {
                    timeTaken.setTimeTakenToValidateHost(Common.getTimesDifferenceInDouble(verifyStartTime, Common.getCurrentTime(Calendar.getInstance())));
                    AtomManager.dispatchDialError(AtomManager.this, error, ConnectionDetails.getConnectionDetails(), "Disconnected");
                }
            });
        }

    }

}
