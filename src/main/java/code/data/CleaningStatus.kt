/*
 * Parcelable progress record for a cleaning task: its work type, state, status text, byte counts,
 * load percentage and optional payload. Callers change the mutable fields as work goes on and read
 * the derived percent and state flags. Instances pass between components through writeToParcel and
 * the Creator, which must keep the same field order.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable

data class CleaningStatus(
    val typeWork: TypeWork,
    var state: State = State.IN_PROGRESS,
    var text: String = "",
    var totalSize: Long = 0,
    var cleanedSize: Long = 0,
    var realCleanedSize: Long = 0,
    var loadPercent: Int = 0,
    var payload: String? = null
) : Parcelable {

    val progressInPercent: Int
        get() {
            // Ratio of cleaned to total bytes, e.g. 300 of 1200 gives 25; a finished state reports
            // 100, and min caps overshoot such as 1500 of 1200 at 100.
            val proc = if (!isFinished) (cleanedSize.toDouble() / totalSize * 100).toInt() else 100
            return Math.min(proc, 100)
        }
    val isFinished: Boolean
        get() = State.FINISH == state
    val isCanceled: Boolean
        get() = State.CANCELED == state
    val isError: Boolean
        get() = State.ERROR == state
    val isLoading: Boolean
        get() = State.LOADING == state

    fun inProgress(): Boolean {
        return State.IN_PROGRESS == state
    }

    /**
     * Enums are written by name, and Creator must read every field back in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(typeWork.name)
            writeString(state.name)
            writeString(text)
            writeLong(totalSize)
            writeLong(cleanedSize)
            writeLong(realCleanedSize)
            writeInt(loadPercent)
            writeString(payload)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CleaningStatus> {
        override fun createFromParcel(parcel: Parcel): CleaningStatus {
            // Reads fields in write order; the first three strings are asserted non-null, payload
            // may be null, and valueOf throws on an unknown enum name.
            return CleaningStatus(
                TypeWork.valueOf(parcel.readString()!!.toString()),
                State.valueOf(parcel.readString()!!.toString()),
                parcel.readString()!!.toString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CleaningStatus?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable mechanism looks
         * up.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CleaningStatus> = Creator()

        enum class State(val code: Int) {
            FINISH(0),
            IN_PROGRESS(1),
            CANCELED(2),
            LOADING(3),
            ERROR(4)
        }

        enum class TypeWork(val code: Int) {
            UNDEFINE(0),
            FORCE_STOP(1),
            CLEAR_CACHE(2),
            BATTERY_OPTIMIZATION(3),
            COOLING(4);

            companion object {
                    /**
                     * Linear search by code; an unmatched code such as 9 throws rather than
                     * falling back to UNDEFINE.
                     */
                    fun fromCode(code: Int): TypeWork {
                        val typeWork = values().firstOrNull { it.code == code }
                        return typeWork ?: throw RuntimeException("wrong int $code for CleaningStatus.TypeWork")
                    }
                }
        }
    }
}
