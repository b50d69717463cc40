/*
 * One ping record; latency and datacenter id default to 0, IP to empty.
 */
package com.lorrovia.sdk.android.common

data class AutomationLogsPingData(
    val latency: Int = 0,
    val ip: String? = "",
    val datacenterId: Int? = 0
)
