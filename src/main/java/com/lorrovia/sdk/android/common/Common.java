/*
 * Static helpers shared across the SDK: timestamp formatting and differences, SharedPreferences
 * storage, Gson conversion, request-parameter maps built from VPNProperties, IP and port-string
 * parsing, and internet checks. Each connectivity check gives one host to a watcher thread, which
 * later posts message 1 or 0 to a main-looper Handler. That handler either reports success through
 * ConnectivityInterface or starts the next host in a fixed fallback chain. getCurrentTime writes
 * the same millisecond pattern that the two time-difference methods parse, so their outputs and
 * inputs match. Device type is a mutable static value: setDeviceType writes it and
 * getDeviceModelAndroid reads it.
 */
package com.lorrovia.sdk.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lorrovia.core.models.DataCenter;
import com.lorrovia.core.models.IApiUrlModel;
import com.lorrovia.core.models.Protocol;
import com.lorrovia.sdk.android.AtomManager;
import com.lorrovia.sdk.android.ConnectionDetails;
import com.lorrovia.sdk.android.IPTranslation;
import com.lorrovia.sdk.android.VPNProperties;
import com.lorrovia.sdk.android.data.model.dynamicUrls.ApiUrls;
import com.lorrovia.sdk.android.data.model.speedtest.Server;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import de.blinkt.openvpn.core.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import timber.log.Timber;

public class Common {
    /**
     * PEM certificate text with a leading [[INLINE]] tag; the tag and the embedded newlines are
     * part of the constant and reach any reader unchanged.
     */
    public static final String CA_ATOM_LINUX = "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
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
    /**
     * A second PEM certificate in the same form: the [[INLINE]] tag, then the block with its
     * newlines.
     */
    public static final String CA_ATOM_WINDOWS =  "[[INLINE]]-----BEGIN CERTIFICATE-----\n" +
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

    /**
     * Prefix passed as the first %s argument in every connectivity debug log below.
     */
    private static final String INTERNET_TAG = "Internet check handleMessage() called with : ";

