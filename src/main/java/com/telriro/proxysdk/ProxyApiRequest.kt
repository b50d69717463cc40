/*
 * Request data given to ProxySetupProvider callbacks: URL and multi-valued headers.
 */
package com.telriro.proxysdk

data class ProxyApiRequest (
    val url: String,
    val headers: Map<String, List<String>>,
)
