/*
 * Creates named BONE variables for one method's local slots and for temporaries. Call init once
 * with the method context before creating any local or parameter, because slot classification
 * reads the context's static flag and parameter types. Locals and parameters get one id for each
 * slot and type pair. Temporaries draw from the same counter, so no id repeats within one manager.
 */
package com.telralix.cat.bomxray.asm.bone

import com.telralix.cat.bomxray.asm.DiagnosticHelper
import com.telralix.cat.bomxray.asm.MethodContext
import com.telralix.cat.bomxray.asm.instruction.OpcodeHelper
import com.telralix.cat.bomxray.bone.variable.BoneSymbol
import com.telralix.cat.bomxray.bone.variable.BoneVariable
import com.telralix.cat.bomxray.bone.variable.LocalVariable
import com.telralix.cat.bomxray.bone.variable.TemporaryVariable
import com.telralix.cat.bomxray.bone.variable.naming.SimpleVariableNameStrategy
import com.telralix.cat.bomxray.bone.variable.naming.VariableNameStrategy
import com.telralix.cat.bomxray.skeleton.type.Type

import mu.KotlinLogging

import org.objectweb.asm.tree.VarInsnNode
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

@Component
@Scope("prototype")
class BoneVariableManager(
    private var diagnosticHelper: DiagnosticHelper
) {
    companion object {
        private val log = KotlinLogging.logger {}
    }

    /**
     * Public and mutable so callers can swap the naming scheme; names are fixed when a variable is
     * created, so variables made before a swap keep their old names.
     */
    var variableNameStrategy: VariableNameStrategy = SimpleVariableNameStrategy.Builder().build()
    private lateinit var methodContext: MethodContext
    private var counter = 0
    /**
     * Holds the id first given to each slot and type pair, so reading the same slot with the same
     * type again gives back the same name.
     */
    private val slotTypeUnique: MutableMap<Pair<Int, Type>,Int> = mutableMapOf()

    fun init(context: MethodContext) {
        // One manager serves one method, so a second init throws IllegalStateException.
        if (this::methodContext.isInitialized) {
            throw IllegalStateException("Already initialized")
        }
        log.trace {"Init: $context"}
        methodContext = context
    }

    private fun kindOf(index: Int): BoneSymbol.Kind {
        // Slots are counted per JVM word, so a long or double parameter takes two.
        val parameterSlots = methodContext.parameters.sumOf { OpcodeHelper.sizeOf(it) }
        // Example: an instance method taking a long and an int has 3 parameter slots. Slot 0 is
        // THIS, slots 1 to 3 are PARAM and slot 4 onward is LOCAL. Static, the same method has
        // PARAM at slots 0 to 2 and LOCAL from slot 3.
        return when {
            !methodContext.isStatic && index == 0 -> BoneSymbol.Kind.THIS
            methodContext.isStatic && 0 <= index && index < parameterSlots -> BoneSymbol.Kind.PARAM
            // For an instance method slot 0 is this, so parameters occupy slots 1 through the
            // parameter slot count.
            1 <= index && index <= parameterSlots -> BoneSymbol.Kind.PARAM
            else -> BoneSymbol.Kind.LOCAL
        }
    }

    /**
     * Example: slot 2 used as one type first takes the next counter value, say 5. Using slot 2
     * with that type again returns 5, while slot 2 with a different type gets a new value.
     */
    private fun unique(index: Int, type: Type) = slotTypeUnique.getOrPut(index to type) { counter++ }

    /**
     * Builds a variable the same way as createLocal, but takes the slot index directly instead of
     * reading it from an instruction.
     */
    fun createParameter(index: Int, type: Type): BoneVariable {
        log.trace {"Create parameter: $index; type: $type"}
        val kind = kindOf(index)
        val uniqueName = variableNameStrategy.createLocalName(index, type, kind, unique(index, type))
        val symbol = BoneSymbol(kind, uniqueName, type)
        val variable = LocalVariable(symbol, type, uniqueName, index)
        log.trace {"Created parameter: $variable"}
        return variable
    }

    fun createLocal(instruction: VarInsnNode, type: Type): LocalVariable {
        log.trace {"Create local: ${diagnosticHelper.describe(instruction)} of type: $type"}
        val index = instruction.`var`
        val kind = kindOf(index)
        val uniqueName = variableNameStrategy.createLocalName(index, type, kind, unique(index, type))
        val symbol = BoneSymbol(kind, uniqueName, type)
        val variable = LocalVariable(symbol, type, uniqueName, index)
        log.trace {"Created local: $variable"}
        return variable
    }

    fun createTemporary(type: Type): TemporaryVariable {
        log.trace {"Create temporary: $type"}
        // Ids for temporaries are never reused: each call moves on the counter that unique also
        // draws from.
        val unique = counter++
        val name = variableNameStrategy.createTemporaryName(type, unique)
        val variable = TemporaryVariable(type, unique, name)
        log.trace {"Created temporary: $variable"}
        return variable
    }
}
