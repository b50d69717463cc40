/*
 * A feature with name and type strings, active by default.
 */
package com.lorrovia.core.models

class Feature {
    var name: String? = null
    var type: String? = null
    var active: Boolean = true
}
