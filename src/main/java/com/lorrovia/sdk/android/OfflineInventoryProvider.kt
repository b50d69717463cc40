/*
 * Holds one parsed copy each of the inventory file, the remote config and the policy in memory.
 * processLocalFile or getPolicyJsonFromLocal load them, and the save and populate methods replace
 * them. Reads look in the app's files directory first and fall back to bundled assets, and parse
 * failures become null rather than exceptions, except in saveContentToLocalAppFile. The converters
 * turn active inventory entries into Country, City, Channel, Protocol and DataCenter models,
 * resolving protocols against the inventory's protocol list. The queue builders walk the primary,
 * secondary and tertiary protocols in that order and append one Server per matching host,
 * attaching its template found by configuration version.
 */
package com.lorrovia.sdk.android

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.lorrovia.core.models.City
import com.lorrovia.core.models.Channel
import com.lorrovia.core.models.ChannelProtocolDns
import com.lorrovia.core.models.CityProtocolDns
import com.lorrovia.core.models.Country
import com.lorrovia.core.models.CountryProtocolDns
import com.lorrovia.core.models.DataCenter
import com.lorrovia.core.models.Dns
import com.lorrovia.core.models.Protocol
import com.lorrovia.core.models.SmartConnectTag
import com.lorrovia.sdk.android.data.model.speedtest.Server
import java.io.File
import java.util.Queue

/**
 * The SDK's local inventory: the reseller's inventory file (localdata.json), its remote config
 * (remoteconfig.json) and server policy (policy.json), kept in the app's files and read back when
 * the API cannot be reached. It turns inventory entries into the SDK's models and builds server
 * queues from the local copy.
 */
class OfflineInventoryProvider(private val atomManager: AtomManager) {

    /** Whether a dedicated host may be dialed by IP, as the custom-domain lookup decided. */
    @JvmField
    var isAllowedToDialWithIP: Boolean = false

    private val gson = Gson()
    private var filesDir: File? = null
    /**
     * The inventory every lookup reads through localBody. While it is null, every lookup returns
     * null or an empty list.
     */
    private var localFileData: InventoryResponse? = null
    private var remoteConfigData: RemoteConfigResponse? = null
    /**
     * Starts as a default RemoteConfig, so getRemoteConfig never returns null. Only a response
     * that has a body replaces it.
     */
    private var remoteConfig: RemoteConfig = RemoteConfig()
    /**
     * Set by getPolicyJsonFromLocal or savePolicyJsonToLocal. While it is null,
     * getDefaultCountryFromPolicy falls back to the inventory's default_policy.
     */
    private var policyJson: PolicyJsonResponse? = null

    // Files

    /** Reads fileName from the app's files (or, on first run, its assets) and loads the inventory. */
    fun processLocalFile(application: Application, fileName: String) {
        filesDir = application.filesDir
        // When neither a file nor an asset exists, loading ends here, leaving the earlier
        // inventory and remote config untouched.
        val text = readLocalText(application, fileName) ?: return
        // A parse failure stores null, clearing any inventory loaded before.
        localFileData = runCatching { gson.fromJson(text, InventoryResponse::class.java) }.getOrNull()
        localFileData?.let { populateInventoryFromLocal(it) }
        // The remote config is read only after an inventory was found, and always under its fixed
        // name, whatever fileName was.
        readLocalText(application, "remoteconfig.json")?.let { json ->
            remoteConfigData = runCatching { gson.fromJson(json, RemoteConfigResponse::class.java) }.getOrNull()
            // After a parse failure remoteConfigData becomes null, but remoteConfig keeps its
            // previous value because only a non-null body replaces it.
            remoteConfigData?.let { populateRemoteConfig(it) }
        }
    }

