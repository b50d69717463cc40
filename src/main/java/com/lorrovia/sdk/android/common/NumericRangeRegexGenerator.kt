/*
 * rangeRegex splits the range into blocks with split, renders each block digit by digit with
 * pattern, and joins them as anchored alternatives. For 1 to 25 the blocks are 1..9, 10..19 and
 * 20..25, giving ^([1-9]|1[0-9]|2[0-5])$.
 */
package com.lorrovia.sdk.android.common

/**
 * Builds a regex that matches exactly the decimal numbers from min to max (no leading zeros), as
 * used to check a port against a "from-to" range.
 */
object NumericRangeRegexGenerator {

    fun rangeRegex(min: String, max: String): String {
        // Surrounding spaces are trimmed; text that is not a whole number throws
        // NumberFormatException.
        val from = min.trim().toLong()
        val to = max.trim().toLong()
        // A negative start, or a start above the end, throws IllegalArgumentException.
        require(from in 0..to) { "Invalid range $min-$max" }
        return split(from, to).joinToString("|", prefix = "^(", postfix = ")$") { (lo, hi) -> pattern(lo, hi) }
    }

    /** Splits [from, to] into sub-ranges that each vary only in their trailing digits. */
    private fun split(from: Long, to: Long): List<Pair<Long, Long>> {
        val result = mutableListOf<Pair<Long, Long>>()
        var start = from
        while (start <= to) {
            var step = 1L
            // Widen the block while it stays aligned and inside the range.
            while (start % (step * 10) == 0L && start + step * 10 - 1 <= to) step *= 10
            val end = start + step - 1
            // A block like 5500..5599 needs its last digits free; extend by whole steps below the next power.
            var blockEnd = end
            // Continuing that example, the end moves by 100 to 5799, making one block rendered as
            // 5[5-7][0-9][0-9].
            while ((blockEnd + 1) % (step * 10) != 0L && blockEnd + step <= to) blockEnd += step
            result.add(start to blockEnd)
            start = blockEnd + 1
        }
        return result
    }

    /** lo and hi have the same length and differ only where hi's trailing digits are all 9. */
    private fun pattern(lo: Long, hi: Long): String {
        val a = lo.toString()
        val b = hi.toString()
        if (a.length != b.length) return "$a|$b"
        val sb = StringBuilder()
        for (i in a.indices) {
            when {
                a[i] == b[i] -> sb.append(a[i])
                else -> sb.append('[').append(a[i]).append('-').append(b[i]).append(']')
            }
        }
        return sb.toString()
    }
}
