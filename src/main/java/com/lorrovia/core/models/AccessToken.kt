/*
 * A plain mutable holder whose fields start null and whose expiry starts at 0; expireAt takes that
 * seconds value directly.
 */
package com.lorrovia.core.models

/**
 * Token pair the reseller auth endpoint returns; expiry is its lifetime in seconds.
 */
class AccessToken {
    var accessToken: String? = null
    var refreshToken: String? = null
    var resellerUid: String? = null
    var resellerId: String? = null
    var expiry: Long = 0
}