    private fun readLocalText(context: Context, fileName: String): String? {
        val file = File(context.filesDir, fileName)
        // A file in filesDir shadows an asset of the same name, so a saved download wins over the
        // bundled copy. If the file exists but cannot be read, null comes back without trying the
        // asset.
        if (file.exists()) return runCatching { file.readText() }.getOrNull()
        // use closes the reader even when reading fails, and any exception, including a missing
        // asset, becomes null.
        return runCatching { context.assets.open(fileName).bufferedReader().use { it.readText() } }.getOrNull()
    }

    /**
     * Checks only the fixed name localdata.json, whatever name processLocalFile was given. A null
     * directory gives false.
     */
    fun isLocalFileExistInApp(filesDir: File?): Boolean = filesDir != null && File(filesDir, "localdata.json").exists()

    /**
     * Writes first and parses second, so a parse error is thrown after the file on disk has
     * already been replaced. Only the two named files update memory. Any other name, such as
     * policy.json, is written without touching policyJson. remoteConfig itself keeps its value
     * until populateRemoteConfig is called.
     */
    @Throws(Exception::class)
    fun saveContentToLocalAppFile(context: Context, content: String, fileName: String) {
        filesDir = context.filesDir
        File(context.filesDir, fileName).writeText(content)
        when (fileName) {
            "localdata.json" -> localFileData = gson.fromJson(content, InventoryResponse::class.java)
            "remoteconfig.json" -> remoteConfigData = gson.fromJson(content, RemoteConfigResponse::class.java)
        }
    }

    fun getLocalFileData(): InventoryResponse? = localFileData

    fun getRemoteConfigData(): RemoteConfigResponse? = remoteConfigData

    /** True when json reads back as the file's type with a body, so a broken download is not saved. */
    fun isJsonDeSerialized(json: String?, fileName: String): Boolean {
        if (json.isNullOrEmpty()) return false
        return runCatching {
            // policy.json passes on any non-null parse, with no body check, and an unknown file
            // name always gives false.
            when (fileName) {
                "remoteconfig.json" -> gson.fromJson(json, RemoteConfigResponse::class.java)?.body != null
                "localdata.json" -> gson.fromJson(json, InventoryResponse::class.java)?.body != null
                "policy.json" -> gson.fromJson(json, PolicyJsonResponse::class.java) != null
                else -> false
            }
        }.getOrDefault(false)
    }

    /**
     * Replaces the whole inventory, and null clears it.
     */
    fun populateInventoryFromLocal(response: InventoryResponse?) {
        localFileData = response
    }

    fun populateRemoteConfig(response: RemoteConfigResponse?) {
        response?.body?.let { remoteConfig = it }
    }

    fun getRemoteConfig(): RemoteConfig = remoteConfig

    fun getPolicyJsonFromLocal(context: Context, fileName: String): PolicyJsonResponse? {
        // A missing file returns whatever policy is already in memory, possibly null.
        val text = readLocalText(context, fileName) ?: return policyJson
        // A parse failure replaces the in-memory policy with null.
        policyJson = runCatching { gson.fromJson(text, PolicyJsonResponse::class.java) }.getOrNull()
        return policyJson
    }

    fun savePolicyJsonToLocal(context: Context, fileName: String, response: PolicyJsonResponse?) {
        if (response == null) return
        // Memory is updated before the write, so a failed write still leaves the new policy in
        // use, and the write's failure is swallowed.
        policyJson = response
        runCatching { File(context.filesDir, fileName).writeText(gson.toJson(response)) }
    }

    // Inventory lists

    fun getInventoryCountriesFromInventory(body: InventoryBody?): List<InventoryCountry> = body?.countries.orEmpty()

    /**
     * Like the other getters here, reads the body it is given rather than the loaded file, and
     * turns a missing list into an empty one.
     */
    fun getInventoryCitiesFromInventory(body: InventoryBody?): List<InventoryCity> = body?.cities.orEmpty()

    fun getInventoryChannelsFromInventory(body: InventoryBody?): List<InventoryChannel> = body?.channels.orEmpty()

    fun getInventoryDataCentersFromInventory(body: InventoryBody?): List<InventoryDataCenter> = body?.dataCenters.orEmpty()

