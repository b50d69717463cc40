/*
 * Holds a saved action's name, path and timestamp.
 */
package code.data

data class ActionSaveData(
	val name: String,
	val path: String,
	val date: Long
) {
	/**
	 * Equality and hashCode use only name, so entries that differ only in path or date count as
	 * duplicates in sets and maps.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}

		if (other?.javaClass != ActionSaveData::class.java) {
			return false
		}
		return name == (other as ActionSaveData).name
	}

	override fun hashCode(): Int {
		return name.hashCode()
	}
}
