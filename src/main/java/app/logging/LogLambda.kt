package app.logging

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
class LogLambda(val target: Any?, val kind: Int) : Function1<Any?, Any?> {

    /**
     * Only the entry is kept as target; kind 5 selects the insert below.
     */
    constructor(dao: LogDao, entry: LogEntry) : this(entry, 5)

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
            5 -> {
                val connection = o as ConnectionA
                val entry = target as LogEntry
                // nullif(?, 0) binds NULL instead of an id of 0, so a new entry gets a generated
                // key when id is the integer primary key. OR ABORT makes a clashing non-zero id
                // fail the statement.
                connection.prepare("INSERT OR ABORT INTO `logs` (`id`,`timestamp`,`level`,`tag`,`message`) VALUES (nullif(?, 0),?,?,?,?)").use { statement ->
                    statement.bindLong(1, entry.id)
                    statement.bindLong(2, entry.timestamp)
                    // Null fields are bound as SQL NULL explicitly, because bindText takes only
                    // non-null text.
                    val level = entry.level
                    if (level == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, level)
                    }
                    val tag = entry.tag
                    if (tag == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, tag)
                    }
                    val message = entry.message
                    if (message == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, message)
                    }
                    statement.step()
                }
                // The generated id is not read back, so callers get null.
                null
            }
            6 -> {
                // The pattern goes through LIKE, so % and _ inside it act as wildcards. A null
                // pattern binds NULL, which matches no row and counts 0.
                val statement = (o as ConnectionA).prepare("SELECT COUNT(*) FROM logs WHERE message LIKE ?")
                val pattern = target as String?
                try {
                    if (pattern == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindText(1, pattern)
                    }
                    // The count is narrowed from Long to Int.
                    if (statement.step()) statement.getLong(0).toInt() else 0
                } finally {
                    // prepare runs before the try, so finally closes the statement on success and
                    // on failure.
                    statement.close()
                }
            }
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
