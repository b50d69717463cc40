/*
 * Links a country and protocol with a port, multiport flag, configuration version and DNS; active
 * defaults to true.
 */
package com.lorrovia.core.models

class CountryProtocolDns {
    var country: Country? = null
    var protocol: Protocol? = null
    var portNumber: Int? = null
    var multiportEnabled: Boolean? = null
    var configurationVersion: String? = null
    var dns: Dns? = null
    var active = true
}
