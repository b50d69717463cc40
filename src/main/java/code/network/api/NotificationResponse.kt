/*
 * Mutable Gson model for a push notification, declared open so other types can extend it; toStr
 * renders its fields as JSON-like text.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * A push notification's content. It is shown at a random moment within timeShowing minutes, or
 * between timeStartShowing and timeStopShowing ("HH:mm") when both are set.
 */
open class NotificationResponse {

    @SerializedName("title")
    var title: String = ""

    @SerializedName("message")
    var message: String = ""

    @SerializedName("time_start_showing")
    var timeStartShowing: String = ""

    @SerializedName("time_stop_showing")
    var timeStopShowing: String = ""

    @SerializedName("time_showing")
    var timeShowing: Int = 0

    /**
     * Values are inserted as they are, and timeShowing is quoted, e.g. {"title":
     * "Hi",...,"timeShowing": "5"}.
     */
    fun toStr(doReformat: Boolean): String {
        // doReformat only adds a line break after each field; there is no indentation.
        val nL = if (doReformat) "\n" else ""
        return "{" + nL +
                "\"title\": \"" + title + "\"," + nL +
                "\"message\": \"" + message + "\"," + nL +
                "\"timeStartShowing\": \"" + timeStartShowing + "\"," + nL +
                "\"timeStopShowing\": \"" + timeStopShowing + "\"," + nL +
                "\"timeShowing\": \"" + timeShowing + "\"" + nL +
                "}"
    }

    /**
     * Uses the single-line form.
     */
    override fun toString(): String {
        return toStr(false)
    }
}
