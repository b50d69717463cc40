/*
 * Describes one file-menu action: the files it applies to and a Type code, which defaults to
 * REPLACE.
 */
package code.data

data class ActionMenuItem(
	var files: ArrayList<String>?,
	val type: Int = Type.REPLACE
) {
	interface Type {
		companion object {
			const val REPLACE = -1
			const val DELETE = 0
			const val RENAME = 1
			const val SEND = 2
			const val COPY = 3
			const val DETAILS = 4
			const val MORE = 5
			const val ARCHIVE = 6
			const val EXTRACT = 7
		}
	}
}
