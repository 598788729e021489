/*
 * Gives encoders a base where subclasses supply every primitive write plus encodeElement, and the
 * element helpers combine the two. Each element write first reports the descriptor and index
 * through encodeElement, then writes the value on this same encoder.
 */
package app.serial.codec

import B5.SerializationStrategy
import D5.SerialDescriptor
import G5.SerializersModule

abstract class AbstractEncoder : Encoder, CompositeEncoder {

    abstract override val serializersModule: SerializersModule

    abstract override fun encodeBoolean(value: Boolean)

    abstract override fun encodeByte(value: Byte)

    abstract override fun encodeShort(value: Short)

    abstract override fun encodeChar(value: Char)

    abstract override fun encodeInt(value: Int)

    abstract override fun encodeLong(value: Long)

    abstract override fun encodeFloat(value: Float)

    abstract override fun encodeDouble(value: Double)

    abstract override fun encodeString(value: String)

    abstract override fun encodeSerializableValue(serializer: SerializationStrategy, value: Any?)

    fun encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy, value: Any?,
    ) {
        // encodeElement runs before the value is written, so a subclass learns the element's index
        // before receiving it.
        encodeElement(descriptor, index)
        encodeSerializableValue(serializer, value)
    }

    /**
     * Returns this, so the caller writes the inline value through the same encoder right after
     * encodeElement has seen its index.
     */
    fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): AbstractEncoder {
        encodeElement(descriptor, index)
        // 内联元素仍由当前编码器处理
        descriptor.getElementDescriptor(index)
        return this
    }

    abstract fun encodeElement(descriptor: SerialDescriptor, index: Int)
}
