/*
 * Gives a class its log tag, plus a getTAG() reader for it.
 */
package code.utils.interfaces

/** A class that logs under a tag. */
interface ITag {
    val TAG: String
}

/** The tag, for callers written as getTAG(). */
fun ITag.getTAG(): String = TAG
