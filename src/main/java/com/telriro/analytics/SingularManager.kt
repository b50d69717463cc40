/*
 * Receives each paid ad impression and logs its parameters with the install id from AppInstanceId,
 * under the SingularManager tag. Analytics calls it only when it was given an instance.
 */
package com.telriro.analytics

import android.app.Application
import com.telriro.ads.PaidImpressionData
import com.telriro.premiumhelper.util.AppInstanceId
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Ad revenue for Singular attribution (only when PH_SINGULAR_ENABLED): each paid impression is
 * reported with this install's id.
 */
class SingularManager(
    private val application: Application,
    private val scope: CoroutineScope,
    private val appInstanceId: AppInstanceId,
) {
    fun onPaidImpression(data: PaidImpressionData) {
        Timber.tag("SingularManager").d("adRevenue user=${appInstanceId.get()} ${data.toParams()}")
    }
}
