package app.serial

/**
 * Always resolves to the given [serializer], whatever the type argument serializers are.
 */
class FixedSerializerType(val serializer: B5.b_2<*>) : SerializerType() {
    override fun resolveSerializer(typeArgumentsSerializers: List<B5.b_2<*>?>): B5.b_2<*> {
        return serializer
    }

    /**
     * Equal when the serializers are equal; hashCode uses the same field, keeping the two
     * consistent.
     */
    override fun equals(other: Any?): Boolean =
        other is FixedSerializerType && other.serializer == serializer

    override fun hashCode(): Int = serializer.hashCode()
}
