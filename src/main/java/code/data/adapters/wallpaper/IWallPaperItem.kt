/*
 * Gives each wallpaper source a fixed integer code from 0 through 7 and maps a code back to its
 * From constant; any other code, such as 8, makes fromCode throw a RuntimeException.
 */
package code.data.adapters.wallpaper

interface IWallPaperItem {

    enum class From(val code: Int) {
        CATEGORY(0), NEW(1), BEST(2), RANDOM(3), STREAM(4),
        FAVORITE(5), HISTORY(6), DOUBLE(7);

        companion object {
            fun fromCode(code: Int): From {
                From.values().forEach { tab ->
                    if (tab.code == code) {
                        return tab
                    }
                }
                throw RuntimeException("wrong int $code for From.Request")
            }
        }
    }

}
