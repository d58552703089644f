/*
 * Provides CharSequence helpers for trimming, inclusive-range substrings, region comparison, index
 * searches and delimiter splitting. Case-sensitive searches on a String receiver go straight to
 * Java's String.indexOf and lastIndexOf. Every other case falls back to scanning index by index
 * with regionMatches. splitToSequence passes DelimitedRangesSequence a step function built on
 * findAnyOfInternal, which reports the next delimiter's index and length.
 */
package text

/**
 * It advances startIndex past leading whitespace, then lowers endIndex past trailing whitespace.
 * For "  ab " the start stops at 2 and the end moves from 4 to 3, giving subSequence(2, 4) = "ab".
 * An all-whitespace or empty input ends with startIndex = endIndex + 1 and yields an empty
 * sequence.
 */
fun CharSequence.trim(): CharSequence {
    var startIndex = 0
    var endIndex = this.lastIndex
    var startFound = false

    while (startIndex <= endIndex) {
        val index = if (!startFound) startIndex else endIndex
        val match = this[index].isWhitespace()

        if (!startFound) {
            if (!match) startFound = true else startIndex += 1
        } else {
            if (!match) break else endIndex -= 1
        }
    }
    return this.subSequence(
        startIndex,
        endIndex + 1
    )
}

/**
 * This is -1 for an empty sequence, which makes loops bounded by it run zero times.
 */
val CharSequence.lastIndex: Int
    get() = this.length - 1

/**
 * The range is inclusive at both ends, so 1..3 on "hello" gives "ell".
 */
fun CharSequence.substring(range: IntRange): String =
    subSequence(range.start, range.endInclusive + 1).toString()

fun CharSequence.regionMatches(
    thisOffset: Int,
    other: CharSequence,
    otherOffset: Int,
    length: Int,
    ignoreCase: Boolean
): Boolean {
    // Out-of-range regions return false instead of throwing. For example, length 3 at thisOffset 2
    // in a 4-char sequence fails because 2 > 4 - 3.
    if (otherOffset < 0 || thisOffset < 0 || thisOffset > this.length - length || otherOffset > other.length - length) {
        return false
    }

    for (index in 0 until length) {
        if (!this[thisOffset + index].equals(other[otherOffset + index], ignoreCase = ignoreCase)) {
            return false
        }
    }

    return true
}

/**
 * Returns the index within this char sequence of the first occurrence of any character from the specified [chars] array, starting from the specified [startIndex].
 * By default the search is case-sensitive, it can be changed by setting [ignoreCase] parameter to `true`.
 */
fun CharSequence.indexOfAny(
    chars: CharArray,
    startIndex: Int = 0,
    ignoreCase: Boolean = false
): Int {
    if (!ignoreCase && chars.size == 1 && this is String) {
        val char = chars.single()
        return ((this as String).indexOf(char, startIndex))
    }

    // A negative start is clamped to 0. A start past lastIndex leaves the range empty, so the
    // result is -1.
    for (index in startIndex.coerceAtLeast(0)..lastIndex) {
        val charAtIndex = this[index]
        if (chars.any { it.equals(charAtIndex, ignoreCase) }) return index
    }
    return -1
}


// Searches forwards, or backwards when [last] is set, for [other] between the given bounds.
private fun CharSequence.indexOfInternal(
    other: CharSequence,
    startIndex: Int,
    endIndex: Int,
    ignoreCase: Boolean,
    last: Boolean
): Int {
    // The forward range reaches length itself, so an empty other still matches at an index equal
    // to length. The backward range starts at lastIndex at most.
    val indices = if (!last)
        startIndex.coerceAtLeast(0)..endIndex.coerceAtMost(length)
    else
        startIndex.coerceAtMost(lastIndex) downTo endIndex.coerceAtLeast(0)

    for (index in indices) {
        // Here other is the receiver, so the bounds check in regionMatches keeps the window inside
        // this at index.
        if (other.regionMatches(0, this, index, other.length, ignoreCase))
            return index
    }

    return -1
}


internal fun CharSequence.indexOfChar(char: Char, startIndex: Int = 0, ignoreCase: Boolean = false): Int {
    if (!ignoreCase && this is String) {
        return this.indexOf(char, startIndex)
    }
    return this.indexOfAny(charArrayOf(char), startIndex, ignoreCase)
}

internal fun CharSequence.indexOfString(string: String, startIndex: Int = 0, ignoreCase: Boolean = false): Int {
    if (!ignoreCase && this is String) {
        return this.indexOf(string, startIndex)
    }
    return indexOfInternal(string, startIndex, this.length, ignoreCase,  last = false)
}

/**
 * By default the search starts at the last character and moves toward the beginning.
 */
internal fun CharSequence.lastIndexOfString(string: String, startIndex: Int = this.lastIndex, ignoreCase: Boolean = false): Int {
    if (!ignoreCase && this is String) {
        return this.lastIndexOf(string, startIndex)
    }

    return indexOfInternal(string, startIndex, 0, ignoreCase,  last = true)
}

internal fun CharSequence.contains(other: CharSequence, ignoreCase: Boolean = false): Boolean {
    if (other is String) {
        return indexOfString(other, ignoreCase = ignoreCase) >= 0
    } else {
        // A non-String other cannot use the String fast path, so it is scanned forward across the
        // whole sequence.
        return indexOfInternal(other, 0, length, ignoreCase = ignoreCase, last = false) >= 0
    }
}

// Finds the first (or, when [last] is set, the last) position where any of [strings] matches.
private fun CharSequence.findAnyOfInternal(
    strings: Collection<String>,
    startIndex: Int,
    ignoreCase: Boolean,
    last: Boolean
): Pair<Int, String>? {
    // A single case-sensitive delimiter reuses the indexOf fast paths and skips the per-index
    // loop.
    if (!ignoreCase && strings.size == 1) {
        val string = strings.single()
        val index = if (!last) indexOfString(string, startIndex)
        else lastIndexOfString(string, startIndex)
        return if (index >= 0) index to string else null
    }

    val indices = if (!last) {
        startIndex.coerceAtLeast(0)..length
    } else {
        startIndex.coerceAtMost(lastIndex) downTo 0
    }


    for (index in indices) {
        // Delimiters are tried in collection order, and the first one that matches at an index
        // wins. For example, with "a" and "ab" both matching at the same position, "a" is
        // returned.
        val matchingString = strings.firstOrNull { it.regionMatches(0, this, index, it.length, ignoreCase) }
        if (matchingString != null)
            return index to matchingString
    }

    return null
}
private fun CharSequence.splitToSequenceInternal(delimiters: Array<out String>, startIndex: Int, ignoreCase: Boolean, limit: Int): Sequence<IntRange> {
    // A negative limit throws IllegalArgumentException before any scanning starts.
    require(limit >= 0) { "Limit must be non-negative, but was $limit." }
    val delimitersList = delimiters.asList()
    return DelimitedRangesSequence(this, startIndex, limit) { currentIndex ->
        val result = this.findAnyOfInternal(delimitersList, currentIndex, ignoreCase, false)
        // This maps a match to a (start index, delimiter length) pair, or to null when no
        // delimiter remains from currentIndex.
        result?.let { it.first to it.second.length }
    }
}

/**
 * Each yielded range is inclusive and is turned into a new String through substring(IntRange).
 */
fun CharSequence.splitToSequence(vararg delimiters: String, ignoreCase: Boolean = false, limit: Int = 0): Sequence<String> {
    return splitToSequenceInternal(delimiters, 0, ignoreCase, limit).map { this.substring(it) }
}
