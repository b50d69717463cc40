/*
 * Builds the SDK's object graph from the application context and configuration. It wires Play
 * Integrity, an API client for the issue URL, token and proxy-decision use cases, and the two
 * transport adapters that consume them. The integrity manager, its init use case and the
 * setup-provider cast are created at construction, and the other dependencies stay lazy until a
 * provide method first needs them. The interceptor and the AI client plugin share the same use
 * cases, logger and app version.
 */
package com.telriro.proxysdk

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import com.telriro.proxysdk.data.Util
import com.telriro.proxysdk.data.api.GenericApiServiceProvider
import com.telriro.proxysdk.data.api.ProxyApiServiceProvider
import com.telriro.proxysdk.data.api.ProxySdkClientPlugin
import com.telriro.proxysdk.data.api.ProxySdkInterceptor
import com.telriro.proxysdk.domain.logger.FirebaseErrorLogger
import com.telriro.proxysdk.domain.security.SecurityUtilImpl
import com.telriro.proxysdk.domain.usecase.AttachLegacyTokenUseCase
import com.telriro.proxysdk.domain.usecase.CheckProxyEnabledUseCase
import com.telriro.proxysdk.domain.usecase.InitStandardIntegrityManagerUseCase
import com.telriro.proxysdk.domain.usecase.ProvideIntegrityTokenUseCase
import com.telriro.proxysdk.domain.usecase.RequestApiTokenUseCase
import com.telriro.proxysdk.module.AiModule
import com.telriro.proxysdk.module.GenericApiModule

internal class ProxyServiceImpl(
    applicationContext: Application,
    private val proxyUrl: String,
    private val proxyIssueUrl: String,
    private val cloudId: Long,
    private val proxyPassProvider: () -> String,
) : ProxyService {
    /**
     * Preferences DataStore for the file named library_data, reached through the application
     * context and handed only to RequestApiTokenUseCase.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "library_data")

    /**
     * Created eagerly, and the init use case binds it to cloudId.
     */
    private val standardIntegrityManager: StandardIntegrityManager =
        IntegrityManagerFactory.createStandard(applicationContext)
    private val initIntegrityManagerUseCase =
        InitStandardIntegrityManagerUseCase(standardIntegrityManager, cloudId)

    // API
    private val proxyApiService by lazy { ProxyApiServiceProvider.createProxyApiService(proxyIssueUrl) }

    // Error logger
    private val errorLogger: FirebaseErrorLogger by lazy { FirebaseErrorLogger() }

    // Usecases
    private val provideIntegrityTokenUseCase by lazy {
        ProvideIntegrityTokenUseCase(initIntegrityManagerUseCase, errorLogger)
    }
    private val requestApiTokenUseCase by lazy {
        // Token requests go to proxyIssueUrl and use the reviewer key supplier given at
        // initialization.
        RequestApiTokenUseCase(
            proxyIssueUrl = proxyIssueUrl,
            provideIntegrityTokenUseCase = provideIntegrityTokenUseCase,
            apiService = proxyApiService,
            dataStore = applicationContext.dataStore,
            securityUtil = SecurityUtilImpl(),
            errorLogger = errorLogger,
            reviewerKeyProvider = proxyPassProvider
        )
    }
    /**
     * Null when the Application does not implement ProxySetupProvider, and both use cases below
     * receive that null as is.
     */
    private val proxySetupProvider: ProxySetupProvider? = applicationContext as? ProxySetupProvider
    private val checkProxyEnabledUseCase by lazy {
        CheckProxyEnabledUseCase(proxySetupProvider)
    }

    private val attachLegacyTokenUseCase by lazy {
        AttachLegacyTokenUseCase(proxySetupProvider)
    }

    /**
     * Read once and shared by the interceptor and the AI client plugin.
     */
    private val appVersion by lazy { Util.getAppVersionName(applicationContext) }

    // Modules
    private val proxySdkInterceptor by lazy {
        // Unlike the AI client plugin below, the interceptor also receives proxyPassProvider
        // directly.
        ProxySdkInterceptor(
            packageName = applicationContext.packageName,
            appVersion = appVersion,
            proxyUrl = proxyUrl,
            requestApiTokenUseCase = requestApiTokenUseCase,
            checkProxyEnabledUseCase = checkProxyEnabledUseCase,
            attachLegacyTokenUseCase = attachLegacyTokenUseCase,
            errorLogger = errorLogger,
            proxyPassProvider = proxyPassProvider,
        )
    }

    private val genericApiService by lazy {
        // The generic service is built on the same interceptor instance that
        // provideProxyInterceptor returns.
        GenericApiServiceProvider(proxySdkInterceptor).createGenericApiService()
    }

    private val aiModule by lazy {
        val clientPlugin = ProxySdkClientPlugin(
            packageName = applicationContext.packageName,
            appVersion = appVersion,
            proxyUrl = proxyUrl,
            requestApiTokenUseCase = requestApiTokenUseCase,
            checkProxyEnabledUseCase = checkProxyEnabledUseCase,
            attachLegacyTokenUseCase = attachLegacyTokenUseCase,
            errorLogger = errorLogger
        )

        // The first provideAiModule call creates this plugin and module, and later calls return
        // the same AiModule.
        AiModule(clientPlugin)
    }

    /**
     * The return type narrows the interface's Interceptor to the concrete ProxySdkInterceptor.
     */
    override fun provideProxyInterceptor(): ProxySdkInterceptor {
        return proxySdkInterceptor
    }

    override fun provideAiModule(): AiModule {
        return aiModule
    }

    override fun provideGenericModule(): GenericApiModule {
        // Each call gives a new wrapper around the one lazily created generic service.
        return GenericApiModule(genericApiService)
    }
}