    fun getInventoryAcknowledgmentServersFromInventory(body: InventoryBody?): List<InventoryAcknowledgementServer> =
        body?.acknowledgementServer.orEmpty()

    fun getInventorySmartConnectFromInventory(body: InventoryBody?): List<InventorySmartConnect> = body?.smartConnect.orEmpty()

    /**
     * Computed on every access, so each lookup sees whatever inventory is loaded at that moment.
     */
    private val localBody: InventoryBody? get() = localFileData?.body

    /**
     * Null when no inventory is loaded and empty when nothing matches. A null slug matches only
     * data centers whose country is also null.
     */
    fun getDataCentersByCountrySlug(countrySlug: String?): List<InventoryDataCenter>? =
        localBody?.dataCenters?.filter { it.country.equals(countrySlug, ignoreCase = true) }

    /**
     * Compares cityId exactly. Entries without city_id keep 0, so a city with id 0 would collect
     * all of them.
     */
    fun getDataCentersByCityId(cityId: Int): List<InventoryDataCenter>? = localBody?.dataCenters?.filter { it.cityId == cityId }

    /**
     * True only for a non-empty list in which at least one entry has a ping address; a single
     * usable entry is enough.
     */
    fun isValidDataCenters(dataCenters: List<DataCenter>?): Boolean =
        !dataCenters.isNullOrEmpty() && dataCenters.any { !it.pingIpAddress.isNullOrEmpty() }

    // Models

    fun getProtocolFromInventory(protocols: List<InventoryProtocol>?): List<Protocol> = protocols.orEmpty().map { toProtocol(it) }

    /**
     * isMultiport is true only for the integer 1. The other fields are copied as they are.
     */
    private fun toProtocol(inventoryProtocol: InventoryProtocol): Protocol = Protocol().apply {
        name = inventoryProtocol.name
        protocol = inventoryProtocol.protocol
        defaultPortNumber = inventoryProtocol.defaultPortNumber
        isMultiport = inventoryProtocol.isMultiPort == 1
        multiportRange = inventoryProtocol.multiportRange
    }

    /** The protocol by slug: as the inventory describes it, else just the slug. */
    private fun protocolOf(slug: String, portNumber: Int): Protocol {
        // Takes the first inventory protocol with this slug, ignoring case. The given port is used
        // only on the fallback path, so for a known slug the inventory's default port wins.
        val known = localBody?.protocols?.firstOrNull { it.protocol.equals(slug, ignoreCase = true) }
        return known?.let { toProtocol(it) } ?: Protocol().apply {
            name = slug
            protocol = slug
            defaultPortNumber = portNumber
        }
    }

    /**
     * name and hostname both get the host string, and type gets the protocol slug.
     */
    private fun dnsOf(entry: InventoryProtocolDns): Dns = Dns().apply {
        name = entry.dns
        hostname = entry.dns
        type = entry.protocol
    }

    fun getDataCentersFromInventoryDataCenters(dataCenters: List<InventoryDataCenter>?): List<DataCenter> =
        dataCenters.orEmpty().map { toDataCenter(it) }

    /**
     * responseTime widens from Int to Long. cityId and country are not carried into the
     * DataCenter.
     */
    private fun toDataCenter(inventoryDataCenter: InventoryDataCenter): DataCenter = DataCenter().apply {
        id = inventoryDataCenter.id
        name = inventoryDataCenter.name
        pingIpAddress = inventoryDataCenter.pingIpAddress
        responseTime = inventoryDataCenter.responseTime.toLong()
        isReachable = inventoryDataCenter.isReachable
    }

    fun getCountriesFromInventory(body: InventoryBody?): List<Country> = getCountriesFromInventoryCountries(body?.countries)

    /**
     * Inactive countries are dropped before conversion, so the result can be shorter than the
     * input.
     */
    fun getCountriesFromInventoryCountries(countries: List<InventoryCountry>?): List<Country> =
        countries.orEmpty().filter { it.active }.map { toCountry(it) }

