/*
 * Reads primitives, strings, enum indexes and not-null marks, all sharing one ModuleRegistry.
 * beginStructure hands structured reading to a StructureDecoder, and decodeSerializableValue
 * delegates to a ReadStrategy.
 */
package app.serial.codec;

import descriptors.TypeDescriptor;
import modules.ModuleRegistry;
import serial.ReadStrategy;

public interface ValueDecoder {
    StructureDecoder beginStructure(TypeDescriptor descriptor);
    long decodeLong();
    int decodeEnum(TypeDescriptor enumDescriptor);
    boolean decodeBoolean();
    boolean decodeNotNullMark();
    char decodeChar();
    int decodeInt();
    ModuleRegistry getSerializersModule();
    byte decodeByte();
    short decodeShort();
    String decodeString();
    float decodeFloat();
    Object decodeSerializableValue(ReadStrategy deserializer);
    double decodeDouble();
}
