/*
 * Serves as the base for values held in a `Frame`, joining ASM's analysis `Value` with a graph
 * node that reports a slot and a type. Attaching, reading and probing a `BoneValue` all throw
 * `UnsupportedOperationException` unless a subclass overrides them, and `isAttached` defaults to
 * false.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.skeleton.graph.SkeletonNode
import com.telralix.cat.bomxray.skeleton.type.Type
import org.objectweb.asm.tree.analysis.Value

abstract class FrameValue : SkeletonNode(), Value {
    companion object {
        const val LABEL = "FrameValue"

        /**
         * Calls `get()` on each value, so one value without an override makes the whole call
         * throw.
         */
        fun get(source: List<FrameValue>): List<BoneValue> = if (source.isEmpty()) {
            emptyList<BoneValue>()
        } else {
            source.map { it.get() }
        }
    }

    abstract val slot: Int?

    abstract val type: Type

    open val isAttached: Boolean = false

    open fun attach(value: BoneValue?) {
        throw UnsupportedOperationException()
    }

    open fun get(): BoneValue {
        throw UnsupportedOperationException()
    }

    open fun getOrNull(): BoneValue? {
        throw UnsupportedOperationException()
    }
}
