/*
 * Gives graph builders a shared MutableGraph and one add helper per edge kind, each gated by its
 * own include flag. Every helper makes a fresh edge object, tags it where needed, and adds it from
 * source to target only when its flag is set. It returns the edge either way. Subclasses supply
 * build and may override the helpers. The receiver-style extensions call the two-argument members,
 * so any override is used on both paths.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.maybeAddEdgeOfType
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.tag
import mu.KLogger
import mu.KotlinLogging

/**
 * Support for [Graph] builders.
 */
abstract class GraphBuilderSupport(protected var graph: MutableGraph<NodeEntity, EdgeEntity>)
{
    /**
     * Named after the runtime class, so each subclass builder logs under its own class name.
     */
    protected val log: KLogger = KotlinLogging.logger(javaClass.name)

    /**
     * The helpers read these flags on every call, so changing one affects only edges added
     * afterwards; edges already in the graph stay.
     */
    var includeContains = true
    var includeMeta = true
    var includeScope = true
    var includeCreates = true
    var includeControl = true
    val includeThrows = true
    var includeData = true

    /**
     * Subclasses fill and return the graph; the helpers below only write into the graph field.
     */
    abstract fun build(): Graph<NodeEntity, EdgeEntity>

    /**
     * Returns the new Meta even when includeMeta is false; in that case the edge is never put into
     * the graph, so callers must not assume it is attached.
     */
    protected open fun addMetaEdge(source: NodeEntity, target: NodeEntity): Meta {
        val meta = Meta()

        // Meta and scope edges go through maybeAddEdgeOfType, while the creates, contains,
        // control, throws and data helpers call addEdge directly.
        if (includeMeta) {
            log.trace { "Add meta edge: $source -> $target" }
            graph.maybeAddEdgeOfType(source, target, meta)
        }

        return meta
    }

    protected open fun addScopeEdge(source: NodeEntity, target: NodeEntity): Scope {
        val scope = Scope()

        if (includeScope) {
            log.trace { "Add scope edge: $source -> $target" }
            graph.maybeAddEdgeOfType(source, target, scope)
        }

        return scope
    }

    protected open fun addCreatesEdge(source: NodeEntity, target: NodeEntity): Creates {
        val creates = Creates()

        if (includeCreates) {
            log.trace { "Add creates edge: $source -> $target" }
            graph.addEdge(source, target, creates)
        }

        return creates
    }

    protected open fun addContainsEdge(source: NodeEntity, target: NodeEntity): Contains {
        val contains = Contains()

        if (includeContains) {
            log.trace { "Add contains edge: $source -> $target" }
            graph.addEdge(source, target, contains)
        }

        return contains
    }

    protected open fun addControlEdge(source: NodeEntity, target: NodeEntity): Control {
        val control = Control()

        // The tag is set before the flag check, so the returned edge carries ControlTags.PREFIX
        // even when it is not added.
        control.tag(ControlTags.PREFIX)

        if (includeControl) {
            log.trace { "Add control edge: $source -> $target" }
            graph.addEdge(source, target, control)
        }

        return control
    }

    protected open fun addThrowsEdge(source: NodeEntity, target: NodeEntity): Throws {
        val t = Throws()

        // Throws edges get ControlTags.PREFIX, the same tag as control edges, rather than a tag of
        // their own.
        t.tag(ControlTags.PREFIX)

        if (includeThrows) {
            log.trace { "Add throws edge: $source -> $target" }
            graph.addEdge(source, target, t)
        }

        return t
    }

    protected open fun addDataEdge(source: NodeEntity, target: NodeEntity): Data {
        val data = Data()

        // Tagged with DataTags.PREFIX, the root df tag that every DataTags constant is built
        // under.
        data.tag(DataTags.PREFIX)

        if (includeData) {
            log.trace { "Add data edge: $source -> $target" }
            graph.addEdge(source, target, data)
        }

        return data
    }

    //
    // Receiver forms, as InstructionGraphBuilder calls them (`a.addControlEdge(b)`); the JVM names keep them apart
    // from the two-argument members.
    //

    @JvmName("addMetaEdgeTo")
    protected fun NodeEntity.addMetaEdge(target: NodeEntity): Meta = addMetaEdge(this, target)

    /**
     * Each passes its receiver as the source, so a.addScopeEdge(b) adds a scope edge a -> b
     * through the overridable member.
     */
    @JvmName("addScopeEdgeTo")
    protected fun NodeEntity.addScopeEdge(target: NodeEntity): Scope = addScopeEdge(this, target)

    @JvmName("addCreatesEdgeTo")
    protected fun NodeEntity.addCreatesEdge(target: NodeEntity): Creates = addCreatesEdge(this, target)

    @JvmName("addContainsEdgeTo")
    protected fun NodeEntity.addContainsEdge(target: NodeEntity): Contains = addContainsEdge(this, target)

    @JvmName("addControlEdgeTo")
    protected fun NodeEntity.addControlEdge(target: NodeEntity): Control = addControlEdge(this, target)

    @JvmName("addThrowsEdgeTo")
    protected fun NodeEntity.addThrowsEdge(target: NodeEntity): Throws = addThrowsEdge(this, target)

    @JvmName("addDataEdgeTo")
    protected fun NodeEntity.addDataEdge(target: NodeEntity): Data = addDataEdge(this, target)
}