    /**
     * Every protocol, city and data center step below reads the loaded inventory, so the result
     * depends on what localBody holds at call time.
     */
    private fun toCountry(inventoryCountry: InventoryCountry): Country {
        val country = CountryImpl()
        country.name = inventoryCountry.name
        country.isoCode = inventoryCountry.country
        country.latitude = inventoryCountry.latitude
        country.longitude = inventoryCountry.longitude
        country.rank = inventoryCountry.rank
        country.latency = inventoryCountry.latency
        country.isSmartDialingSupported = inventoryCountry.isSmartDialingSupported
        country.isVirtual = inventoryCountry.isVirtual
        country.isFreemium = inventoryCountry.isFreemium
        country.acknowledgementServer = inventoryCountry.acknowledgementServer
        country.supportedFeatures = inventoryCountry.features
        // Inactive protocol entries are removed once and then feed both the protocol list and the
        // DNS list, so the two stay consistent.
        val entries = inventoryCountry.protocols.filter { it.active }
        // Several hosts of one protocol produce several Protocol objects, and distinct removes
        // repeats according to Protocol's own equality.
        country.protocols = entries.map { protocolOf(it.protocol, it.portNumber) }.distinct()
        country.countryProtocolDns = entries.map { entry ->
            CountryProtocolDns().apply {
                // Each DNS entry points back at the country object being built.
                this.country = country
                protocol = protocolOf(entry.protocol, entry.portNumber)
                portNumber = entry.portNumber
                multiportEnabled = entry.isMultiPort == 1
                configurationVersion = entry.configurationVersion
                dns = dnsOf(entry)
            }
        }
        // A mapping already set on the InventoryCountry takes precedence. Otherwise data centers
        // are looked up by slug, and with no inventory loaded the result is null.
        val dataCenters = inventoryCountry.dataCentersMapping ?: getDataCentersByCountrySlug(inventoryCountry.country)
        // The country keeps both the inventory form and the converted DataCenter form of the same
        // data centers.
        country.datacenters = dataCenters
        country.dataCenters = dataCenters?.map { toDataCenter(it) }
        // Cities are matched by country slug, ignoring case, and only active ones are converted.
        // Each city then looks up its own data centers by id.
        country.cities = localBody?.cities.orEmpty()
            .filter { it.active && it.country.equals(inventoryCountry.country, ignoreCase = true) }
            .map { toCity(it) }
        return country
    }

    fun getCitiesFromInventory(body: InventoryBody?): List<City> = getCityFromInventoryCities(body?.cities)

    fun getCityFromInventoryCities(cities: List<InventoryCity>?): List<City> = cities.orEmpty().filter { it.active }.map { toCity(it) }

    private fun toCity(inventoryCity: InventoryCity): City {
        val city = City()
        city.id = inventoryCity.id
        city.name = inventoryCity.name
        city.country = inventoryCity.country
        city.latitude = inventoryCity.latitude
        city.longitude = inventoryCity.longitude
        city.isFreemium = inventoryCity.isFreemium
        city.supportedFeatures = inventoryCity.features
        val entries = inventoryCity.protocols.filter { it.active }
        city.protocols = entries.map { protocolOf(it.protocol, it.portNumber) }.distinct()
        city.cityProtocolDns = entries.map { entry ->
            CityProtocolDns().apply {
                this.city = city
                protocol = protocolOf(entry.protocol, entry.portNumber)
                portNumber = entry.portNumber
                multiportEnabled = entry.isMultiPort == 1
                configurationVersion = entry.configurationVersion
                dns = dnsOf(entry)
            }
        }
        // Data centers are found by city id; the result is null when no inventory is loaded.
        city.dataCenters = getDataCentersByCityId(inventoryCity.id)?.map { toDataCenter(it) }
        return city
    }

    /**
     * Inactive channels are skipped, and channels get no data centers in this conversion.
     */
    fun getChannelsFromInventory(body: InventoryBody?): List<Channel> = body?.channels.orEmpty().filter { it.active }.map { toChannel(it) }

