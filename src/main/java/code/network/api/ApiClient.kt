/*
 * Implemented by RestClient, whose reInit rebuilds everything from getBaseUrl().
 */
package code.network.api

/**
 * What the app holds of its REST client: the Api, and a way to build it again (after the network
 * changed, e.g. a VPN connected).
 */
interface ApiClient {

    val api: Api

    fun reInit()
}
