/*
 * No name annotations, so the file's top-level keys must be exactly header and body.
 */
package com.lorrovia.sdk.android

import com.lorrovia.sdk.android.data.model.Header

/** The SDK's local inventory file (localdata.json): a reply header and the whole inventory. */
class InventoryResponse {
    var header: Header? = null
    var body: InventoryBody? = null
}
