/*
 * Gives decoders a base where every primitive read fails until a subclass overrides it, and where
 * structured reads reuse the same object. beginStructure returns this and endStructure does
 * nothing. A subclass that tracks position inside a structure must override both.
 */
package app.serial.codec

import B5.DeserializationStrategy
import B5.h_2
import D5.SerialDescriptor
import G5.SerializersModule

abstract class AbstractDecoder : Decoder, CompositeDecoder {

    abstract override val serializersModule: SerializersModule

    override fun decodeBoolean(): Boolean {
        decodeValue()
    }

    override fun decodeByte(): Byte {
        decodeValue()
    }

    override fun decodeShort(): Short {
        decodeValue()
    }

    override fun decodeChar(): Char {
        decodeValue()
    }

    override fun decodeInt(): Int {
        decodeValue()
    }

    override fun decodeLong(): Long {
        decodeValue()
    }

    override fun decodeFloat(): Float {
        decodeValue()
    }

    override fun decodeDouble(): Double {
        decodeValue()
    }

    override fun decodeString(): String {
        decodeValue()
    }

    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int {
        decodeValue()
    }

    /**
     * Always reports a value present, so nullable elements are decoded as non-null unless a
     * subclass overrides this.
     */
    override fun decodeNotNullMark(): Boolean = true

    override fun decodeSerializableValue(deserializer: DeserializationStrategy): Any? {
        return deserializer.deserialize(this)
    }

    /**
     * Return type Nothing lets each primitive decode above end with this call. The thrown h_2
     * message carries the concrete class name.
     */
    fun decodeValue(): Nothing {
        throw h_2(this::class.toString() + " can't retrieve untyped values", 0)
    }

    /**
     * The descriptor is not consulted; the element is decoded exactly as a standalone value.
     */
    fun decodeSerializableElement(
        descriptor: SerialDescriptor,
        deserializer: DeserializationStrategy,
    ): Any? {
        return decodeSerializableValue(deserializer)
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        return this
    }

    fun endStructure(descriptor: SerialDescriptor) {
    }
}