    private fun toChannel(inventoryChannel: InventoryChannel): Channel {
        val channel = Channel()
        channel.id = inventoryChannel.id
        channel.name = inventoryChannel.name
        channel.slug = inventoryChannel.slug
        // The slug also serves as the channel code.
        channel.code = inventoryChannel.slug
        channel.country = inventoryChannel.country
        channel.url = inventoryChannel.url
        channel.iconUrl = inventoryChannel.iconUrl
        channel.order = inventoryChannel.order
        channel.isFreemium = inventoryChannel.isFreemium
        val entries = inventoryChannel.protocols.filter { it.active }
        channel.protocols = entries.map { protocolOf(it.protocol, it.portNumber) }.distinct()
        channel.channelProtocolDns = entries.map { entry ->
            ChannelProtocolDns().apply {
                this.channel = channel
                protocol = protocolOf(entry.protocol, entry.portNumber)
                portNumber = entry.portNumber
                multiportEnabled = entry.isMultiPort == 1
                configurationVersion = entry.configurationVersion
                dns = dnsOf(entry)
            }
        }
        return channel
    }

    /** The countries ordered by ping time, fastest first; countries not pinged come last. */
    fun getSortedCountriesList(countries: List<InventoryCountry>?): List<Country> =
        countries.orEmpty()
            .sortedWith(compareBy<InventoryCountry> { if (it.latency > 0) 0 else 1 }.thenBy { it.latency })
            .let { getCountriesFromInventoryCountries(it) }

    // Defaults

    fun getDefaultCountryFromPolicy(): String? = (policyJson ?: localBody?.defaultPolicy)?.country?.firstOrNull()?.isoCode

    /** The policy's default country when the inventory has it, else the inventory's first country. */
    fun getDefaultCountry(): Country? {
        // Only active countries are candidates, so a policy naming an inactive country falls back
        // to the first active one.
        val countries = localBody?.countries.orEmpty().filter { it.active }
        // The policy held in memory wins over the inventory's default_policy, and only its first
        // listed country is used.
        val policyCountry = getDefaultCountryFromPolicy()
        // With policy us and active countries gb and US, US is chosen. With no policy, no country
        // matches, so the first active country is taken.
        val chosen = countries.firstOrNull { it.country.equals(policyCountry, ignoreCase = true) } ?: countries.firstOrNull()
        return chosen?.let { toCountry(it) }
    }

    /**
     * Returns null unless both username and password are non-empty.
     */
    fun getDefaultAccount(): VPNCredentials? {
        val account = localBody?.defaultAccount ?: return null
        if (account.username.isNullOrEmpty() || account.password.isNullOrEmpty()) return null
        return VPNCredentials(account.username, account.password)
    }

    // Configurations

    private fun versionFor(entries: List<InventoryProtocolDns>, host: String?, protocol: Protocol?): String? =
        entries.firstOrNull { it.dns.equals(host, ignoreCase = true) && it.protocol.equals(protocol?.protocol, ignoreCase = true) }
            ?.configurationVersion

    /**
     * Scans countries in order, comparing host and protocol slug ignoring case. Within one country
     * only the first matching entry counts, so a null version there moves the search on to the
     * next country.
     */
    fun getConfigurationVersionFromCountryDNS(countries: List<InventoryCountry>?, host: String?, protocol: Protocol?): String? =
        countries.orEmpty().firstNotNullOfOrNull { versionFor(it.protocols, host, protocol) }

    fun getConfigurationVersionFromCityDNS(cities: List<InventoryCity>?, host: String?, protocol: Protocol?): String? =
        cities.orEmpty().firstNotNullOfOrNull { versionFor(it.protocols, host, protocol) }

    fun getConfigurationVersionFromChannelDNS(channels: List<InventoryChannel>?, host: String?, protocol: Protocol?): String? =
        channels.orEmpty().firstNotNullOfOrNull { versionFor(it.protocols, host, protocol) }

