package app.logging

// Library branches of the merged class LogQueries, moved aside unchanged: pieces of
// kotlinx.serialization, kotlin.time, input handling and Room's invalidation tracker that no app
// code constructs. This file stays out of the build (pom.xml <app.excluded>); LogQueries.kt keeps the
// app branches (the log table's queries) with their kind numbers.

import builtins.Serializers
import entities.LogEntry
import input.MotionInput
import input.PointerState
import platform.SerializerLookup
import serialization.PolymorphicTypeSerializer
import serialization.TypeSerializer
import serializers.ClassChecks
import sqlite.ConnectionA
import sqlite.StatementC
import util.Errors
import util.StatementUtils
import wrappers.ArgumentSerializer
import kotlin.reflect.KClass
import kotlin.time.InstantKt

/**
 * Several single-argument function objects sharing one class; [kind] selects the behaviour.
 */
class LogQueriesLibrary(val kind: Int) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? =
        when (kind) {
            // Kinds 0 and 1 accept a builder and add nothing to it.
            0 -> {
                o as DescriptorBuilder
                Unit
            }
            1 -> {
                o as DescriptorBuilder
                Unit
            }
            2 -> {
                // The throw is reached only if Errors.raise returns.
                Errors.raise(o)
                throw NullPointerException()
            }
            // Holds only while the pointer state is not yet handled.
            3 -> !(o as PointerState).handled
            // Matches action value 2 only.
            4 -> (o as MotionInput).action == 2
            5 -> {
                val argSerializers = o as List<*>
                // Only the first serializer in the list is used. An empty list throws
                // NoSuchElementException from first().
                ArgumentSerializer(argSerializers.first() as TypeSerializer)
            }
            6 -> InstantKt.f(o as Char)
            7 -> InstantKt.e(o as Char)
            8 -> InstantKt.a(o as Char)
            9 -> InstantKt.d(o as Char)
            10 -> InstantKt.c(o as Char)
            11 -> InstantKt.b(o as Char)
            // The caller prepared this statement and remains responsible for closing it.
            16 -> (o as StatementC).step()
            17 -> {
                val statement = o as StatementC
                // Reads column 0 of each row as an Int until step returns false. Duplicate values
                // collapse into one entry, and no rows gives an empty set.
                buildSet {
                    while (statement.step()) {
                        add(statement.getLong(0).toInt())
                    }
                }
            }
            18 -> {
                val kClass = o as KClass<*>
                // Registered serializers come first. An interface without one falls back to a
                // polymorphic serializer, and any other class gives null.
                var serializer: TypeSerializer? = SerializerLookup.serializerOrNull(kClass)
                if (serializer == null) {
                    serializer = if (ClassChecks.isInterface(kClass)) {
                        PolymorphicTypeSerializer(kClass)
                    } else {
                        null
                    }
                }
                serializer
            }
            else -> {
                val kClass = o as KClass<*>
                var serializer: TypeSerializer? = SerializerLookup.serializerOrNull(kClass)
                if (serializer == null) {
                    serializer = if (ClassChecks.isInterface(kClass)) {
                        PolymorphicTypeSerializer(kClass)
                    } else {
                        null
                    }
                }
                // Same lookup as kind 18, with a found serializer wrapped to accept null. A failed
                // lookup still returns null.
                if (serializer != null) Serializers.nullable(serializer) else null
            }
        }
}
