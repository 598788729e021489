/*
 * Exposes a ModuleRegistry; ValueEncoder.beginStructure returns this type.
 */
package app.serial.codec;

import modules.ModuleRegistry;

public interface ModuleProvider {
    ModuleRegistry getSerializersModule();
}
