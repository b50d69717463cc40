/*
 * Holds the type strings of the custom log records, as @JvmStatic functions and companion
 * properties. Several spellings give one text: getResult() and RESULT() both return "result",
 * getAction(), ACTION() and ACTION all give "action", and getOpenActivity() and OPEN_ACTIVITY give
 * "open_activity". The ACTION property's getter is getACTION, so it does not clash with the
 * ACTION() function.
 */
package code.utils.consts

/** Types of the custom log records sent to the server. */
interface Type {
    companion object {
        @JvmStatic fun getType(): String = "type"
        @JvmStatic fun getCleanMemory(): String = "clean_memory"
        val RATING: String = "rating"
        val typeName: String = "type_name"
        val screen: String = "screen"
        val openScreen: String = "open_screen"
        @JvmStatic fun getStartAction(): String = "start_action"
        @JvmStatic fun getResult(): String = "result"
        @JvmStatic fun getOpenDetail(): String = "open_detail"
        @JvmStatic fun getOpenActivity(): String = "open_activity"
        @JvmStatic fun getNewTrashLogType(): String = "new_trash_log_type"
        @JvmStatic fun getFinishAction(): String = "finish_action"
        @JvmStatic fun getAction(): String = "action"
        @JvmStatic fun click(): String = "click"
        @JvmStatic fun cleaningResult(): String = "cleaning_result"
        val TYPE_ACCELERATE_START: String = "type_accelerate_start"
        val TYPE_ACCELERATE_CALLBACK: String = "type_accelerate_callback"
        @JvmStatic fun RESULT(): String = "result"
        val OPEN_ACTIVITY: String = "open_activity"
        val NOTIFICATION: String = "notification"
        val EVENT: String = "event"
        val CLEANING: String = "cleaning"
        @JvmStatic fun ACTION(): String = "action"
        val ACTION: String = "action"
        val SUCCESS: String = "success"
        @JvmStatic fun getRatingType(): String = "rating_type"
    }
}
