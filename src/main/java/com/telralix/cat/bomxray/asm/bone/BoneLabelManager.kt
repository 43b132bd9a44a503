/*
 * Maps the labels and instructions of one method to BoneLabel values. init, allowed once per
 * instance, walks the instruction list in order: each LabelNode opens a new BoneLabel numbered
 * from 1, and every instruction is recorded under the current label in both directions. order
 * lists labels in creation order, starting with FIRST_LABEL when instructions come before any
 * label node. The get lookups use getValue, so an unknown Label, LabelNode or instruction throws
 * NoSuchElementException.
 */
package com.telralix.cat.bomxray.asm.bone

import com.google.common.collect.ImmutableList
import com.google.common.collect.LinkedListMultimap
import com.telralix.cat.bomxray.asm.LabelResolver
import com.telralix.cat.bomxray.asm.MethodContext
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.SentinelLabel
import com.telralix.cat.bomxray.bone.label.SpecialLabel
import mu.KLogger
import mu.KotlinLogging
import org.objectweb.asm.Label
import org.objectweb.asm.tree.AbstractInsnNode
import org.objectweb.asm.tree.LabelNode
import org.objectweb.asm.tree.MethodNode
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

@Component
@Scope("prototype")
class BoneLabelManager: LabelResolver {
    /**
     * Set only by init; its initialised state is what blocks a second init.
     */
    private lateinit var methodContext: MethodContext

    fun init(context: MethodContext) {
        if(this::methodContext.isInitialized) {
            throw IllegalStateException("Already initialized")
        }

        log.trace { "Init: $context" }
        methodContext = context

        detectInstructionLabels(context.method)
    }

    private val labels: MutableMap<Label, BoneLabel> = mutableMapOf()
    private val _order: MutableList<BoneLabel> = mutableListOf()

    /**
     * Returns a copy, so later labels do not show up in a list already obtained.
     */
    val order: ImmutableList<BoneLabel>
        get() = ImmutableList.copyOf(_order)

    private val instructionLabels: MutableMap<AbstractInsnNode, BoneLabel> = mutableMapOf()
    /**
     * LinkedListMultimap keeps insertion order per key, so instructions(label) returns them in
     * method order, and an empty list for a label that has none.
     */
    private val labelInstructions: LinkedListMultimap<BoneLabel, AbstractInsnNode> = LinkedListMultimap.create()
    fun instructions(label: BoneLabel): List<AbstractInsnNode> {
        return labelInstructions[label]
    }

    private fun detectInstructionLabels(method: MethodNode) {
        // ENTRY_LABEL marks that neither a label node nor any other instruction has been seen yet.
        var label: BoneLabel = SentinelLabel.ENTRY_LABEL
        var i = 1

        method.instructions.forEach { instruction ->
            if(instruction is LabelNode) {
                // For [ALOAD, LabelNode L0, RETURN], ALOAD goes under FIRST_LABEL, while L0 and
                // RETURN go under the label with index 1.
                label = create(i++, instruction.label)
            } else if(label == SentinelLabel.ENTRY_LABEL) {
                // Instructions before the first label node belong to FIRST_LABEL
                label = SpecialLabel.FIRST_LABEL
                // Added only once, since label stops being ENTRY_LABEL after this branch.
                _order += SpecialLabel.FIRST_LABEL
            }
            // A label node is mapped to the label it opens.
            instructionLabels[instruction] = label

            labelInstructions.put(label, instruction)
        }
    }

    /**
     * Throws IllegalArgumentException if the same ASM Label is registered twice.
     */
    fun create(index: Int, label: Label): BoneLabel {
        if(labels.containsKey(label)) {
            throw IllegalArgumentException("Duplicate mapping for label: $label")
        }

        return BoneLabel.create(index, label.toString()).also {
            log.trace { "Created label: $it from $label" }
            labels[label] = it
            _order += it
        }
    }

    operator fun get(label: Label): BoneLabel {
        return labels.getValue(label)
    }

    operator fun get(labelNode: LabelNode): BoneLabel {
        return get(labelNode.label)
    }

    operator fun get(instruction: AbstractInsnNode): BoneLabel {
        return instructionLabels.getValue(instruction)
    }

    /**
     * Gives LabelResolver users the BoneLabel's string form instead of ASM's.
     */
    override fun apply(label: Label): String {
        return get(label).toString()
    }

    companion object {
        private val log: KLogger = KotlinLogging.logger {}
    }
}
