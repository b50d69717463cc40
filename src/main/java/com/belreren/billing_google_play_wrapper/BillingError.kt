/*
 * Names the stage of the billing flow where a failure arose, so error observers can tell one
 * failure from another.
 */
package com.belreren.billing_google_play_wrapper

/**
 * What went wrong, sent with the object concerned (a Purchase, a BillingResult or a Throwable).
 */
enum class BillingError {
    SETUP,
    UPDATE_PRODUCT,
    GET_NON_CONSUMED_PURCHASES,
    ACKNOWLEDGE_NON_CONSUMABLE_PURCHASES,
    CONSUME_PURCHASE,
    PURCHASE,
    USER_CANCEL,
    CHECK_PURCHASE,
    LOAD_OFFERS,
}
