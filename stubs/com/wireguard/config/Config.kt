// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): a wg-quick
// configuration, read from text and written back, with its [Interface] and [Peer] sections.
package com.wireguard.config

import java.io.InputStream

class Config private constructor(
    val interfaceSection: Map<String, String>,
    val peers: List<Peer>,
) {
    class Peer(val attributes: Map<String, String>) {
        val publicKey: String get() = attributes["PublicKey"] ?: ""
        val endpoint: String? get() = attributes["Endpoint"]
    }

    /** The configuration in wg-quick form, one section after another. */
    fun toWgQuickString(): String {
        val sb = StringBuilder("[Interface]\n")
        interfaceSection.forEach { (k, v) -> sb.append(k).append(" = ").append(v).append('\n') }
        peers.forEach { peer ->
            sb.append("\n[Peer]\n")
            peer.attributes.forEach { (k, v) -> sb.append(k).append(" = ").append(v).append('\n') }
        }
        return sb.toString()
    }

    override fun toString(): String = toWgQuickString()

    companion object {
        /** Reads wg-quick text; it needs an [Interface] with a PrivateKey and peers with a PublicKey. */
        @JvmStatic
        @Throws(BadConfigException::class)
        fun parse(stream: InputStream): Config {
            val iface = LinkedHashMap<String, String>()
            val peers = ArrayList<Peer>()
            var current: MutableMap<String, String>? = null
            stream.bufferedReader().readLines().forEach { raw ->
                val line = raw.substringBefore('#').trim()
                when {
                    line.isEmpty() -> Unit
                    line.equals("[Interface]", ignoreCase = true) -> current = iface
                    line.equals("[Peer]", ignoreCase = true) -> current = LinkedHashMap<String, String>().also { peers.add(Peer(it)) }
                    else -> {
                        val section = current ?: throw BadConfigException("Attribute outside a section: $line")
                        val key = line.substringBefore('=', "").trim()
                        if (key.isEmpty()) throw BadConfigException("Not an attribute: $line")
                        section[key] = line.substringAfter('=').trim()
                    }
                }
            }
            // Here any non-empty text passes as a key and any attribute name is kept, whereas the
            // real parser decodes each key and rejects attributes it does not know.
            if (iface["PrivateKey"].isNullOrEmpty()) throw BadConfigException("[Interface] has no PrivateKey")
            if (peers.any { it.publicKey.isEmpty() }) throw BadConfigException("[Peer] has no PublicKey")
            return Config(iface, peers)
        }
    }
}
