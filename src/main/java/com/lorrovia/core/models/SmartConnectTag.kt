/*
 * Wraps one tag string compared case-insensitively: SmartConnectTag("Ab") equals
 * SmartConnectTag("ab") and hashes the same.
 */
package com.lorrovia.core.models

/** A tag a smart-connect server carries, as the inventory names it. */
class SmartConnectTag(var tag: String = "") {
    override fun equals(other: Any?): Boolean = other is SmartConnectTag && tag.equals(other.tag, ignoreCase = true)

    override fun hashCode(): Int = tag.lowercase().hashCode()

    override fun toString(): String = tag
}
