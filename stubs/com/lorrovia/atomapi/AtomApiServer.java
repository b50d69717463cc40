// Stand-in for the Atom API server (the VPN SDK's remote backend, and the account API the app's
// AtomVamAccountProvider calls): a small HTTP server on 127.0.0.1 that answers from its own data
// files (stubs/atomapi-data: inventory.json, resellers.json, ip2location.json) and computes each
// answer from the request: tokens for a known secret, inventory lists, the servers for the asked
// location and protocols, VPN accounts. Start it on a free port with new AtomApiServer(dataDir)
// .start(0) and point the SDK at baseUrl() (ApiUrls.baseUrl, the setting the SDK reads).
package com.lorrovia.atomapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtomApiServer {
    /** Header codes the SDK reads: 1 is success. */
    private static final int OK = 1;
    private static final int BAD_TOKEN = 1002;
    private static final int BAD_SECRET = 5002;
    private static final int NOT_FOUND = 404;
    private static final int NO_ACCOUNT = 60001;

    private final JSONObject inventory;
    private final JSONObject resellers;
    private final JSONObject ip2location;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, JSONObject> accountsByUuid = new LinkedHashMap<>();
    private HttpServer server;

    public AtomApiServer(File dataDir) throws IOException, JSONException {
        inventory = read(new File(dataDir, "inventory.json"));
        resellers = read(new File(dataDir, "resellers.json"));
        ip2location = read(new File(dataDir, "ip2location.json"));
    }

    private static JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public AtomApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The connectivity probe url, for ApiUrls' internet availability urls. */
    public String connectivityUrl() {
        return baseUrl() + "generate_204";
    }

    /** The base url to give the SDK, with the trailing slash its paths expect. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The VPN accounts handed out so far, by device uuid. */
    public synchronized Map<String, JSONObject> accounts() {
        return new LinkedHashMap<>(accountsByUuid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The connectivity probe the SDK sends before dialing: an empty 204, like a captive-portal check.
        if (exchange.getRequestURI().getPath().endsWith("/generate_204")) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        JSONObject reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            reply = envelope(500, "Server error: " + e.getMessage(), null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        String method = exchange.getRequestMethod();
        String body = readBody(exchange.getRequestBody());
        Map<String, String> form = parseForm(body);
        form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));

        if (path.endsWith("/auth/v1/accessToken") || path.endsWith("/auth/v2/accessToken")) {
            return accessToken(form, path.endsWith("/v2/accessToken"));
        }
        if (!isTokenValid(exchange.getRequestHeaders().getFirst("X-AccessToken"))) {
            return envelope(BAD_TOKEN, "Invalid or expired access token", null);
        }
        if (path.contains("/inventory/")) return inventoryList(path);
        if (path.contains("/speedtest/") && "POST".equals(method)) return servers(new JSONObject(body.isEmpty() ? "{}" : body));
        if (path.contains("/speedtest/")) return envelope(OK, "Success", new JSONObject());
        if (path.contains("/ipmanagement/")) return location(exchange.getRemoteAddress().getAddress().getHostAddress());
        if (path.endsWith("/generate")) return generate(form);
        if (path.endsWith("/enable")) return enable(form);
        if (path.endsWith("/extend")) return extend(form);
        return envelope(NOT_FOUND, "Unknown endpoint " + path, null);
    }

    // Tokens

    private synchronized JSONObject accessToken(Map<String, String> form, boolean accountApi) throws JSONException {
        JSONObject reseller = null;
        JSONArray list = resellers.getJSONArray("resellers");
        String secret = form.get("secretKey");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("secret_key").equals(secret)) reseller = list.getJSONObject(i);
        }
        // The account API authenticates through the app's proxy, which holds the secret.
        if (reseller == null && accountApi && "secret".equals(form.get("grantType"))) reseller = list.getJSONObject(0);
        if (reseller == null) return envelope(BAD_SECRET, "Invalid secret key", null);
        long lifetime = resellers.optLong("token_lifetime_seconds", 3600);
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + lifetime * 1000);
        JSONObject body = new JSONObject()
                .put("accessToken", token)
                .put("refreshToken", UUID.randomUUID().toString())
                .put("expiry", lifetime)
                .put("resellerId", reseller.getString("reseller_id"))
                .put("resellerUid", reseller.getString("reseller_uid"));
        return envelope(OK, "Success", body);
    }

    private synchronized boolean isTokenValid(String token) {
        Long expiry = token == null ? null : tokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    // Inventory

    private JSONObject inventoryList(String path) throws JSONException {
        String[] keys = {"countries", "cities", "channels", "protocols", "data_centers", "ovpn_configuration",
                "acknowledgement_server", "smart_connect"};
        String[] paths = {"/countries", "/cities", "/channels", "/protocols", "/datacenters", "/configurations",
                "/acknowledgementServers", "/smartConnect"};
        for (int i = 0; i < keys.length; i++) {
            if (path.contains(paths[i])) {
                return envelope(OK, "Success", new JSONObject().put(keys[i], active(inventory.optJSONArray(keys[i]))));
            }
        }
        if (path.contains("/mixpanelEvents")) return envelope(OK, "Success", new JSONObject().put("mixpanel_event", new JSONArray()));
        return envelope(NOT_FOUND, "Unknown inventory " + path, null);
    }

    /** Entries marked inactive are not served. */
    private static JSONArray active(JSONArray entries) throws JSONException {
        JSONArray out = new JSONArray();
        if (entries == null) return out;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.optBoolean("active", true)) out.put(entry);
        }
        return out;
    }

    // Servers

    /** The servers of the asked location for each asked protocol, in the order asked. */
    private JSONObject servers(JSONObject request) throws JSONException {
        JSONArray entries = null;
        String country = request.optString("sCountrySlug", "");
        if (request.has("iCityId")) entries = protocolsOf("cities", "id", request.optString("iCityId"));
        else if (request.has("iChannelId")) entries = protocolsOf("channels", "id", request.optString("iChannelId"));
        else if (!country.isEmpty()) entries = protocolsOf("countries", "country", country);
        if (entries == null) return envelope(5014, "Unknown location", null);
        List<String> protocols = new ArrayList<>();
        for (String key : new String[]{"sProtocolSlug1", "sProtocolSlug2", "sProtocolSlug3"}) {
            if (request.has(key)) protocols.add(request.getString(key));
        }
        JSONArray servers = new JSONArray();
        for (String protocol : protocols) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (!entry.optString("protocol").equalsIgnoreCase(protocol) || !entry.optBoolean("active", true)) continue;
                servers.put(server(entry, country));
            }
        }
        if (servers.length() == 0) return envelope(5014, "No server for the requested protocols", null);
        return envelope(OK, "Success", new JSONObject().put("servers", servers));
    }

    private JSONArray protocolsOf(String list, String key, String value) throws JSONException {
        JSONArray items = inventory.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.optString(key).equalsIgnoreCase(value) && item.optBoolean("active", true)) return item.optJSONArray("protocols");
        }
        return null;
    }

    private JSONObject server(JSONObject entry, String country) throws JSONException {
        String host = entry.getString("dns");
        String protocol = entry.getString("protocol");
        String port = String.valueOf(entry.optInt("port_number"));
        JSONObject server = new JSONObject()
                .put("host", host)
                .put("protocol", protocol)
                .put("country", country)
                .put("port_number", port)
                .put("server_type", "shared")
                .put("speedtest_method", "API")
                .put("multiport", entry.optInt("is_multiport"));
        if (entry.has("configuration_version")) {
            String version = entry.getString("configuration_version");
            server.put("configuration_version", version);
            String template = ovpnTemplate(version, protocol);
            if (template != null) server.put("configuration", template);
        }
        JSONObject wireguard = inventory.optJSONObject("wireguard_servers");
        if ("WireGuard".equalsIgnoreCase(protocol) && wireguard != null && wireguard.has(host)) {
            server.put("wireguard_configuration", "[Interface]\nPrivateKey = {clientPrivateKey}\nAddress = 10.7.0.2/32\nDNS = 10.7.0.1\n"
                    + "[Peer]\nPublicKey = " + wireguard.getString(host) + "\nAllowedIPs = 0.0.0.0/0\nEndpoint = " + host + ":" + port + "\n");
        }
        return server;
    }

    private String ovpnTemplate(String version, String protocol) throws JSONException {
        JSONArray configurations = inventory.optJSONArray("ovpn_configuration");
        for (int i = 0; configurations != null && i < configurations.length(); i++) {
            JSONObject configuration = configurations.getJSONObject(i);
            if (!version.equals(configuration.optString("configuration_version"))) continue;
            JSONArray byProtocol = configuration.getJSONArray("protocol");
            for (int j = 0; j < byProtocol.length(); j++) {
                if (byProtocol.getJSONObject(j).optString("protocol").equalsIgnoreCase(protocol)) {
                    return byProtocol.getJSONObject(j).optString("configuration");
                }
            }
        }
        return null;
    }

    // Location

    /** Where the caller's address is, by the longest matching prefix. */
    private JSONObject location(String address) throws JSONException {
        JSONArray entries = ip2location.getJSONArray("addresses");
        JSONObject best = null;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String prefix = entry.getString("prefix");
            if (address.startsWith(prefix) && (best == null || prefix.length() > best.getString("prefix").length())) best = entry;
        }
        if (best == null) return envelope(5044, "Unknown address " + address, null);
        JSONObject body = new JSONObject(best.toString());
        body.remove("prefix");
        body.put("ip", address);
        return envelope(OK, "Success", body);
    }

    // Accounts

    private synchronized JSONObject generate(Map<String, String> form) throws JSONException {
        String uuid = form.get("uuid");
        if (uuid == null || uuid.isEmpty()) return envelope(5016, "uuid is required", null);
        JSONObject account = accountsByUuid.get(uuid);
        if (account == null) {
            int days = form.containsKey("period") ? Integer.parseInt(form.get("period")) : resellers.optInt("account_period_days", 365);
            account = new JSONObject()
                    .put("vpnUsername", "vpn_" + Integer.toHexString(uuid.hashCode()))
                    .put("vpnPassword", UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                    .put("expiryDate", date(System.currentTimeMillis() + days * 86_400_000L))
                    .put("enabled", true);
            accountsByUuid.put(uuid, account);
        }
        return envelope(OK, "Success", account);
    }

    private JSONObject byUsername(String username) {
        for (JSONObject account : accountsByUuid.values()) {
            if (account.optString("vpnUsername").equals(username)) return account;
        }
        return null;
    }

    private synchronized JSONObject enable(Map<String, String> form) throws JSONException {
        JSONObject account = byUsername(form.get("vpnUsername"));
        if (account == null) return envelope(NO_ACCOUNT, "No such account", null);
        account.put("enabled", true);
        return envelope(OK, "Success", account);
    }

    private synchronized JSONObject extend(Map<String, String> form) throws JSONException {
        JSONObject account = byUsername(form.get("vpnUsername"));
        if (account == null) return envelope(NO_ACCOUNT, "No such account", null);
        if (form.containsKey("extensionDate")) account.put("expiryDate", form.get("extensionDate"));
        return envelope(OK, "Success", account);
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // Helpers

    private static JSONObject envelope(int code, String message, JSONObject body) {
        try {
            JSONObject reply = new JSONObject().put("header", new JSONObject().put("code", code).put("response_code", code).put("message", message));
            if (body != null) reply.put("body", body);
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** Reads a=1&b=2 (form body or query string); a JSON body gives no fields. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty() || text.startsWith("{")) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
        return fields;
    }
}
