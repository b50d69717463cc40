/*
 * A mutable key-value pair of strings, both null until set.
 */
package com.lorrovia.core.models

class CustomAttribute {
    var key: String? = null
    var value: String? = null
}