    public static final String API_URLS = "API_URLS";

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Formats in the device's default time zone with millisecond precision. A new formatter is
     * built on each call, so no formatter state is shared between threads.
     */
    public static String getCurrentTime(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so the decimal digits seen are not
     * always the ones rounded: 2.346 gives 2.35, but 1.005 is stored just below 1.005 and gives
     * 1.0. NaN and infinities make the constructor throw, and the catch turns that into 0.0.
     */
    public static double roundOffDoubleValue(double value) {
        double valueAfterFormatting;
        try {
            BigDecimal bigDecimal = new BigDecimal(value);
            bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
            valueAfterFormatting = bigDecimal.doubleValue();
            return valueAfterFormatting;
        } catch (Exception e) {
        }
        return 0.0;
    }

    /**
     * Arrays.toString gives a bracketed, comma-separated list of the device's ABIs, for example
     * "[arm64-v8a, armeabi-v7a]". The four-letter text "null" is returned if that lookup throws.
     */
    public static String getABI() {
        try {
            return Arrays.toString(Build.SUPPORTED_ABIS);
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Returning without an exception is what the reachability probe counts as success. The connect
     * timeout is fixed at one second, whatever timeout the watcher uses, and no read timeout is
     * set.
     */
    public static void checkUrlReachable(String host) throws Exception {

        URL url = new URL(host);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setRequestMethod("GET");
            con.setRequestProperty("Connection", "close");
            con.setConnectTimeout(1000);
            con.connect();

            int statusCode = con.getResponseCode();

            // This range only controls the debug log: other status codes still let the method
            // return normally, unless a later step throws.
            if (statusCode >= 200 && statusCode <= 399) {
                Timber.d("Internet is Available");
            }

        } catch (Exception e) {
            throw e;
        } finally {
            // Closing the response stream lets the connection be released. Any exception from
            // getInputStream here, such as one raised for an error status, is swallowed, so the
            // method still returns or rethrows based on the try block alone.
            try {
                if (con.getInputStream() != null) con.getInputStream().close();
            } catch (Exception e) {
            }
            con.disconnect();
        }
    }

    /**
     * Returns at once. The result comes later, as message 1 (responded in time) or 0, on the given
     * handler.
     */
    static void isNetworkAvailable(String host,
                                   Handler mainThreadHandler,
                                   int timeout) {
        new UrlReachabilityWatcher(host, timeout, mainThreadHandler).start();
    }

    /**
     * Same contract as isNetworkAvailable, but the probe runs the system ping command instead of
     * an HTTP request.
     */
    static void isNetworkAvailableWithPing(String host, Handler mainThreadHandler, int timeout) {
        new PingWatcher(host, timeout, mainThreadHandler).start();
    }

    /**
     * Every line gets "\n" appended, so CRLF input becomes LF and non-empty output always ends in
     * a newline: "a\r\nb" gives "a\nb\n". Bytes are decoded with the platform default charset. The
     * reader is closed only after a complete read.
     */
    public static String convertStreamToString(java.io.InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (Exception e) {
            throw e;
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Reads from the preferences file named after the app's package, which saveData writes.
     * Returns null when the key is missing or any step throws.
     */
    public static String getSaveData(Context context, String key) {
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPrefs.getString(key, null);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background. Failures
     * are logged and not rethrown.
     */
    public static void saveData(Context context, String key, String value) {
        try {
            SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            pref.edit().putString(key, value).apply();
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    @SuppressWarnings("unused")
    public static boolean getSavedBoolean(Context context, String key) {
        try {
            // Uses the application context but the same package-named file as getSaveData, so
            // string and boolean keys share one store. Defaults to false.
            SharedPreferences sharedPrefs = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return sharedPrefs.getBoolean(key, false);
        } catch (Exception ex) {
        }
        return false;
    }

    @SuppressWarnings("unused")
    public static void saveBoolean(Context context, String key, boolean value) {
        // Unlike the getter above, this has no try/catch, so any exception reaches the caller.
        context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    @SuppressWarnings("unused")
    public static boolean getSavedBooleanMultiProcess(Context context, String key) {
        // Goes through the OpenVPN core Preferences helper instead of the package-named file used
        // by the methods above; values are read from and written to that helper's preferences.
        return Preferences.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(key, false);
    }

    @SuppressWarnings("unused")
    public static void saveBooleanMultiProcess(Context context, String key, boolean value) {
        Preferences.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean(key, value).apply();
    }

    public static InputStream getStringFromAssetsFile(Context context, String filePath) {
        try {
            // The caller owns the returned stream and must close it. Returns null if the asset
            // cannot be opened.
            return context.getAssets().open(filePath);
        } catch (IOException ex) {
            Timber.e(ex);
        }
        return null;
    }

    /**
     * Both stamps must match getCurrentTime's pattern. Two stamps 1237 ms apart give 1.237 s,
     * which rounds to 1.24. An end before the start gives a negative value. An empty input or a
     * parse failure leaves the result at 0.
     */
    public static double getTimesDifferenceInDouble(String startTime, String endTime) {
        double timeDiffInDouble = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        try {
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                Date startDate = simpleDateFormat.parse(startTime);
                Date endDate = simpleDateFormat.parse(endTime);

                long difference = endDate.getTime() - startDate.getTime();
                timeDiffInDouble = (double) difference / 1000L;
                timeDiffInDouble = roundOffDoubleValue(timeDiffInDouble);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return timeDiffInDouble;
    }

    /**
     * Integer division truncates toward zero: 1999 ms gives 1, and -1500 ms gives -1. The quotient
     * is then cast from long to int.
     */
    public static int getTimesDifferenceInInteger(String startTime, String endTime) {
        int timeDiffInInteger = 0;
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        try {
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                Date startDate = simpleDateFormat.parse(startTime);
                Date endDate = simpleDateFormat.parse(endTime);

                long difference = endDate.getTime() - startDate.getTime();
                timeDiffInInteger = (int) (difference / 1000L);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return timeDiffInInteger;
    }

    /**
     * Matching is case-sensitive and exact: "udp" returns "". A null argument makes the String
     * switch throw NullPointerException.
     */
    public static String getProtocolName(String protocol) {
        switch (protocol) {
            case "UDP":
                return "UDP";
            case "TCP":
                return "TCP";
            case "IKEV":
                return "IKEV";
            case "WireGuard":
                return "WireGuard";
            default:
                return "";
        }
    }

    public static String getDebugMessageNotification(String title, String message) {
        return message;
    }

    /**
     * Only one location key set is added, chosen in the order city, then country, then channel.
     * String concatenation turns a null country or id into the text "null". A null vpnProperties
     * gives an empty map.
     */
    public static HashMap<String, Object> getVpnPropertiesParamForWireguard(VPNProperties vpnProperties) {
        HashMap<String, Object> data = new HashMap<>();

        try {
            if (vpnProperties != null) {
                if (vpnProperties.getCity() != null) {
                    data.put("sCountrySlug", "" + vpnProperties.getCity().getCountry());
                    data.put("iCityId", "" + vpnProperties.getCity().getId());
                } else if (vpnProperties.getCountry() != null) {
                    data.put("sCountrySlug", "" + vpnProperties.getCountry().getCountry());
                } else if (vpnProperties.getChannel() != null) {
                    data.put("iChannelId", "" + vpnProperties.getChannel().getId());
                }

                // Stored even when null, since HashMap accepts null values.
                data.put("sClientPublicKey", vpnProperties.getWireguardPublicKey());

                data.put("iNatting", "2");
                data.put("sSdkVersion", "7.2.0");
                data.put("iMcs", "1");
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return data;
    }

    /**
     * Builds the request map for the non-WireGuard path with the same city, country, channel order
     * as above. An exception partway through is logged, and the partly filled map is still
     * returned.
     */
    public static HashMap<String, Object> getVpnPropertiesParam(VPNProperties vpnProperties) {
        HashMap<String, Object> data = new HashMap<>();
        if (vpnProperties != null) {
            try {
                if (vpnProperties.getCity() != null) {
                    data.put("sCountrySlug", "" + vpnProperties.getCity().getCountry());
                    data.put("iCityId", "" + vpnProperties.getCity().getId());
                } else if (vpnProperties.getCountry() != null) {
                    data.put("sCountrySlug", "" + vpnProperties.getCountry().getCountry());
                } else if (vpnProperties.getChannel() != null) {
                    // A channel id of zero or less means the channel's country is sent in place of
                    // its id.
                    if (vpnProperties.getChannel().getId() > 0) {
                        data.put("iChannelId", "" + vpnProperties.getChannel().getId());
                    } else {
                        data.put("sCountrySlug", "" + vpnProperties.getChannel().getCountry());
                    }
                }
                // Seeds the flag from the global setting. setMultiPortSupportedProtocol below can
                // raise it to "1" but never back to "0". For example, multiport off with a
                // multiport secondary protocol ends as "1".
                data.put("iMultiPort", vpnProperties.isMultiPortEnabled() ? "1" : "0");
                if (vpnProperties.getProtocol() != null) {
                    data.put("sProtocolSlug1", vpnProperties.getProtocol().getProtocol());
                    setMultiPortSupportedProtocol(data, vpnProperties.getProtocol());
                }

                if (vpnProperties.getSecondaryProtocol() != null) {
                    data.put("sProtocolSlug2", vpnProperties.getSecondaryProtocol().getProtocol());
                    setMultiPortSupportedProtocol(data, vpnProperties.getSecondaryProtocol());
                }

                if (vpnProperties.getTertiaryProtocol() != null) {
                    // Unlike the first two slots, concatenation here turns a null slug into the
                    // text "null".
                    data.put("sProtocolSlug3", "" + vpnProperties.getTertiaryProtocol().getProtocol());
                    setMultiPortSupportedProtocol(data, vpnProperties.getTertiaryProtocol());
                }

                // Data centers are sent only when optimization is on. Arrays.toString uses each
                // DataCenter's own toString.
                if (vpnProperties.isUseOptimization() && vpnProperties.getDataCenters() != null) {
                    data.put("sDataCenters", Arrays.toString(vpnProperties.getDataCenters()));
                }

                if (vpnProperties.getServerFilters() != null && !vpnProperties.getServerFilters().isEmpty()) {
                    data.put("aServerFilter", getJSONAsTree(vpnProperties.getServerFilters()));
                }

                if (vpnProperties.getExperimentProperties() != null) {
                    data.put("bIsExperimentUser", vpnProperties.getExperimentProperties().isExperimentedUser() ? "1" : "0");
                    data.put("fBaseSpeed", vpnProperties.getExperimentProperties().getBaseSpeed());
                }

                // Besides setting iNatting, this records the choice in the shared
                // ConnectionDetails singleton. Values other than AUTO and NAT leave both
                // untouched.
                if (vpnProperties.getIPTranslation() != null) {
                    if (vpnProperties.getIPTranslation().equals(IPTranslation.AUTO)) {
                        data.put("iNatting", "0");
                        ConnectionDetails.getConnectionDetails().setIpTranslation(0);
                    } else if (vpnProperties.getIPTranslation().equals(IPTranslation.NAT)) {
                        data.put("iNatting", "2");
                        ConnectionDetails.getConnectionDetails().setIpTranslation(2);
                    }
                }

                data.put("iMcs", "1");

                // Tag filters come from the AtomManager singleton. getATagsFilter must not return
                // null, or isEmpty throws and the catch cuts the map short.
                if (AtomManager.getInstance() != null && !AtomManager.getInstance().getATagsFilter().isEmpty()) {
                    data.put("aTagsFilter", getJSONAsTree(AtomManager.getInstance().getATagsFilter()));
                }

                // The WireGuard public key and SDK version are added only when at least one of the
                // three protocol slots is WireGuard.
                if (isWireGuardSelectedInAnyProtocol(vpnProperties)) {
                    data.put("sClientPublicKey", vpnProperties.getWireguardPublicKey());
                    data.put("sSdkVersion", "7.2.0");
                }

            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return data;
    }

    public static boolean isWireGuardSelectedInAnyProtocol(VPNProperties vpnProperties) {
        if (vpnProperties != null) {
            // Case-insensitive, and any one of the three slots is enough.
            return ((vpnProperties.getProtocol() != null && "WireGuard".equalsIgnoreCase(vpnProperties.getProtocol().getProtocol()))
                    || (vpnProperties.getSecondaryProtocol() != null && "WireGuard".equalsIgnoreCase(vpnProperties.getSecondaryProtocol().getProtocol()))
                    || (vpnProperties.getTertiaryProtocol() != null && "WireGuard".equalsIgnoreCase(vpnProperties.getTertiaryProtocol().getProtocol())));
        }
        return false;
    }

    public static boolean isAnyProtocolOtherThanWireGuard(VPNProperties vpnProperties) {
        if (vpnProperties != null) {
            // True if any slot is TCP, UDP or IKEV, ignoring case. Other slugs count toward
            // neither check, so a WireGuard primary with a UDP secondary makes both this and
            // isWireGuardSelectedInAnyProtocol true.
            return ((vpnProperties.getProtocol() != null && ("TCP".equalsIgnoreCase(vpnProperties.getProtocol().getProtocol())|| "UDP".equalsIgnoreCase(vpnProperties.getProtocol().getProtocol()) || "IKEV".equalsIgnoreCase(vpnProperties.getProtocol().getProtocol())))
                    || (vpnProperties.getSecondaryProtocol() != null && ("TCP".equalsIgnoreCase(vpnProperties.getSecondaryProtocol().getProtocol())|| "UDP".equalsIgnoreCase(vpnProperties.getSecondaryProtocol().getProtocol()) || "IKEV".equalsIgnoreCase(vpnProperties.getSecondaryProtocol().getProtocol())))
                    || (vpnProperties.getTertiaryProtocol() != null && ("TCP".equalsIgnoreCase(vpnProperties.getTertiaryProtocol().getProtocol())|| "UDP".equalsIgnoreCase(vpnProperties.getTertiaryProtocol().getProtocol()) || "IKEV".equalsIgnoreCase(vpnProperties.getTertiaryProtocol().getProtocol()))));
        }
        return false;
    }

    private static void setMultiPortSupportedProtocol(HashMap<String, Object> data, Protocol protocol) {
        try {
            // Only ever writes "1", so one multiport protocol is enough to turn the flag on.
            if (protocol.isMultiport()) {
                data.put("iMultiPort", "1");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Gson maps fields by reflection. Exceptions are logged and give null.
     */
    public static <T> JsonElement getJSONAsTree(Object data) {
        JsonElement jsonTree = null;
        try {
            Gson gson = new Gson();
            jsonTree = gson.toJsonTree(data);
        } catch (Exception e) {
            Timber.e(e);
        }
        return jsonTree;
    }

    public static <T> void printJSON(String logTag, Object data) {
    }

    public static void printTestLog(String message) {
    }

    /**
     * Returns null when serialization throws.
     */
    public static <T> String getJSON(Object data) {
        try {
            Gson gson = new Gson();
            return gson.toJson(data);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * This overload has no catch, so Gson exceptions propagate. Passing clazz makes Gson serialize
     * data as that type and not as its runtime class.
     */
    public static <T> String getJSON(Object data, Class<T> clazz) {

        Gson gson = new Gson();

        return gson.toJson(data, clazz);
    }

    /**
     * Returns null for malformed JSON or a type mismatch, after logging.
     */
    public static <T> T getObjectFromGSON(String jsonString, Class<T> clazz) {
        Gson gson = new Gson();
        T object = null;
        try {
            object = gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            Timber.e(e);
        }
        return object;
    }

    /**
     * Null and empty lists both give null. The element type of the new array comes from the
     * runtime class of the first element. For [Integer 1, Long 2], an Integer[] is made, Array.set
     * rejects the Long, and the catch returns null. A null first element also ends in the catch.
     */
    public static <E> E[] arrayListToArray(List<E> list) {
        int size;
        if (list != null) {
            size = list.size();
        } else return null;

        if (size < 1) return null;

        E e = list.get(0);
        E[] ret = null;

        try {
            ret = (E[]) Array.newInstance(e.getClass(), size);
            for (int i = 0; i < list.size(); i++) {
                Array.set(ret, i, list.get(i));
            }
        } catch (Exception exception) {
            return null;
        }
        return ret;
    }

    /**
     * Entries are sorted in ascending order of value. The sort is stable, so entries with equal
     * values keep the input's iteration order. The declared type is HashMap, but the result is a
     * LinkedHashMap, so iterating it follows the sorted order. A null value makes compareTo throw.
     */
    public static HashMap<String, Float> sortHasMapByValue(HashMap<String, Float> hm) {

        List<Map.Entry<String, Float>> list = new LinkedList<Map.Entry<String, Float>>(hm.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, Float>>() {
            @Override
            public int compare(Map.Entry<String, Float> o1,
                               Map.Entry<String, Float> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        HashMap<String, Float> temp = new LinkedHashMap<String, Float>();
        for (Map.Entry<String, Float> entry : list) {
            temp.put(entry.getKey(), entry.getValue());
        }
        return temp;
    }

    private static Object saveSpeedTestParamsForWireguard(String response) {
        // Overwrites the SpeedTestParams entry in the package-named preferences with the raw
        // response and returns null.
        saveData(AtomManager.getAppInstance().getApplicationContext(), "SpeedTestParams", response);
        return null;
    }

    private static Object saveSpeedTestParams(String response) {
        // Same key and store as saveSpeedTestParamsForWireguard, so whichever of the two runs last
        // wins.
        saveData(AtomManager.getAppInstance().getApplicationContext(), "SpeedTestParams", response);
        return null;
    }

    /**
     * For a Server, the caller's own object loses its configuration before serialization; that
     * change remains after the call. A null response serializes to the text "null", and any
     * exception gives "".
     */
    public static String objectToStringForServer(Object response) {
        try {
            if (response != null) {
                if (response instanceof Server) {
                    ((Server) response).setConfiguration(null);
                }
            }
            Gson gson = new Gson();
            return gson.toJson(response);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isJUnitTest() {
        boolean isJUnitTest = false;
        // Scans only the current thread's stack, so a call from a thread that a test started
        // itself does not see the org.junit frames.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getClassName().startsWith("org.junit.")) {
                isJUnitTest = true;
                break;
            }
        }
        return isJUnitTest;
    }

    /**
     * Checks the public DNS by ping, then the primary, secondary and tertiary URLs over HTTP. Each
     * step starts only after the previous one has failed. The first success reports true; failure
     * of the last reports false. apiUrlModel must be an ApiUrls, or the cast throws. Callbacks run
     * on the main thread, and a full failure can take about four timeouts.
     */
    public static void internetConnectivityAvailable(final Context context,
                                                     final int timeout,
                                                     IApiUrlModel apiUrlModel,
                                                     VPNProperties vpnProperties,
                                                     ConnectivityInterface connectivityInterface) {
        final ApiUrls apiUrls = (ApiUrls) apiUrlModel;
        // Ping the public DNS first, then fall back to the primary, secondary and tertiary URLs
        Handler mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1 means the watcher saw the probe respond before its timeout.
                if (msg.what == 1) {
                    connectivityInterface.isBrowsing(true);
                    AutomationLogs.INSTANCE.printCheckInternet(true);
                    Timber.d("%s connected", INTERNET_TAG);
                } else {
                    isNetworkAvailable(apiUrls.getInternetAvailabilityPrimaryUrl(), new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message message) {
                            if (message.what == 1) {
                                connectivityInterface.isBrowsing(true);
                                AutomationLogs.INSTANCE.printCheckInternet(true);
                                Timber.d("%s connected", INTERNET_TAG);
                            } else {
                                Timber.d("%s not connected", INTERNET_TAG);
                                isNetworkAvailable(apiUrls.getInternetAvailabilitySecondaryUrl(), new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message message) {
                                        if (message.what == 1) {
                                            connectivityInterface.isBrowsing(true);
                                            AutomationLogs.INSTANCE.printCheckInternet(true);
                                            Timber.d("%s connected", INTERNET_TAG);
                                        } else {
                                            isNetworkAvailable(apiUrls.getInternetAvailabilityTertiaryUrl(), new Handler(Looper.getMainLooper()) {
                                                @Override
                                                public void handleMessage(Message message) {
                                                    if (message.what == 1) {
                                                        AutomationLogs.INSTANCE.printCheckInternet(true);
                                                        connectivityInterface.isBrowsing(true);
                                                        Timber.d("%s connected", INTERNET_TAG);
                                                    } else {
                                                        Timber.d("%s not connected", INTERNET_TAG);
                                                        AutomationLogs.INSTANCE.printCheckInternet(false);
                                                        connectivityInterface.isBrowsing(false);
                                                    }
                                                }
                                            }, timeout);
                                            Timber.d("%s not connected", INTERNET_TAG);
                                        }
                                    }
                                }, timeout);
                            }
                        }
                    }, timeout);
                    // Logged right after the primary-URL check starts, before its result is known.
                    Timber.d("%s not connected", INTERNET_TAG);
                }
            }
        };
        // Checks the device's own connectivity state first. Without a connection, false is
        // reported at once and no probe thread is started.
        if (Utils.INSTANCE.getInternetInfo(context).isConnected()) {
            isNetworkAvailableWithPing(apiUrls.getInternetAvailabilityPublicDns(), mainHandler, timeout);
        } else {
            AutomationLogs.INSTANCE.printCheckInternet(false);
            connectivityInterface.isBrowsing(false);
        }
    }

    /**
     * Same fallback scheme without the ping step: the primary URL is checked first, then the
     * secondary and tertiary URLs. At most three probes run in sequence.
     */
    public static void internetConnectivityAvailable(final Context context,
                                                     final int timeout,
                                                     IApiUrlModel apiUrlModel,
                                                     ConnectivityInterface connectivityInterface) {
        final ApiUrls apiUrls = (ApiUrls) apiUrlModel;
        // Try the primary URL first, then fall back to the secondary and tertiary URLs
        Handler mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    AutomationLogs.INSTANCE.printCheckInternet(true);
                    connectivityInterface.isBrowsing(true);
                    Timber.d("%s connected", INTERNET_TAG);
                } else {
                    isNetworkAvailable(apiUrls.getInternetAvailabilitySecondaryUrl(), new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message message) {
                            if (message.what == 1) {
                                AutomationLogs.INSTANCE.printCheckInternet(true);
                                connectivityInterface.isBrowsing(true);
                                Timber.d("%s connected", INTERNET_TAG);
                            } else {
                                Timber.d("%s not connected", INTERNET_TAG);
                                isNetworkAvailable(apiUrls.getInternetAvailabilityTertiaryUrl(), new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message message) {
                                        if (message.what == 1) {
                                            AutomationLogs.INSTANCE.printCheckInternet(true);
                                            connectivityInterface.isBrowsing(true);
                                            Timber.d("%s connected", INTERNET_TAG);
                                        } else {
                                            Timber.d("%s not connected", INTERNET_TAG);
                                            AutomationLogs.INSTANCE.printCheckInternet(false);
                                            connectivityInterface.isBrowsing(false);
                                        }
                                    }
                                }, timeout);
                            }
                        }
                    }, timeout);
                    // Logged as soon as the secondary-URL check starts, not after it fails.
                    Timber.d("%s not connected", INTERNET_TAG);
                }
            }
        };
        if (Utils.INSTANCE.getInternetInfo(context).isConnected()) {
            isNetworkAvailable(apiUrls.getInternetAvailabilityPrimaryUrl(), mainHandler, timeout);
        } else {
            AutomationLogs.INSTANCE.printCheckInternet(false);
            connectivityInterface.isBrowsing(false);
        }
    }

    /**
     * Implemented by callers of internetConnectivityAvailable. Each branch of either overload ends
     * in one call to isBrowsing, made on the main thread.
     */
    public interface ConnectivityInterface {
        void isBrowsing(boolean isBrowsing);
    }

    /**
     * Same layout as Arrays.toString, but using each DataCenter's id: ids 3 and 7 give "[3, 7]". A
     * null list gives "null", and an empty list gives "[]". The loop exits through the return at
     * the last index.
     */
    public static String getDataCentersAsStringArray(List<DataCenter> dataCenterList) {
        if (dataCenterList == null) {
            return "null";
        }
        int iMax = dataCenterList.size() - 1;
        if (iMax == -1) {
            return "[]";
        }

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; ; i++) {
            b.append((dataCenterList.get(i)).getId());
            if (i == iMax) {
                return b.append(']').toString();
            }
            b.append(", ");
        }
    }

    /**
     * takes the port string "80,22-70,3478,4789,4789" and returns list of ports as
     * "80-80", "22-70", "3478-3478", "4789-4789"
     *
     * @param port port string
     * @return resolved port list
     */
    public static List<String> portManipulation(String port) {
        // Pieces are not checked as numbers. " 443 " becomes "443-443", and a range piece such as
        // "22-70" is only trimmed. An empty middle piece, as in "80,,90", becomes "-". Trailing
        // commas are dropped by split.
        ArrayList<String> list = new ArrayList<>();
        if (port != null && !port.equals("")) {
            String[] splitPort = port.split(",");
            for (String portValue : splitPort) {
                String finalPortString;
                if (portValue.contains("-")) {
                    finalPortString = portValue.trim();
                    list.add(finalPortString);
                } else {
                    String portString = portValue.trim();
                    finalPortString = portString + "-" + portString;
                    list.add(finalPortString);
                }
            }
        }
        return list;
    }

    public static boolean hasProtocols(List<Protocol> protocolList, String protocol) {
        // A null protocol means no filter, so any list matches.
        if (protocol == null) {
            return true;
        }

        if (protocolList == null) {
            return false;
        }

        // Names are compared ignoring case, and a null name in the list would throw.
        for (Protocol _protocol : protocolList) {
            if (_protocol.getName().equalsIgnoreCase(protocol)) {
                return true;
            }
        }

        return false;
    }

    public static boolean validateIPv4Address(String ipAddress) {
        if (TextUtils.isEmpty(ipAddress)) {
            return false;
        }
        String ipv4Pattern = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
        return ipAddress.matches(ipv4Pattern);
    }

    public static boolean validateIPv6Address(String ipAddress) {
        if (TextUtils.isEmpty(ipAddress)) {
            return false;
        }
        // Only the full eight-group form matches. Compressed forms with "::" and forms with an
        // embedded IPv4 part fail, so fe80::1 is rejected and 2001:db8:0:0:0:0:0:1 is accepted.
        String ipv6Pattern = "((([0-9a-fA-F]){1,4})\\:){7}([0-9a-fA-F]){1,4}";
        Pattern pattern = Pattern.compile(ipv6Pattern);
        Matcher matcher = pattern.matcher(ipAddress);
        return matcher.matches();
    }

    public static String pingIp(String ip) throws Exception {

        // Pass the host as a single argument so it cannot add extra ping options
        String[] command = {"/system/bin/ping", "-c", "1", String.valueOf(ip).trim()};
        // Sends a single echo request and blocks until the process exits; this method sets no
        // timeout of its own. Exit code 0 returns a fixed message, any other code returns null,
        // and failing to start the process throws. A null ip becomes the text "null".
        Process exec = Runtime.getRuntime().exec(command);
        int waitforWait = exec.waitFor();
        if (waitforWait == 0) {
            Timber.d("Ping is working");
            return "Internet is working";
        } else {
            Timber.d("Ping is not working");
            return null;
        }
    }

    /**
     * Resolves childPath against the parent directory. Returns "" if the file cannot be opened or
     * read.
     */
    public static String getStringFromFile(File parentFilePath, String childPath) {
        String value = "";
        try {
            File file = new File(parentFilePath, childPath);
            FileInputStream fInput = new FileInputStream(file);
            value = convertStreamToString(fInput);
            fInput.close();
        } catch (Exception e) {
            Timber.e(e);
        }
        return value;
    }

    /**
     * Same as the overload above, but the path is given whole. Failures give "".
     */
    public static String getStringFromFile(String filePath) {
        String value = "";
        try {
            File file = new File(filePath);
            FileInputStream fInput = new FileInputStream(file);
            value = convertStreamToString(fInput);
            fInput.close();
        } catch (Exception e) {
            Timber.e(e);
        }
        return value;
    }

    /**
     * Null until setDeviceType is called. getDeviceModelAndroid reads it.
     */
    private static String deviceType = null;

    public static void setDeviceType(String selectedDeviceType) {
        deviceType = selectedDeviceType;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    /**
     * Only the exact value "androidtv" selects a TV id. An Amazon manufacturer takes precedence
     * over a model name starting with BRAVIA, which is matched ignoring case; for example, model
     * "bravia 4k" gives android_tv_sony. Every other case returns DEVICE_TYPE_ANDROID.
     */
    public static String getDeviceModelAndroid() {
        String deviceIDfinal = DEVICE_TYPE_ANDROID;

        if (getDeviceType() != null) {
            if (getDeviceType().equals("androidtv")) {
                String model = Build.MODEL;
                boolean isAmazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
                boolean isSony = model.regionMatches(true, 0, "BRAVIA", 0, "BRAVIA".length());
                if (isAmazon) {
                    deviceIDfinal = "android_tv_fire_stick";
                } else if (isSony) {
                    deviceIDfinal = "android_tv_sony";
                } else {
                    deviceIDfinal = "android_tv";
                }
            }
        }

        return deviceIDfinal;
    }

    public static String getSDKVersion() {
        return "7.2.0";
    }

    public static boolean isIPv4SupportedDNS(String defaultDns, List<String> allowDns) {
        if (!defaultDns.isEmpty() && allowDns != null && !allowDns.isEmpty()) {
            for (int i = 0; i < allowDns.size(); i++) {
                if (defaultDns.contains(allowDns.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getIPAddress(boolean useIPv4) {
        try {
            // Looks only at the interface named tun0 and skips loopback addresses. IPv4 addresses
            // are told apart by having no colon. An IPv6 result is returned in upper case without
            // its scope suffix, so "fe80::1%tun0" becomes "FE80::1". No match, or any exception,
            // gives "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getDisplayName().equalsIgnoreCase("tun0")) {
                    List<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress();
                            boolean isIPv4 = sAddr.indexOf(':') < 0;

                            if (useIPv4) {
                                if (isIPv4)
                                    return sAddr;
                            } else {
                                if (isIPv4)
                                    continue;
                                int delim = sAddr.indexOf('%'); // drop IPv6 scope suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static boolean isValidJsonObject(String stringJson) {
        if (stringJson == null) {
            return false;
        }
        try {
            Gson gson = new Gson();
            // The parsed result is discarded; true only means Gson did not throw. A null input
            // gives false.
            gson.fromJson(stringJson, JSONObject.class);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Default result of getDeviceModelAndroid for anything that is not a TV.
     */
    public static final String DEVICE_TYPE_ANDROID = "android";
}
