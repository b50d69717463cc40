/*
 * Pairs a permission type with caller-supplied reason text, passing grant checks and requests to
 * the type and merging the type's additional description into the reason.
 */
package code.utils.permissions

import android.content.Context
import code.utils.interfaces.IActivityOrFragment

data class Permission(
    val type: PermissionType,
    val reasonText: String,
) {
    // Reason text followed by the type's additional description, separated by a blank line when both are present.
    fun getFullReasonText(activityOrFragment: IActivityOrFragment?): String {
        // With a null screen or a null description, this falls through to return reasonText alone.
        activityOrFragment?.run {
            val descriptionFullOrNull: String? = type.getAdditionalDescription(this)
            descriptionFullOrNull?.run {
                val sb = StringBuilder(reasonText)
                // A separator is added only when both parts are non-empty; e.g. an empty reason
                // with description "X" yields just "X".
                if (reasonText.isNotEmpty() && isNotEmpty()) {
                    sb.append("\n\n")
                }
                sb.append(this)
                return sb.toString()
            }
        }
        return reasonText
    }

    fun isGranted(ctx: Context): Boolean {
        return type.isGranted(ctx)
    }

    fun requestPermission(
        activityOrFragment: IActivityOrFragment
    ) {
        type.requestPermission(activityOrFragment)
    }
}
