package app.serial

/**
 * Resolves the serializer by passing the type argument serializers to [provider].
 */
class ProviderSerializerType(val provider: ((List<B5.b_2<*>?>) -> B5.b_2<*>)) :
    SerializerType() {
    /**
     * provider runs on every call; results are not cached.
     */
    override fun resolveSerializer(typeArgumentsSerializers: List<B5.b_2<*>?>): B5.b_2<*> {
        return provider(typeArgumentsSerializers)
    }
}
