/*
 * Wraps a method body graph as Bones, lists the methods it invokes by searching the graph's type
 * index for invoke expressions, and builds an empty prototype graph with the node and edge schema
 * such bodies use. methodInvokes reads graph.types, which the prototype sets to a TypeIndex.
 * Extensions on SkeletonMethod fetch a method's body and cast it to Bones.
 */
package com.telralix.cat.bomxray.bone

import com.telralix.cat.bomxray.bone.expression.StandardInvokeExpression
import com.telralix.cat.bomxray.bone.graph.Contains
import com.telralix.cat.bomxray.bone.graph.Control
import com.telralix.cat.bomxray.bone.graph.Data
import com.telralix.cat.bomxray.bone.graph.Meta
import com.telralix.cat.bomxray.bone.graph.Scope
import com.telralix.cat.bomxray.bone.graph.Throws
import com.telralix.cat.bomxray.bone.graph.TypeOf
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.statement.BoneLocation
import com.telralix.cat.bomxray.bone.statement.BoneStatement
import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.index.TypeIndex
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.schema.Schema
import com.telralix.cat.bomxray.skeleton.FieldSignature
import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.MethodInvoke
import com.telralix.cat.bomxray.skeleton.MethodParameter
import com.telralix.cat.bomxray.skeleton.MethodReturn
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * The body of a method as a bone graph: blocks, statements and values, with the signatures they call.
 */
class Bones(val graph: Graph<NodeEntity, EdgeEntity>) : MethodBody {
    /**
     * The method invoked by each invoke expression of the body.
     */
    val methodInvokes: Sequence<MethodInvoke>
        get() = graph.types.find(StandardInvokeExpression::class).map { it.invoke }

    companion object {
        /**
         * Builds a new, empty mutable graph on every call, so callers can fill it without sharing
         * state.
         */
        fun prototype(): MutableGraph<NodeEntity, EdgeEntity> =
            MutableGraph.create<NodeEntity, EdgeEntity> {
                directed = true
                // Self-loops let an edge start and end at the same node, such as a statement whose
                // control flow returns to itself.
                allowSelfLoops = true
                // Parallel edges let two edges join the same pair of nodes, for example a Data
                // edge and a TypeOf edge.
                allowParallelEdges = true
                schema = Schema.create {
                    // The node kinds the schema registers; the edge kinds follow below.
                    listOf(BoneMethod::class, BoneLabel::class, BoneStatement::class, BoneLocation::class,
                        BoneValue::class, Type::class, MethodSignature::class, MethodParameter::class,
                        MethodReturn::class, FieldSignature::class, BoneExceptionHandler::class,
                        LocalVariableMetadata::class).forEach { node(it) }
                    listOf(Control::class, Throws::class, Contains::class, Scope::class, Meta::class, Data::class,
                        TypeOf::class).forEach { edge(it) }
                }
                // methodInvokes depends on this index to find StandardInvokeExpression nodes by
                // class.
                types = TypeIndex()
            }
    }
}

/**
 * Null when the method has no body; a non-null body that is not Bones makes the cast throw
 * ClassCastException, and bones throws NullPointerException on null.
 */
val SkeletonMethod.bonesOrNull: Bones?
    get() = body?.get() as Bones?

val SkeletonMethod.bones: Bones
    get() = bonesOrNull!!
