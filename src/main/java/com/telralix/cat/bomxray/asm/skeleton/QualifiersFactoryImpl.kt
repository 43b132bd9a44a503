/*
 * Three Spring components convert an access word into Qualifiers. Each one gives
 * QualifiersFactorySupport its own map from ASM access bit to flag name, and flags(access) is
 * computed from that map. The method factory also adds a default flag that no access bit carries.
 * The maps include ASM's ACC_DEPRECATED and ACC_RECORD, which ASM derives from class attributes
 * rather than from the class file's 16-bit access field.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_ABSTRACT
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_ANNOTATION
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_BRIDGE
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_DEFAULT
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_DEPRECATED
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_ENUM
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_FINAL
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_INTERFACE
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_MANDATED
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_MODULE
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_NATIVE
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_PRIVATE
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_PROTECTED
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_PUBLIC
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_RECORD
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_STATIC
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_STRICT
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_SUPER
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_SYNCHRONIZED
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_SYNTHETIC
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_TRANSIENT
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_VARARGS
import com.telralix.cat.bomxray.asm.skeleton.QualifierFlags.FLAG_VOLATILE
import com.telralix.cat.bomxray.skeleton.ClassKind
import com.telralix.cat.bomxray.skeleton.ClassKinds
import com.telralix.cat.bomxray.skeleton.Qualifiers
import org.objectweb.asm.Opcodes.*
import org.springframework.stereotype.Component

/*
 * The same bit means different flags for classes, fields and methods (e.g. ACC_SUPER, ACC_SYNCHRONIZED), hence one
 * code-name map per element kind.
 */

@Component
class ClassQualifiersFactoryImpl : QualifiersFactorySupport(mapOf(
    ACC_PUBLIC to FLAG_PUBLIC, ACC_PRIVATE to FLAG_PRIVATE, ACC_PROTECTED to FLAG_PROTECTED, ACC_STATIC to FLAG_STATIC,
    ACC_FINAL to FLAG_FINAL, ACC_SUPER to FLAG_SUPER, ACC_INTERFACE to FLAG_INTERFACE, ACC_ABSTRACT to FLAG_ABSTRACT,
    ACC_SYNTHETIC to FLAG_SYNTHETIC, ACC_ANNOTATION to FLAG_ANNOTATION, ACC_ENUM to FLAG_ENUM, ACC_MODULE to FLAG_MODULE,
    ACC_RECORD to FLAG_RECORD, ACC_DEPRECATED to FLAG_DEPRECATED,
)), ClassQualifiersFactory {
    /**
     * For example, a typical public class with access 0x0021 (ACC_PUBLIC or ACC_SUPER) gives
     * public and super.
     */
    override fun apply(access: Int): Qualifiers = Qualifiers.of(flags(access))
}

/**
 * In this map, bits 0x40 and 0x80 read as volatile and transient; for methods the same bits mean
 * bridge and varargs.
 */
@Component
class FieldQualifiersFactoryImpl : QualifiersFactorySupport(mapOf(
    ACC_PUBLIC to FLAG_PUBLIC, ACC_PRIVATE to FLAG_PRIVATE, ACC_PROTECTED to FLAG_PROTECTED, ACC_STATIC to FLAG_STATIC,
    ACC_FINAL to FLAG_FINAL, ACC_VOLATILE to FLAG_VOLATILE, ACC_TRANSIENT to FLAG_TRANSIENT,
    ACC_SYNTHETIC to FLAG_SYNTHETIC, ACC_ENUM to FLAG_ENUM, ACC_DEPRECATED to FLAG_DEPRECATED,
)), FieldQualifiersFactory {
    override fun apply(access: Int): Qualifiers = Qualifiers.of(flags(access))
}

/**
 * In this map, bit 0x20 reads as synchronized rather than super, and 0x8000 as mandated.
 */
@Component
class MethodQualifiersFactoryImpl : QualifiersFactorySupport(mapOf(
    ACC_PUBLIC to FLAG_PUBLIC, ACC_PRIVATE to FLAG_PRIVATE, ACC_PROTECTED to FLAG_PROTECTED, ACC_STATIC to FLAG_STATIC,
    ACC_FINAL to FLAG_FINAL, ACC_SYNCHRONIZED to FLAG_SYNCHRONIZED, ACC_BRIDGE to FLAG_BRIDGE,
    ACC_VARARGS to FLAG_VARARGS, ACC_NATIVE to FLAG_NATIVE, ACC_ABSTRACT to FLAG_ABSTRACT, ACC_STRICT to FLAG_STRICT,
    ACC_SYNTHETIC to FLAG_SYNTHETIC, ACC_MANDATED to FLAG_MANDATED, ACC_DEPRECATED to FLAG_DEPRECATED,
)), MethodQualifiersFactory {
    /**
     * An interface method with code that is neither static nor private is a default method.
     */
    override fun apply(kind: ClassKind, access: Int): Qualifiers {
        // The mapped flags are computed first, so a default method keeps all its other qualifiers
        // as well.
        val flags = flags(access)
        // Abstract methods have no code, so leaving out ACC_ABSTRACT is what picks interface
        // methods that have a body. For example, 0x0001 (public) becomes default, while 0x0401
        // (public abstract) and 0x0002 (private) do not.
        if (kind == ClassKinds.INTERFACE_KIND && (access and (ACC_ABSTRACT or ACC_STATIC or ACC_PRIVATE)) == 0) {
            // FLAG_DEFAULT comes only from this step, because no access bit maps to it.
            return Qualifiers.of(flags + FLAG_DEFAULT)
        }
        return Qualifiers.of(flags)
    }
}
