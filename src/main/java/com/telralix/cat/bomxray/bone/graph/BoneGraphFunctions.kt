/*
 * Helpers for building bone graphs. The file compiles to the Java class BoneGraphFunctions, so
 * Java callers reach these top-level functions through that class name.
 */
@file:JvmName("BoneGraphFunctions")

package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.Bones
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.skeleton.type.Types

/**
 * An empty bone graph holding the type nodes of the [types].
 */
fun prototype(types: Types): MutableGraph<NodeEntity, EdgeEntity> =
    Bones.prototype().apply { types.graph.nodes().forEach { addNode(it) } }

/**
 * Adds a new Contains edge from source to target and returns it, so the caller can keep a
 * reference to it.
 */
fun MutableGraph<NodeEntity, EdgeEntity>.addContainsEdge(source: NodeEntity, target: NodeEntity): Contains =
    Contains().also { addEdge(source, target, it) }
