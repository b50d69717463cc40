/*
 * Defines the contract for an ad view: it reports which placement Type it is and takes a flag
 * saying whether ads should be shown. Type and Status each pair an entry with an integer code.
 * Their fromValue functions turn a code back into an entry, and any unknown code falls back to
 * UNDEFINED or OFF.
 */
package code.utils.managers

interface IAdsView {

    /**
     * Placement this view stands for, used to tell views apart.
     */
    val type: Type
    fun setNeedShowAds(status: Boolean)

    /**
     * Bottom banner codes run 0 to 12 and medium banner codes 101 to 104, so codes 13 to 100 are
     * unused.
     */
    enum class Type(val value: Int) {
        UNDEFINED(0),
        BOTTOM_BANNER_ACCELERATION(1),
        BOTTOM_BANNER_ACCELERATION_PROCESS(2),
        BOTTOM_BANNER_CLEAR(3),
        BOTTOM_BANNER_CLEAR_PROCESS(4),
        BOTTOM_BANNER_COOLER(5),
        BOTTOM_BANNER_MULTIMEDIA(6),
        BOTTOM_BANNER_FILE_PC(7),
        BOTTOM_BANNER_IMAGE_VIEWER(8),
        BOTTOM_BANNER_WALLPAPER(9),
        BOTTOM_BANNER_ACCELERATION_MAIN(10),
        BOTTOM_BANNER_CLEAR_MAIN(11),
        BOTTOM_BANNER_COOLER_MAIN(12),

        MEDIUM_BANNER_ACCELERATION(101),
        MEDIUM_BANNER_CLEAR(102),
        MEDIUM_BANNER_COOLER(103),
        MEDIUM_BANNER_FILE_PC(104);

        companion object {
            /**
             * Only exact matches map. For example, 102 gives MEDIUM_BANNER_CLEAR, while 13 or -1
             * give UNDEFINED. Code 0 also reaches UNDEFINED through the else branch.
             */
            fun fromValue(value: Int): Type {
                return when(value) {
                    BOTTOM_BANNER_ACCELERATION.value -> BOTTOM_BANNER_ACCELERATION
                    BOTTOM_BANNER_ACCELERATION_PROCESS.value -> BOTTOM_BANNER_ACCELERATION_PROCESS
                    BOTTOM_BANNER_CLEAR.value -> BOTTOM_BANNER_CLEAR
                    BOTTOM_BANNER_CLEAR_PROCESS.value -> BOTTOM_BANNER_CLEAR_PROCESS
                    BOTTOM_BANNER_COOLER.value -> BOTTOM_BANNER_COOLER
                    BOTTOM_BANNER_MULTIMEDIA.value -> BOTTOM_BANNER_MULTIMEDIA
                    BOTTOM_BANNER_FILE_PC.value -> BOTTOM_BANNER_FILE_PC
                    BOTTOM_BANNER_IMAGE_VIEWER.value -> BOTTOM_BANNER_IMAGE_VIEWER
                    BOTTOM_BANNER_WALLPAPER.value -> BOTTOM_BANNER_WALLPAPER
                    BOTTOM_BANNER_ACCELERATION_MAIN.value -> BOTTOM_BANNER_ACCELERATION_MAIN
                    BOTTOM_BANNER_CLEAR_MAIN.value -> BOTTOM_BANNER_CLEAR_MAIN
                    BOTTOM_BANNER_COOLER_MAIN.value -> BOTTOM_BANNER_COOLER_MAIN
                    MEDIUM_BANNER_ACCELERATION.value -> MEDIUM_BANNER_ACCELERATION
                    MEDIUM_BANNER_CLEAR.value -> MEDIUM_BANNER_CLEAR
                    MEDIUM_BANNER_COOLER.value -> MEDIUM_BANNER_COOLER
                    MEDIUM_BANNER_FILE_PC.value -> MEDIUM_BANNER_FILE_PC
                    else -> UNDEFINED
                }
            }
        }
    }

    enum class Status(val value: Int) {
        OFF(0),
        BANNER(1),
        ADAPTIVE_BANNER(2),
        NATIVE_BANNER(3);

        /**
         * True only for OFF, so any banner variant counts as on.
         */
        val isOff get() = this == OFF

        companion object {
            /**
             * For example, 2 gives ADAPTIVE_BANNER, while 0 or any unmatched value such as 5 gives
             * OFF.
             */
            fun fromValue(value: Int): Status {
                return when (value) {
                    BANNER.value -> BANNER
                    ADAPTIVE_BANNER.value -> ADAPTIVE_BANNER
                    NATIVE_BANNER.value -> NATIVE_BANNER
                    else -> OFF
                }
            }
        }
    }
}
