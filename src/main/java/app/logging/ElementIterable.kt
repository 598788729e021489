/*
 * Lets a names descriptor be walked by for loops via ElementIterator.
 */
package app.logging

import serializers.ElementNamesDescriptor

class ElementIterable(
    val iterator: ElementNamesDescriptor
) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> = ElementIterator(iterator)
}
