/*
 * Converts an ASM Handle into a FieldHandle or a MethodHandle according to its reference-kind tag.
 * Owner, name and descriptor go through the shared name and descriptor factories. The qualifiers
 * record the reference kind as a lowercase name, plus "interface" when the handle's owner is an
 * interface. Any tag outside the nine known kinds raises an error.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.FieldHandle
import com.telralix.cat.bomxray.skeleton.MemberHandle
import com.telralix.cat.bomxray.skeleton.MethodHandle
import com.telralix.cat.bomxray.skeleton.Qualifiers
import org.objectweb.asm.Handle
import org.objectweb.asm.Opcodes
import org.springframework.stereotype.Component

@Component
class MemberHandleFactoryImpl(
    private val classNameFactory: ClassNameFactory,

    private val fieldNameFactory: FieldNameFactory,
    private val fieldDescriptorFactory: FieldDescriptorFactory,

    private val methodNameFactory: MethodNameFactory,
    private val methodDescriptorFactory: MethodDescriptorFactory
) : MemberHandleFactory {
    override fun apply(handle: Handle): MemberHandle<*, *> {
        return when (handle.tag) {
            // These four tags are the field-access kinds: they read or write an instance or static
            // field.
            Opcodes.H_GETFIELD, Opcodes.H_GETSTATIC, Opcodes.H_PUTFIELD, Opcodes.H_PUTSTATIC -> {
                FieldHandle(
                    qualifiers = qualifiersOf(handle),
                    owner = classNameFactory.apply(handle.owner),
                    name = fieldNameFactory.apply(handle.name),
                    descriptor = fieldDescriptorFactory.apply(handle.desc)
                )
            }
            // The remaining five tags are invocation kinds. Among them, H_NEWINVOKESPECIAL refers
            // to a constructor call that also creates the object.
            Opcodes.H_INVOKEVIRTUAL, Opcodes.H_INVOKESTATIC, Opcodes.H_INVOKESPECIAL, Opcodes.H_NEWINVOKESPECIAL, Opcodes.H_INVOKEINTERFACE -> {
                MethodHandle(
                    qualifiers = qualifiersOf(handle),
                    owner = classNameFactory.apply(handle.owner),
                    name = methodNameFactory.apply(handle.name),
                    descriptor = methodDescriptorFactory.apply(handle.desc)
                )
            }
            else -> error("Unsupported handle: $handle")
        }
    }

    /**
     * The LinkedHashSet keeps insertion order, so the kind name always comes first. For example,
     * H_INVOKEINTERFACE with isInterface true yields invokeinterface followed by interface.
     * getValue would throw for an unmapped tag, but apply only calls this for mapped tags.
     */
    private fun qualifiersOf(handle: Handle): Qualifiers {
        return LinkedHashSet<String>(2).let { names ->
            names.add(CODE_NAMES.getValue(handle.tag))

            if (handle.isInterface) {
                names.add("interface")
            }

            Qualifiers.of(names)
        }
    }

    companion object {
        /**
         * This map holds exactly the nine tags that apply accepts, one name per tag.
         */
        private val CODE_NAMES = mapOf(
            Opcodes.H_GETFIELD to "getfield",
            Opcodes.H_GETSTATIC to "getstatic",
            Opcodes.H_PUTFIELD to "putfield",
            Opcodes.H_PUTSTATIC to "putstatic",
            Opcodes.H_INVOKEVIRTUAL to "invokevirtual",
            Opcodes.H_INVOKESTATIC to "invokestatic",
            Opcodes.H_INVOKESPECIAL to "invokespecial",
            Opcodes.H_NEWINVOKESPECIAL to "newinvokespecial",
            Opcodes.H_INVOKEINTERFACE to "invokeinterface"
        )
    }
}
