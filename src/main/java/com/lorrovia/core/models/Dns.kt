/*
 * A DNS entry: a numeric id plus name, hostname and type strings.
 */
package com.lorrovia.core.models

class Dns {
    var id: Int = 0
    var name: String? = null
    var hostname: String? = null
    var type: String? = null
}
