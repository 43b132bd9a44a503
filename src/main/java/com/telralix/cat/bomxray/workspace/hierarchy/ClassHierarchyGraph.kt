/*
 * Provides helpers for building a class hierarchy graph: prototype makes an empty mutable graph,
 * and each add function adds one edge of a fixed kind. Edge direction follows argument order.
 * Owners point to members and annotations to what they annotate. Classes point to their superclass
 * and interfaces, instances to their class, and namespaces to their classes.
 */
package com.telralix.cat.bomxray.workspace.hierarchy

import com.telralix.cat.bomxray.bone.graph.Annotates
import com.telralix.cat.bomxray.bone.graph.Extends
import com.telralix.cat.bomxray.bone.graph.Implements
import com.telralix.cat.bomxray.bone.graph.InstanceOf
import com.telralix.cat.bomxray.bone.graph.MemberOf
import com.telralix.cat.bomxray.bone.graph.NamespaceOf
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity

/**
 * An empty class hierarchy graph.
 */
internal fun prototype(): MutableGraph<NodeEntity, EdgeEntity> = MutableGraph.create()

internal fun MutableGraph<NodeEntity, EdgeEntity>.addMemberEdge(owner: NodeEntity, member: NodeEntity) =
    addEdge(owner, member, MemberOf())

internal fun MutableGraph<NodeEntity, EdgeEntity>.addAnnotatesEdge(annotation: NodeEntity, target: NodeEntity) =
    addEdge(annotation, target, Annotates())

/**
 * Extends and Implements both run from the subtype to its supertype.
 */
internal fun MutableGraph<NodeEntity, EdgeEntity>.addExtendsEdge(klass: NodeEntity, superClass: NodeEntity) =
    addEdge(klass, superClass, Extends())

internal fun MutableGraph<NodeEntity, EdgeEntity>.addImplementsEdge(klass: NodeEntity, intf: NodeEntity) =
    addEdge(klass, intf, Implements())

internal fun MutableGraph<NodeEntity, EdgeEntity>.addInstanceOfEdge(instance: NodeEntity, klass: NodeEntity) =
    addEdge(instance, klass, InstanceOf())

internal fun MutableGraph<NodeEntity, EdgeEntity>.addNamespaceEdge(namespace: NodeEntity, klass: NodeEntity) =
    addEdge(namespace, klass, NamespaceOf())
