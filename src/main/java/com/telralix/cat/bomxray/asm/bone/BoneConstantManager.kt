/*
 * Interns constant values for the metadata graph. Every builder method derives a skeleton type,
 * forms a (type, value) key and returns the cached ConstantValue for that key, creating and
 * storing one only on the first request. Equal requests therefore share one instance. The
 * prototype scope gives each Spring injection or lookup its own manager and its own cache. Int
 * overloads convert their argument first, so they land on the same entry as the typed call.
 */
package com.telralix.cat.bomxray.asm.bone

import com.google.common.annotations.VisibleForTesting
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.value.ConstantValue
import com.telralix.cat.bomxray.bone.value.DoubleLiteral
import com.telralix.cat.bomxray.bone.value.FloatLiteral
import com.telralix.cat.bomxray.bone.value.IntLiteral
import com.telralix.cat.bomxray.bone.value.LongLiteral
import com.telralix.cat.bomxray.bone.value.MemberHandleLiteral
import com.telralix.cat.bomxray.bone.value.StringLiteral
import com.telralix.cat.bomxray.bone.value.TypeLiteral
import com.telralix.cat.bomxray.skeleton.MemberHandle
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.java.JavaDoubleType
import com.telralix.cat.bomxray.skeleton.type.java.JavaFloatType
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import com.telralix.cat.bomxray.skeleton.type.java.JavaLongType
import com.telralix.cat.bomxray.skeleton.type.java.JavaMethodType
import mu.KotlinLogging
import org.springframework.beans.factory.config.ConfigurableBeanFactory
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import org.objectweb.asm.Type as AsmType

/**
 * Constant manager builds skeleton constants of the metadata graph.
 *
 * @property typeFactory The type builder.
 */
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
@Component
class BoneConstantManager(private val typeFactory: TypeFactory) {
    /**
     * Constants keyed by type and value, so an equal request returns the instance
     * already built rather than a new one.
     */
    private val constants = mutableMapOf<Pair<Type, Any?>, ConstantValue>()

    /**
     * Counts distinct cached constants; for example, calling int(5) twice and long(5) once leaves
     * a size of 2.
     */
    @VisibleForTesting
    internal val size: Int get() = constants.size

    fun int(value: Int): ConstantValue {
        val type = JavaIntType
        // The key holds the type as well as the value, so int(1) and float(1) become separate
        // entries: (JavaIntType, 1) and (JavaFloatType, 1.0f).
        return constants.getOrPut(keyOf(type, value)) {
            ConstantValue(type, IntLiteral(value))
        }
    }

    fun float(value: Float): ConstantValue {
        val type = JavaFloatType
        return constants.getOrPut(keyOf(type, value)) {
            ConstantValue(type, FloatLiteral(value))
        }
    }

    /**
     * float(3) converts to 3.0f before the lookup, so it returns the same instance as float(3.0f).
     */
    fun float(value: Int) = float(value.toFloat())

    fun long(value: Long): ConstantValue {
        val type = JavaLongType
        return constants.getOrPut(keyOf(type, value)) {
            ConstantValue(type, LongLiteral(value))
        }
    }

    fun long(value: Int) = long(value.toLong())

    fun double(value: Double): ConstantValue {
        val type = JavaDoubleType
        return constants.getOrPut(keyOf(type, value)) {
            ConstantValue(type, DoubleLiteral(value))
        }
    }

    fun double(value: Int) = double(value.toDouble())

    fun string(value: String): ConstantValue {
        // The type comes from the runtime class of the value, which is the string class, so every
        // string constant shares one type and keys differ only by text.
        val type = typeFactory.apply(AsmType.getType(value.javaClass))
        return constants.getOrPut(keyOf(type, value)) {
            ConstantValue(type, StringLiteral(value))
        }
    }

    fun type(value: com.telralix.cat.bomxray.skeleton.type.Type): ConstantValue {
        // The type is taken from the concrete class of the skeleton type object passed in, not
        // from the type it describes, so different Type implementations get different key types.
        val type = typeFactory.apply(AsmType.getType(value.javaClass))
        return constants.getOrPut(keyOf(type, value)) {
            ConstantValue(type, TypeLiteral(value))
        }
    }

    fun type(value: MethodDescriptor): ConstantValue {
        // Builds a JVM method descriptor by concatenating descriptors; parameters "I" and
        // "Ljava/lang/String;" with return "V" give "(ILjava/lang/String;)V", and no parameters
        // give "()V".
        val desc = "(${value.parameters.joinToString("") { it.descriptor }})${value.returns.descriptor}"
        return type(JavaMethodType(desc, value.parameters, value.returns))
    }

    fun handle(value: MemberHandle<*, *>): ConstantValue {
        // As with type(), the runtime class of the handle decides the skeleton type, and equality
        // of the handle itself decides reuse.
        val type = typeFactory.apply(AsmType.getType(value.javaClass))
        return constants.getOrPut(keyOf(type, value)) {
            ConstantValue(type, MemberHandleLiteral(value))
        }
    }

    companion object {
        /**
         * Generate the cache key of a [type] and [value].
         *
         * @param type The skeleton type.
         * @param value The constant value.
         */
        private fun keyOf(type: com.telralix.cat.bomxray.skeleton.type.Type, value: Any?) = Pair(type, value)

        private val log = KotlinLogging.logger { }
    }
}
