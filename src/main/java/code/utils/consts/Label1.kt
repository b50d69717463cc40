/*
 * Holds analytics label strings for the cleaning and cooler screens, as @JvmStatic functions for
 * Java callers and as companion properties. Each returns a fixed text, so renaming a value changes
 * what is reported.
 */
package code.utils.consts

/** Analytics labels of the cleaning and cooler screens. */
interface Label1 {
    companion object {
        @JvmStatic fun getStart(): String = "start"
        @JvmStatic fun getOpenCoolerDetail(): String = "open_cooler_detail"
        @JvmStatic fun getLabel(): String = "label"
        @JvmStatic fun getCleanClick(): String = "clean_click"
        @JvmStatic fun clearMemoryButton(): String = "clear_memory_button"
        val OPEN: String = "open"
        val LABEL_HEADER_CLEAN: String = "label_header_clean"
        val CLEAN_MEMORY: String = "clean_memory"
        @JvmStatic fun BEFORE_CLEANING(): String = "before_cleaning"
    }
}
