/*
 * The Application implements this to decide, per request, whether to proxy it and which auth
 * parameters to add.
 */
package com.telriro.proxysdk

interface ProxySetupProvider {
    fun isProxyEnabled(apiRequest: ProxyApiRequest): Boolean

    fun provideHeaderAuthParam(apiRequest: ProxyApiRequest): List<Pair<String, String>>?

    fun provideQueryAuthParam(apiRequest: ProxyApiRequest): List<Pair<String, String>>?
}
