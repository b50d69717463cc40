/*
 * A place with country, city, IP, coordinates defaulting to zero, and a server.
 */
package com.lorrovia.core.models

class Location {
    var country: Country? = null
    var city: City? = null
    var ip: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var server: String? = null
}
