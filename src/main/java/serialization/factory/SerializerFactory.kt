package serialization.factory

import B5.b_2
import F5.e_2
import F5.k0_2
import F5.x0_2
import kotlin.reflect.KClass

object SerializerFactory {

    /**
     * 用目标类和元素序列化器创建 x0_2 实例
     *
     * @param kClass 目标类的 KClass
     * @param elementSerializer 元素序列化器
     * @return x0_2 实例
     */
    @JvmStatic
    fun contextualSerializer(
        kClass: KClass<*>,
        elementSerializer: b_2<*>
    ) = x0_2(kClass, elementSerializer)

    /**
     * 用元素序列化器创建 e_2 实例
     *
     * @param elementSerializer 元素序列化器
     * @return e_2 实例
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun listSerializer(
        elementSerializer: b_2<*>
    ) = e_2(elementSerializer as b_2<Any>)

    /**
     * descriptor.b() 为真时返回自身，否则用 k0_2 包装
     */
    @JvmStatic
    fun b_2<*>.nullableSerializer(): b_2<*> {
        // Wraps in k0_2 only when descriptor.b() is false. Otherwise the receiver is returned as
        // is and nothing new is allocated.
        return if (descriptor.b()) {
            this
        } else {
            k0_2(this)
        }
    }
}
