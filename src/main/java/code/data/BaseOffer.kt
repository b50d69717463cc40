/*
 * The store id stays fixed, while price and currency can be set after loading.
 */
package code.data

/** A store product offered to the user, with the price the store reports for it */
interface BaseOffer {
    val storeId: String
    var price: String
    var currency: String
}
