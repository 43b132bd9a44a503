/*
 * Parses a dotted signature such as com.x.Foo.bar(I)V into a MethodSignature, handing the class
 * name, method name and descriptor to three injected factories. The result has empty qualifiers
 * and is tagged with DataTags.PREFIX, along with its return type and every parameter type.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.bone.graph.DataTags
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.Qualifiers
import org.springframework.stereotype.Component

@Component
class MethodSignatureFactoryImpl(
    private val classNameFactory: ClassNameFactory,
    private val methodNameFactory: MethodNameFactory,
    private val methodDescriptorFactory: MethodDescriptorFactory,
) : MethodSignatureFactory {
    override fun apply(signature: String): MethodSignature {
        // The last dot separates com.x.Foo from bar, and the search for '(' starts there, so the
        // descriptor (I)V is everything from the parenthesis on; input lacking either is rejected.
        val dindex = signature.lastIndexOf('.')
        if (dindex == -1) {
            throw IllegalArgumentException("Invalid method-signature: $signature")
        }

        val pindex = signature.indexOf('(', dindex)
        if (pindex == -1) {
            throw IllegalArgumentException("Invalid method-signature: $signature")
        }

        val className = classNameFactory.apply(signature.substring(0, dindex))
        val methodName = methodNameFactory.apply(signature.substring(dindex + 1, pindex))
        val methodDescriptor = methodDescriptorFactory.apply(signature.substring(pindex))

        val result = MethodSignature(className, methodName, methodDescriptor, Qualifiers.empty())
        // tag the signature and its components with the prefix tag
        result.tag(DataTags.PREFIX)

        result.returns.tag(DataTags.PREFIX)
        result.parameters.forEach { it.tag(DataTags.PREFIX) }

        return result
    }

}
