/*
 * Country and city are model objects, while the protocol is a plain string; checkForCountryOnly
 * starts false.
 */
package com.lorrovia.core.models

/** Narrows a recommended location; a null field places no restriction. */
class FilterLocation(
    var country: Country?,
    var city: City?,
    var protocol: String?,
) {
    var checkForCountryOnly: Boolean = false
}
