/*
 * Host name and IP start empty, the port starts at 0 and the protocol starts null until set.
 */
package com.lorrovia.core.models

/** A dedicated host the app names for a MANUAL_WITH_DEDICATED_DNS connection. */
class DedicatedDNS {
    var dedicatedHostName: String = ""
    var dedicatedHostIP: String = ""
    var protocol: Protocol? = null
    var portNumber: Int = 0
}
