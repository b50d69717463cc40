package com.telriro.proxysdk

import android.app.Application

/**
 * Explicit bootstrap for usages that cannot rely on the generated entry point
 * created by the KSP processor.
 */
public object ProxyBootstrap {

    @JvmStatic
    public fun initialize(
        application: Application,
        proxyBaseUrl: String,
        proxyIssueUrl: String,
        cloudProjectNumber: Long,
        reviewerKeyProvider: () -> String,
    ): ProxyService {
        // Delegates to the shared singleton; once initialized, these arguments are ignored and the
        // existing instance is returned.
        return ProxyService.initializeInternal(
            applicationContext = application,
            proxyBaseUrl = proxyBaseUrl,
            proxyIssueUrl = proxyIssueUrl,
            cloudProjectNumber = cloudProjectNumber,
            reviewerKeyProvider = reviewerKeyProvider,
        )
    }
}
