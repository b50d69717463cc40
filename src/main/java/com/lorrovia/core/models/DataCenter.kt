/*
 * A data center with a ping address; reachability starts false and response time starts at 0.
 */
package com.lorrovia.core.models

class DataCenter {
    var id: Int? = 0
    var name: String? = null
    var pingIpAddress: String? = null
    var responseTime: Long = 0
    var isReachable: Boolean = false
    var active: Boolean = true
}
