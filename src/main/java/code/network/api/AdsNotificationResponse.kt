/*
 * Extends NotificationResponse with an ad link, button text, an app flag and a rule string. It can
 * be passed through a Parcel and printed as JSON-like text. getListRules turns the rule string
 * into AppRuleItem entries, but only when the app flag is set.
 */
package code.network.api

import android.os.Parcel
import android.os.Parcelable
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName

class AdsNotificationResponse : NotificationResponse, Parcelable {

    @SerializedName("url")
    var url: String = ""

    @SerializedName("button")
    var button: String = ""

    @SerializedName("rule")
    var rule: String = ""

    @SerializedName("is_app")
    var isApp: Int = 0

    constructor()

    /**
     * The fields must be read in the same order writeToParcel writes them: isApp, url, button,
     * rule. A null string becomes empty.
     */
    constructor(parcel: Parcel) {
        isApp = parcel.readInt()
        url = parcel.readString() ?: ""
        button = parcel.readString() ?: ""
        rule = parcel.readString() ?: ""
    }

    fun isAppEnabled(): Boolean {
        // Only the exact value 1 enables the app rules; any other number counts as disabled.
        return isApp == 1
    }

    override fun toString(): String {
        return toString(false)
    }

    /**
     * For example, isApp 1 and url "u" start the text as {"isApp": "1","url": "u". Every value is
     * quoted, numbers included. title and message come from NotificationResponse. doReformat true
     * only adds line breaks between the entries.
     */
    fun toString(doReformat: Boolean): String {
        val nL = if (doReformat) "\n" else ""
        var jsonRequestBody = "{" + nL
        try {
            jsonRequestBody += "\"isApp\": \"" + isApp + "\""
            jsonRequestBody += "," + nL + "\"url\": \"" + url + "\""
            jsonRequestBody += "," + nL + "\"button\": \"" + button + "\""
            jsonRequestBody += "," + nL + "\"rule\": \"" + rule + "\""
            jsonRequestBody += "," + nL + "\"title\": \"" + title + "\""
            jsonRequestBody += "," + nL + "\"message\": \"" + message + "\""
            jsonRequestBody += nL + "}"
        } catch (e: Exception) {
            // return what was built so far
        }

        return jsonRequestBody
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isApp)
        dest.writeString(url)
        dest.writeString(button)
        dest.writeString(rule)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Expects entries of the form name:condition separated by "|". For rule "a:1|b:|c", splitting
     * on "|" gives "a:1", "b:" and "c". For "b:", dropLastWhile removes the trailing empty part
     * and leaves one part, so "b:" is skipped, as is "c". Only "a" is added, with condition
     * Tools.parseInt("1", MUST_BE_NOT_INSTALLED_CONDITION).
     */
    fun getListRules(): ArrayList<AppRuleItem> {
        val rules = ArrayList<AppRuleItem>()
        try {
            // When the app flag is off, the rule string is ignored and an empty list is returned.
            // Errors are logged and also leave whatever rules were collected so far.
            if (isAppEnabled()) {
                if (rule.isEmpty()) { // it's correct!
                    return rules
                }

                val packsRules = rule.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                packsRules.forEach {
                    val ruleParts = it.split(":".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                    if (ruleParts.size > 1 && ruleParts[0].isNotEmpty() && ruleParts[1].isNotEmpty()) {
                        rules.add(AppRuleItem(ruleParts[0],
                                Tools.parseInt(ruleParts[1], AppRuleItem.MUST_BE_NOT_INSTALLED_CONDITION)))
                    }
                }
            }
        } catch (e: Throwable) {
            Tools.logCrash2(TAG, "ERROR!!! getListRules()", e)
        }

        return rules
    }

    /**
     * TAG is an instance property, so each object carries its own copy of the class name.
     */
    val TAG: String = AdsNotificationResponse::class.java.simpleName

    /**
     * The companion is named CREATOR so that it serves as the Parcelable.Creator that rebuilds
     * objects through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<AdsNotificationResponse> {
        override fun createFromParcel(parcel: Parcel): AdsNotificationResponse {
            return AdsNotificationResponse(parcel)
        }

        override fun newArray(size: Int): Array<AdsNotificationResponse?> {
            return arrayOfNulls(size)
        }
    }
}
