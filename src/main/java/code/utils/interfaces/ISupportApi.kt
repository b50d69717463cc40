/*
 * Declares the Api instance an implementer uses for its REST calls.
 */
package code.utils.interfaces

import code.network.api.Api

/** A presenter or dialog that talks to the app's REST backend. */
interface ISupportApi {
    val api: Api
}
