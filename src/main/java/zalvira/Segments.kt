/*
 * Checks for and unwraps values that hold either a Segment or the CLOSED marker.
 */
package zalvira

fun Any?.asSegment(): Segment {
    if (this === AppConfigHolder.CLOSED) throw IllegalStateException("Does not contain segment")
    return this as Segment
}

fun Any?.isClosed(): Boolean {
    return this === AppConfigHolder.CLOSED
}
