/*
 * Returned by ValueDecoder.beginStructure; reports element indexes for a TypeDescriptor.
 */
package app.serial.codec;

import descriptors.TypeDescriptor;
import modules.ModuleRegistry;

public interface StructureDecoder {
    int decodeElementIndex(TypeDescriptor descriptor);
    ModuleRegistry getSerializersModule();
}
