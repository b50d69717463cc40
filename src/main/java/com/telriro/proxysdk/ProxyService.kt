/*
 * Makes the SDK a process-wide singleton. initializeInternal validates the configuration once and
 * stores a ProxyServiceImpl, and instance hands that object back or throws if nothing has been
 * stored yet. Callers then get an OkHttp interceptor, an AiModule or a GenericApiModule from that
 * single object. Later initializeInternal calls return the stored instance and ignore their
 * arguments without validating them.
 */
package com.telriro.proxysdk

import android.app.Application
import android.util.Log
import com.telriro.proxysdk.data.Util
import com.telriro.proxysdk.module.AiModule
import com.telriro.proxysdk.module.GenericApiModule
import okhttp3.Interceptor

interface ProxyService {

    companion object {
        /**
         * Set by initializeInternal and never cleared in this file.
         */
        private var proxyService: ProxyService? = null

        /**
         * Retrieves the [ProxyService].
         *
         * @check [ProxyService] is initialized.
         *
         * @return [ProxyService] instance
         */
        val instance: ProxyService
            get() = proxyService
                ?: error(
                    "Proxy SDK is not initialized. Annotate your Application with @InitializeProxySdk, " +
                        "add the KSP or KAPT processor dependency, and call initializeProxySdk() after " +
                        "PremiumHelper.initialize()."
                )

        /**
         * Validation runs only while nothing is stored. A blank URL or a zero project number
         * throws IllegalArgumentException before the assignment, which leaves proxyService null so
         * a later call can try again. The issue URL is passed through Util.addTrailingSlash before
         * it is stored, while the base URL is stored as given.
         */
        internal fun initializeInternal(
            applicationContext: Application,
            proxyBaseUrl: String,
            proxyIssueUrl: String,
            cloudProjectNumber: Long,
            reviewerKeyProvider: () -> String,
        ): ProxyService {
            if (this.proxyService == null) {
                Log.d(
                    "ProxySDK",
                    "initializeInternal: validating proxyBaseUrl='$proxyBaseUrl', " +
                        "proxyIssueUrl='$proxyIssueUrl', cloudProjectNumber=$cloudProjectNumber"
                )

                require(proxyBaseUrl.isNotBlank()) {
                    "proxyBaseUrl must not be blank."
                }

                require(proxyIssueUrl.isNotBlank()) {
                    "proxyIssueUrl must not be blank."
                }

                val normalizedProxyIssueUrl = Util.addTrailingSlash(proxyIssueUrl)

                require(cloudProjectNumber != 0L) {
                    "cloudProjectNumber must not be zero."
                }

                Log.d("ProxySDK", "initializeInternal: configuration valid, creating ProxyServiceImpl")

                this.proxyService =
                    ProxyServiceImpl(
                        applicationContext,
                        proxyBaseUrl,
                        normalizedProxyIssueUrl,
                        cloudProjectNumber,
                        reviewerKeyProvider,
                    )
            } else {
                Log.d("ProxySDK", "initializeInternal: reusing existing instance")
            }
            // Not null here, because both branches end with an instance assigned.
            return proxyService!!
        }
    }

    /**
     * Provides the proxy [Interceptor].
     *
     * @return [Interceptor] instance
     */
    fun provideProxyInterceptor(): Interceptor

    /**
     * Provides the [AiModule].
     *
     * @return [AiModule] instance
     */
    fun provideAiModule(): AiModule

    /**
     * Provides the [GenericApiModule].
     *
     * @return [GenericApiModule] instance
     */
    fun provideGenericModule(): GenericApiModule
}
