package app.logging

// Library branches of the merged class LogLambda, moved aside unchanged: pieces of
// kotlinx.serialization, kotlin.time, input handling and Room's invalidation tracker that no app
// code constructs. This file stays out of the build (pom.xml <app.excluded>); LogLambda.kt keeps the
// app branches (the log table's queries) with their kind numbers.

import dao.LogDao
import database.DatabaseA
import entities.LogEntry
import persistence.ConfigC
import persistence.ConfigHandler
import persistence.ConfigY
import serialization.PolymorphicTypeSerializer
import serializers.ObjectTypeSerializer
import serializers.PluginDescriptor
import serializers.StringTypeSerializer
import serializers.TripleTypeSerializer
import sqlite.ConnectionA
import util.DescriptorBuilders
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection

/**
 * Several single-argument function objects sharing one class; [kind] selects the behaviour
 * and [target] is the captured value.
 */
class LogLambdaLibrary(val target: Any?, val kind: Int) : Function1<Any?, Any?> {

    /**
     * Which casts apply depends on kind, so a target or argument of the wrong type fails with
     * ClassCastException at the cast.
     */
    override fun invoke(o: Any?): Any? =
        when (kind) {
            // Renders one element as "name: serialName", e.g. index 0 named "id" with serial name
            // "kotlin.Long" gives "id: kotlin.Long".
            0 -> {
                val index = o as Int
                val descriptor = target as DescriptorImpl
                descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName
            }
            1 -> {
                val builder = o as DescriptorBuilder
                builder.annotations = (target as ObjectTypeSerializer).annotations
                Unit
            }
            2 -> {
                val index = o as Int
                val descriptor = target as PluginDescriptor
                descriptor.elementNames[index] + ": " + descriptor.getElementDescriptor(index).serialName
            }
            3 -> {
                val builder = o as DescriptorBuilder
                val serializer = target as TripleTypeSerializer
                // Declaration order fixes the element indices: first is 0, second is 1, third is
                // 2.
                DescriptorBuilder.element(builder, "first", serializer.firstSerializer.descriptor)
                DescriptorBuilder.element(builder, "second", serializer.secondSerializer.descriptor)
                DescriptorBuilder.element(builder, "third", serializer.thirdSerializer.descriptor)
                Unit
            }
            4 -> TypeReference.a(target as TypeReference, o as KTypeProjection)
            7 -> {
                (target as ConfigY).database = o as DatabaseA
                Unit
            }
            8 -> {
                o as ConfigC
                target as ConfigHandler
                throw NotImplementedError()
            }
            else -> {
                // "type" is declared before "value", giving them indices 0 and 1.
                val builder = o as DescriptorBuilder
                DescriptorBuilder.element(builder, "type", StringTypeSerializer.INSTANCE.descriptor)
                val serializer = target as PolymorphicTypeSerializer
                // The inner name embeds the base class, e.g. a base class Shape gives
                // "kotlinx.serialization.Polymorphic<Shape>". LogQueries(1) adds no elements to
                // it.
                DescriptorBuilder.element(
                    builder, "value",
                    DescriptorBuilders.buildDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        ContextualKind.INSTANCE, arrayOf<Descriptor>(), LogQueries(1)
                    )
                )
                builder.annotations = serializer.annotations
                Unit
            }
        }
}
