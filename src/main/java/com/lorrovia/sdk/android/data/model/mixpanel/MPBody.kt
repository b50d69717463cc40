/*
 * JSON body holding a list of event strings under "mixpanel_event"; only code inside this class
 * can reassign the list.
 */
package com.lorrovia.sdk.android.data.model.mixpanel

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.squareup.moshi.Json

@Keep
class MPBody {

    @SerializedName("mixpanel_event")
    @Json(name = "mixpanel_event")
    var mpEvent: List<String>? = null
        private set

}
