/*
 * Describes an action to run, identified by a Type plus a float value and an int payload, and
 * makes it Parcelable. inDeepClear and isFastClear tell the two memory-clearing types apart.
 * writeToParcel and CREATOR share one field order: type name, value, payload.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable

/** Action to perform, with an optional value and payload */
data class TrueAction (
        var type: Companion.Type,
        var value: Float = 0f,
        var payload: Int = 0
): Parcelable {

    /** In deep clean mode */
    fun inDeepClear() = type == Companion.Type.CLEAR_MEMORY_DEEP

    /** In fast clean mode */
    fun isFastClear() = type == Companion.Type.CLEAR_MEMORY

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeFloat(value)
        dest.writeInt(payload)
    }

    companion object {
        /**
         * Action
         *
         * @property code numeric code of the action
         */
        enum class Type(val code: Int) {
            /**
             * Codes skip 3, so code is not the ordinal. Parceling stores the name, and valueOf
             * throws for a name no constant has.
             */
            CLEAR_MEMORY(0),
            CLEAR_MEMORY_DEEP(1),
            ACCELERATION(2),
            SET_WALLPAPER(4),
            VPN(5),
            BATTERY_OPTIMIZATION(6),
            COOLING(7),
            BLOCK_NOTIFICATIONS(8),
            FILE_MANAGER(9),
            APPS_USAGE(10)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<TrueAction> = object : Parcelable.Creator<TrueAction> {
            override fun createFromParcel(parcel: Parcel): TrueAction {
                // Arguments are read left to right, matching writeToParcel. The !! relies on
                // writeToParcel always writing the type name.
                val action = TrueAction(
                        Type.valueOf(parcel.readString()!!),
                        parcel.readFloat(),
                        parcel.readInt())
                return action
            }

            override fun newArray(size: Int): Array<TrueAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
