/*
 * Java skeleton method node that also records the types it instantiates, the fields it accesses
 * and the methods it invokes, all empty by default.
 */
package com.telralix.cat.bomxray.java.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.FieldSignature
import com.telralix.cat.bomxray.skeleton.MethodInvoke
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import com.telralix.cat.bomxray.skeleton.type.Type

@Node(labels = [Java.LABEL, "Method"])
class JavaMethod : SkeletonMethod(), Java {
    var instantiatedTypes: Set<Type> = emptySet()

    /**
     * Signatures of accessed fields.
     */
    var accessedFields: Set<FieldSignature> = emptySet()

    /**
     * A list rather than a set, so repeated invocations and their order are kept.
     */
    var invokedMethods: List<MethodInvoke> = emptyList()
}
