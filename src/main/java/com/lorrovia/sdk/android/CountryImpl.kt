/*
 * Extends Country with the inventory's data centers, which stay null until assigned.
 */
package com.lorrovia.sdk.android

import com.lorrovia.core.models.Country

/** A country as the SDK builds it from the inventory, with the inventory's data centers. */
class CountryImpl : Country() {
    var datacenters: List<InventoryDataCenter>? = null
}
