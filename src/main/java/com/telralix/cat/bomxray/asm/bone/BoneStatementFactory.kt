/*
 * Builds BONE statement objects for the bytecode translation, mostly from ASM tree instruction
 * nodes. Jump, branch and switch targets are turned from ASM label nodes into BONE labels through
 * the label manager. Field stores become assignments to field expressions that the expression
 * factory builds. As a prototype-scoped Spring bean, each injection point gets its own instance.
 */
package com.telralix.cat.bomxray.asm.bone

import com.telralix.cat.bomxray.bone.BoneExceptionHandler
import com.telralix.cat.bomxray.bone.expression.StandardInvokeExpression
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.statement.ArrayStoreStatement
import com.telralix.cat.bomxray.bone.statement.AssignStatement
import com.telralix.cat.bomxray.bone.statement.GotoStatement
import com.telralix.cat.bomxray.bone.statement.IfStatement
import com.telralix.cat.bomxray.bone.statement.InvokeStatement
import com.telralix.cat.bomxray.bone.statement.MonitorStatement
import com.telralix.cat.bomxray.bone.statement.ReturnStatement
import com.telralix.cat.bomxray.bone.statement.SwitchStatement
import com.telralix.cat.bomxray.bone.statement.ThrowStatement
import com.telralix.cat.bomxray.bone.value.BoneValue

import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.JumpInsnNode
import org.objectweb.asm.tree.LookupSwitchInsnNode
import org.objectweb.asm.tree.TableSwitchInsnNode
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

/**
 * Factory for producing BONE statement instances.
 */
@Component
@Scope("prototype")
class BoneStatementFactory(
    private val labelManager: BoneLabelManager,
    private val expressionFactory: BoneExpressionFactory
) {
    fun assign(
        variable: BoneValue,
        value: BoneValue
    ) = AssignStatement(variable, value)

    /**
     * A field store has no statement type of its own: it becomes an assignment whose target is the
     * field-read expression built for the same instruction and object reference.
     */
    fun putField(
        instruction: FieldInsnNode,
        objectref: BoneValue,
        value: BoneValue
    ) = assign(expressionFactory.getField(instruction, objectref), value)

    fun putStatic(instruction: FieldInsnNode, value: BoneValue) = assign(expressionFactory.getStatic(instruction), value)

    fun returnStatement(value: BoneValue) = ReturnStatement(value)

    /**
     * Builds a return that carries no value; the statement holds null where the value would be.
     */
    fun returnStatement() = ReturnStatement(null)

    fun gotoStatement(label: BoneLabel) = GotoStatement(label)

    /**
     * The ASM label node is mapped through the label manager, so the goto points at the BONE label
     * for that jump target.
     */
    fun gotoStatement(instruction: JumpInsnNode) = gotoStatement(labelManager.get(instruction.label))

    fun arrayStore(arrayref: BoneValue, index: BoneValue, value: BoneValue) =
        ArrayStoreStatement(arrayref, index, value)

    fun monitorEnter(objectref: BoneValue) = MonitorStatement(MonitorStatement.Kind.ENTER, objectref)

    fun monitorExit(objectref: BoneValue) = MonitorStatement(MonitorStatement.Kind.EXIT, objectref)

    fun throwStatement(objectref: BoneValue, handler: BoneExceptionHandler?) = ThrowStatement(objectref, handler)

    /**
     * The caller builds the condition, and only the jump target comes from the instruction; the
     * statement stores no fall-through label.
     */
    fun ifStatement(instruction: JumpInsnNode, condition: BoneValue) =
        IfStatement(condition, labelManager.get(instruction.label))

    fun switchStatement(labels: Map<Int, BoneLabel>, defaultLabel: BoneLabel, index: BoneValue) =
        SwitchStatement(labels, defaultLabel, index)

    fun tableSwitch(instruction: TableSwitchInsnNode, index: BoneValue): SwitchStatement {
        // sanity check
        require(instruction.labels.size == instruction.max - instruction.min + 1)

        // Keys are rebuilt from list positions: with min 3 and three labels, keys 3, 4 and 5 map
        // to the labels at positions 0, 1 and 2.
        val labels = instruction.labels
                .mapIndexed { i, label -> instruction.min + i to labelManager.get(label) }
                .associate { it }
                .toMap()

        return switchStatement(labels, labelManager.get(instruction.dflt), index)
    }

    fun lookupSwitch(instruction: LookupSwitchInsnNode, key: BoneValue): SwitchStatement {
        // sanity check
        val size = instruction.keys.size
        // Keys and labels are parallel lists, so their sizes must match or require throws
        // IllegalArgumentException.
        require(size == instruction.labels.size)

        // Key i is paired with label i; if a key appears twice, associate keeps the later label.
        val labels = (0 until size).associate {
            instruction.keys[it] to labelManager.get(instruction.labels[it])
        }

        return switchStatement(labels, labelManager.get(instruction.dflt), key)
    }

    /**
     * Wraps a standard invoke expression so the call stands as a statement of its own.
     */
    fun invoke(expression: StandardInvokeExpression): InvokeStatement = InvokeStatement(expression)
}
