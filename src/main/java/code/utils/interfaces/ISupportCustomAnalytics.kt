/*
 * The default sendCustomAnalytics only logs the call and ignores the body and the async flag.
 */
package code.utils.interfaces

import code.network.api.LogBody
import code.utils.tools.Tools

interface ISupportCustomAnalytics: ISupportApi {
    fun sendCustomAnalytics(body: LogBody, needAsyncCall: Boolean) = Tools.logI("ISupportCustomAnalytics", "sendCustomAnalytics()")
}
