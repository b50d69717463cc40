/*
 * Supplies the primary and secondary base addresses plus relative endpoint paths. The inventory
 * path sits outside the IApiUrlModel contract.
 */
package com.lorrovia.core.models

class CoreIApiUrlModel : IApiUrlModel {
    override var baseUrl: String = "https://primary.example/"
    override var secondaryBaseUrl: String = "https://secondary.example/"
    var urlInventory: String = "bpc/v3/reseller/inventory/"
    override var authAccessToken: String = "auth/v1/accessToken"
}
