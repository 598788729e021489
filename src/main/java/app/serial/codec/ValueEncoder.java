/*
 * Write-side counterpart of ValueDecoder: it writes primitives, strings, nulls and enum indexes
 * taken against a descriptor. Nested values go through a WriteStrategy, and beginStructure returns
 * a ModuleProvider that exposes only the module registry.
 */
package app.serial.codec;

import descriptors.TypeDescriptor;
import modules.ModuleRegistry;
import serial.WriteStrategy;

public interface ValueEncoder {
    ModuleProvider beginStructure(TypeDescriptor descriptor);
    void encodeNull();
    void encodeDouble(double value);
    void encodeShort(short value);
    void encodeByte(byte value);
    void encodeBoolean(boolean value);
    void encodeEnum(TypeDescriptor enumDescriptor, int index);
    ModuleRegistry getSerializersModule();
    void encodeInt(int value);
    void encodeSerializableValue(WriteStrategy serializer, Object value);
    void encodeFloat(float value);
    void encodeLong(long value);
    void encodeChar(char value);
    void encodeString(String value);
}
