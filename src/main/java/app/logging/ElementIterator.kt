/*
 * Walks a descriptor's elements in order, yielding element descriptors in mode 0 or element names
 * in mode 1. A countdown of the items still to return drives both hasNext and the position read
 * next.
 */
package app.logging

import serializers.ElementNamesDescriptor

class ElementIterator private constructor(
    val get: Int,
    val source: Descriptor,
    var separatorIndex: Int
) : Iterator<Any?> {
    constructor(descriptor: Descriptor) : this(0, descriptor, descriptor.elementsCount)

    constructor(source: ElementNamesDescriptor) : this(1, source, source.elementsCount)

    override fun hasNext(): Boolean = separatorIndex > 0

    override fun next(): Any? =
        when (get) {
            0 -> {
                val descriptor = source
                // The position is elementsCount minus the remaining count; with 3 elements it
                // reads 0, 1, 2 and then stops once 0 remain.
                val element = descriptor.getElementDescriptor(descriptor.elementsCount - separatorIndex)
                separatorIndex -= 1
                element
            }
            else -> {
                val source = source as ElementNamesDescriptor
                val index = source.elementsCount - separatorIndex
                separatorIndex -= 1
                source.elementNames[index]
            }
        }
}
