/*
 * Host name starts empty; protocol, configuration and server type start null until set.
 */
package com.lorrovia.core.models

/** A dedicated VPS the app names, with the engine configuration it is reached with. */
class DedicatedVPS {
    var dedicatedHostName: String = ""
    var protocol: Protocol? = null
    var configuration: String? = null
    var serverType: String? = null
}