    /**
     * Only the first matching server is checked, so a null version on it ends the search with
     * null.
     */
    fun getConfigurationVersionFromSmartConnect(servers: List<InventorySmartConnect>?, host: String?, protocol: Protocol?): String? =
        servers.orEmpty().firstOrNull { it.dns.equals(host, ignoreCase = true) && it.protocol.equals(protocol?.protocol, ignoreCase = true) }
            ?.configurationVersion

    /**
     * With configurations null, the loaded inventory's list is used. The version must be exactly
     * equal, including case, and a null version matches an entry whose version is also null. The
     * protocol slug is compared ignoring case.
     */
    fun getOvpnConfigurationFromLocal(configurations: List<InventoryOvpnConfiguration>?, version: String?, protocol: Protocol?): String? =
        (configurations ?: localBody?.ovpnConfiguration).orEmpty()
            .firstOrNull { it.configurationVersion == version }
            ?.protocol.orEmpty()
            .firstOrNull { it.protocol.equals(protocol?.protocol, ignoreCase = true) }
            ?.configuration

    fun isIkevDNSExistInLocalData(host: String?, protocol: Protocol?): Boolean {
        // Gives false at once for an empty host or any protocol other than IKEV.
        if (host.isNullOrEmpty() || !"IKEV".equals(protocol?.protocol, ignoreCase = true)) return false
        val body = localBody ?: return false
        // Searches every protocol entry of countries, cities and channels, whether active or not.
        val entries = body.countries.orEmpty().flatMap { it.protocols } + body.cities.orEmpty().flatMap { it.protocols } +
            body.channels.orEmpty().flatMap { it.protocols }
        return entries.any { it.dns.equals(host, ignoreCase = true) && it.protocol.equals("IKEV", ignoreCase = true) }
    }

    private fun smartConnectServers(protocol: Protocol?, tags: List<SmartConnectTag>?): List<InventorySmartConnect> =
        localBody?.smartConnect.orEmpty().filter { server ->
            server.protocol.equals(protocol?.protocol, ignoreCase = true) &&
                tags.orEmpty().all { tag -> server.tags.orEmpty().any { it.equals(tag.tag, ignoreCase = true) } }
        }

    /**
     * A server passes when its protocol matches and it carries every requested tag, ignoring case.
     * Extra tags on the server do not matter, and with no tags every server of the protocol
     * passes.
     */
    fun isSmartConnectServerExist(protocol: Protocol?, tags: List<SmartConnectTag>?): Boolean = smartConnectServers(protocol, tags).isNotEmpty()

    /** Sets the secondary and tertiary protocols from the primary protocol's switch list. */
    fun buildProtocolSwitch(properties: VPNProperties?) {
        // Nothing is set when properties or their primary protocol is null.
        val primary = properties?.protocol ?: return
        // The switch list comes from the primary protocol's inventory entry, with null slugs and
        // the primary itself removed.
        val switches = localBody?.protocols.orEmpty()
            .firstOrNull { it.protocol.equals(primary.protocol, ignoreCase = true) }
            ?.protocolSwitch.orEmpty()
            .mapNotNull { it.protocol }
            .filter { !it.equals(primary.protocol, ignoreCase = true) }
        // A secondary already set in properties wins. Otherwise the first remaining switch is
        // used: primary A with switches A, B, C gives secondary B and tertiary C. Port 0 applies
        // only when the slug is missing from the inventory.
        atomManager.setLocalSecondaryProtocol(properties.secondaryProtocol ?: switches.getOrNull(0)?.let { protocolOf(it, 0) })
        // With fewer than two switches and no tertiary set in properties, null is passed.
        atomManager.setLocalTertiaryProtocol(properties.tertiaryProtocol ?: switches.getOrNull(1)?.let { protocolOf(it, 0) })
    }

    // Server queues

