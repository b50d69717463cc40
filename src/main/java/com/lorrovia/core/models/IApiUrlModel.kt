/*
 * A contract for a mutable primary and secondary base URL plus an access token.
 */
package com.lorrovia.core.models

interface IApiUrlModel {
    var baseUrl: String
    var secondaryBaseUrl: String
    var authAccessToken: String
}