    private fun serverFor(entry: InventoryProtocolDns, country: String?): Server = Server().apply {
        host = entry.dns
        protocol = entry.protocol
        this.country = country
        // The port is stored as text, and multiPort keeps the raw integer flag.
        portnumber = entry.portNumber.toString()
        multiPort = entry.isMultiPort
        configurationVersion = entry.configurationVersion
        // The template is looked up by this entry's version in the loaded inventory's templates,
        // and stays null when none matches.
        val config = getOvpnConfigurationFromLocal(null, entry.configurationVersion, protocolOf(entry.protocol, entry.portNumber))
        // For WireGuard, compared ignoring case, the template goes into wireguardConfiguration.
        // Every other protocol fills configuration, and the other field is left unset.
        if ("WireGuard".equals(entry.protocol, ignoreCase = true)) wireguardConfiguration = config else configuration = config
        // Marks servers built from a location entry, as opposed to SmartConnect below.
        speedTestMethod = "Local"
    }

    /**
     * Orders the queue by protocol first, then by entry order: all primary hosts, then secondary,
     * then tertiary. A null queue or protocol is skipped. The same host is queued twice if two
     * protocols share a slug.
     */
    private fun enqueue(entries: List<InventoryProtocolDns>, country: String?, protocols: List<Protocol?>, queue: Queue<Server>?) {
        if (queue == null) return
        protocols.filterNotNull().forEach { protocol ->
            entries.filter { it.active && it.protocol.equals(protocol.protocol, ignoreCase = true) }
                .forEach { queue.add(serverFor(it, country)) }
        }
    }

    fun populateServersFromLocalCountry(properties: VPNProperties?, secondary: Protocol?, tertiary: Protocol?, queue: Queue<Server>?) {
        // Requires a selected country slug. A slug missing from the inventory queues nothing.
        val slug = properties?.country?.country ?: return
        val country = localBody?.countries.orEmpty().firstOrNull { it.country.equals(slug, ignoreCase = true) } ?: return
        // Servers get the inventory country's slug, which matches the one in properties only when
        // case is ignored.
        enqueue(country.protocols, country.country, listOf(properties.protocol, secondary, tertiary), queue)
    }

    fun populateServersFromLocalCity(properties: VPNProperties?, secondary: Protocol?, tertiary: Protocol?, queue: Queue<Server>?) {
        // Requires a selected city, which is matched by id.
        val cityId = properties?.city?.id ?: return
        val city = localBody?.cities.orEmpty().firstOrNull { it.id == cityId } ?: return
        // Servers carry the city's country slug.
        enqueue(city.protocols, city.country, listOf(properties.protocol, secondary, tertiary), queue)
    }

    fun populateServersFromLocalChannel(properties: VPNProperties?, secondary: Protocol?, tertiary: Protocol?, queue: Queue<Server>?) {
        val channelId = properties?.channel?.id ?: return
        val channel = localBody?.channels.orEmpty().firstOrNull { it.id == channelId } ?: return
        // Servers carry the channel's country.
        enqueue(channel.protocols, channel.country, listOf(properties.protocol, secondary, tertiary), queue)
    }

    fun populateServersFromLocalSmartConnect(tags: List<SmartConnectTag>?, primary: Protocol?, secondary: Protocol?, tertiary: Protocol?, queue: Queue<Server>?) {
        // Unlike the location queues, these servers are not filtered by active and get no country
        // or port.
        if (queue == null) return
        listOf(primary, secondary, tertiary).filterNotNull().forEach { protocol ->
            smartConnectServers(protocol, tags).forEach { server ->
                queue.add(Server().apply {
                    host = server.dns
                    this.protocol = server.protocol
                    multiPort = server.isMultiPort
                    configurationVersion = server.configurationVersion
                    // The template is found through the iterated protocol, which matches the
                    // server's protocol when case is ignored.
                    val config = getOvpnConfigurationFromLocal(null, server.configurationVersion, protocol)
                    if ("WireGuard".equals(server.protocol, ignoreCase = true)) wireguardConfiguration = config else configuration = config
                    speedTestMethod = "SmartConnect"
                })
            }
        }
    }
}
