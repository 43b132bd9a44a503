/*
 * Turns ASM instruction nodes and already-built values into bone expression nodes for operators,
 * object creation, casts, type tests, field reads, arrays and method calls. Each overload that
 * takes an instruction decodes its owner, descriptor or operand through the injected factories and
 * hands plain types and names to a matching overload, which builds the BoneExpression,
 * FieldExpression or StandardInvokeExpression. Field and method signatures are cached per
 * instance, so repeated accesses to one member share a single signature object that is tagged
 * PREFIX once, when it is created. With prototype scope, Spring creates a new instance for each
 * injection, so these caches are never shared between users.
 */
package com.telralix.cat.bomxray.asm.bone

import com.telralix.cat.bomxray.asm.instruction.OpcodeHelper
import com.telralix.cat.bomxray.asm.skeleton.FieldDescriptorFactory
import com.telralix.cat.bomxray.asm.skeleton.FieldNameFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodDescriptorFactory
import com.telralix.cat.bomxray.asm.skeleton.MethodNameFactory
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory
import com.telralix.cat.bomxray.bone.expression.BoneExpression
import com.telralix.cat.bomxray.bone.expression.BoneOperator
import com.telralix.cat.bomxray.bone.expression.BoneOperators
import com.telralix.cat.bomxray.bone.expression.FieldExpression
import com.telralix.cat.bomxray.bone.expression.StandardInvokeExpression
import com.telralix.cat.bomxray.bone.graph.DataTags
import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.bone.value.ReferenceValue
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.FieldDescriptor
import com.telralix.cat.bomxray.skeleton.FieldName
import com.telralix.cat.bomxray.skeleton.FieldSignature
import com.telralix.cat.bomxray.skeleton.InvokeKind
import com.telralix.cat.bomxray.skeleton.InvokeKinds
import com.telralix.cat.bomxray.skeleton.MethodDescriptor
import com.telralix.cat.bomxray.skeleton.MethodInvoke
import com.telralix.cat.bomxray.skeleton.MethodName
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.Qualifiers
import com.telralix.cat.bomxray.skeleton.type.Type
import com.telralix.cat.bomxray.skeleton.type.java.JavaArrayType
import com.telralix.cat.bomxray.skeleton.type.java.JavaBooleanType
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import org.objectweb.asm.tree.FieldInsnNode
import org.objectweb.asm.tree.IntInsnNode
import org.objectweb.asm.tree.MethodInsnNode
import org.objectweb.asm.tree.MultiANewArrayInsnNode
import org.objectweb.asm.tree.TypeInsnNode
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

@Scope("prototype")
@Component
class BoneExpressionFactory(
  private val typeFactory: TypeFactory,
  private val classNameFactory: ClassNameFactory,
  private val fieldNameFactory: FieldNameFactory,
  private val fieldDescriptorFactory: FieldDescriptorFactory,
  private val methodNameFactory: MethodNameFactory,
  private val methodDescriptorFactory: MethodDescriptorFactory
) {
  /**
   * Keyed by owner, name and descriptor only, and shared by getField and getStatic, so an entry
   * keeps the qualifiers of whichever method created it first.
   */
  private val fieldSignatures = mutableMapOf<Triple<ClassName, FieldName, FieldDescriptor>, FieldSignature>()
  /**
   * The invoke kind is not part of the key, so one method reached through different kinds gets one
   * shared signature.
   */
  private val methodSignatures = mutableMapOf<Triple<ClassName, MethodName, MethodDescriptor>, MethodSignature>()

  fun binary(type: Type, operator: BoneOperator, value1: BoneValue, value2: BoneValue): BoneExpression {
    return BoneExpression(type, operator, listOf(value1, value2))
  }

  fun binary(type: Type, opcode: Int, value1: BoneValue, value2: BoneValue): BoneExpression {
    // OpcodeHelper.operatorOf maps the arithmetic or comparison opcode to an operator, and the
    // operands keep the order they were passed in.
    return binary(type, OpcodeHelper.operatorOf(opcode), value1, value2)
  }

  fun negate(type: Type, value: BoneValue): BoneExpression {
    return BoneExpression(type, BoneOperators.UNARY_MINUS, listOf(value))
  }

  fun add(type: Type, value1: BoneValue, value2: BoneValue): BoneExpression {
    return binary(type, BoneOperators.ADDITION, value1, value2)
  }

  //
  // Named conversion functions
  //

  fun newInstance(instruction: TypeInsnNode): BoneExpression {
    // TypeInsnNode.desc holds an internal name rather than a field descriptor, hence
    // getObjectType. The created type is both the result type and the single operand.
    val type = typeFactory.apply(org.objectweb.asm.Type.getObjectType(instruction.desc))
    return BoneExpression(type, BoneOperators.NEW, listOf(ReferenceValue(type)))
  }

  fun cast(value: BoneValue, expectedType: Type): BoneExpression {
    // The operands are the value first and then the target type as a reference, and the whole
    // expression takes the target type.
    return binary(expectedType, BoneOperators.CAST, value, ReferenceValue(expectedType))
  }

  fun cast(instruction: TypeInsnNode, objectref: BoneValue): BoneExpression {
    val expectedType = typeFactory.apply(org.objectweb.asm.Type.getObjectType(instruction.desc))
    return cast(objectref, expectedType)
  }

  fun instanceOf(objectref: BoneValue, expectedType: Type): BoneExpression {
    // The operand order is the reverse of cast, with the type first and the object second. The
    // result is always boolean.
    return binary(JavaBooleanType, BoneOperators.INSTANCE_OF, ReferenceValue(expectedType), objectref)
  }

  fun instanceOf(instruction: TypeInsnNode, objectref: BoneValue): BoneExpression {
    val type = typeFactory.apply(org.objectweb.asm.Type.getObjectType(instruction.desc))
    return instanceOf(objectref, type)
  }

  /**
   * When no owner is given, the static type of objectref is used as the owner.
   */
  fun getField(objectref: BoneValue, fieldType: Type, fieldName: String, ownerType: Type = objectref.type): FieldExpression {
    // The owner is the class the instruction names when there is one, so the same field read
    // through a subtype gets the same signature.
    val owner = classNameFactory.apply(ownerType.descriptor)
    val name = fieldNameFactory.apply(fieldName)
    val descriptor = fieldDescriptorFactory.apply(fieldType.descriptor)

    // Only the first access creates and tags the signature, with empty qualifiers. Later accesses
    // with an equal key return that same object.
    val signature = fieldSignatures.getOrPut(Triple(owner, name, descriptor)) {
      FieldSignature(owner, name, descriptor, Qualifiers.empty()).also {
        it.tag(DataTags.PREFIX)
      }
    }

    return FieldExpression(objectref, signature)
  }

  fun getField(instruction: FieldInsnNode, objectref: BoneValue): FieldExpression {
    val type = typeFactory.apply(org.objectweb.asm.Type.getType(instruction.desc))
    val owner = typeFactory.apply(org.objectweb.asm.Type.getObjectType(instruction.owner))
    val name = instruction.name

    return getField(objectref, type, name, owner)
  }

  fun getStatic(classref: Type, fieldType: Type, fieldName: String): FieldExpression {
    val owner = classNameFactory.apply(classref.descriptor)
    val name = fieldNameFactory.apply(fieldName)
    val descriptor = fieldDescriptorFactory.apply(fieldType.descriptor)

    // This shares its map with getField, so if getField created the entry first, the cached
    // signature lacks the static qualifier.
    val signature = fieldSignatures.getOrPut(Triple(owner, name, descriptor)) {
      FieldSignature(owner, name, descriptor, Qualifiers.of("static")).also {
        it.tag(DataTags.PREFIX)
      }
    }

    // No object exists for a static read, so a reference to the owner class stands in as the
    // receiver.
    return FieldExpression(ReferenceValue(classref), signature)
  }

  fun getStatic(instruction: FieldInsnNode): FieldExpression {
    val owner = typeFactory.apply(org.objectweb.asm.Type.getObjectType(instruction.owner))
    val type = typeFactory.apply(org.objectweb.asm.Type.getType(instruction.desc))
    val name = instruction.name
    return getStatic(owner, type, name)
  }

  fun newPrimitiveArray(elementType: Type, length: BoneValue): BoneExpression {
    // This builds exactly what newReferenceArray builds: a one-dimensional array of elementType,
    // with the element type as the first operand and the length as the second.
    return binary(JavaArrayType(elementType, 1), BoneOperators.NEW_ARRAY, ReferenceValue(elementType), length)
  }

  fun newPrimitiveArray(instruction: IntInsnNode, length: BoneValue): BoneExpression {
    val typeCode = instruction.operand
    // For NEWARRAY the operand is an array type code, not a type descriptor, so
    // OpcodeHelper.arrayElementTypeOf maps it to the element type.
    return newPrimitiveArray(OpcodeHelper.arrayElementTypeOf(typeCode), length)
  }

  fun newReferenceArray(elementType: Type, length: BoneValue): BoneExpression {
    return binary(JavaArrayType(elementType, 1), BoneOperators.NEW_ARRAY, ReferenceValue(elementType), length)
  }

  fun newReferenceArray(instruction: TypeInsnNode, length: BoneValue): BoneExpression {
    val type = typeFactory.apply(org.objectweb.asm.Type.getObjectType(instruction.desc))
    return newReferenceArray(type, length)
  }

  fun multiAnewArray(elementType: Type, dimensions: Int, lengths: List<BoneValue>): BoneExpression {
    // The dimension count comes from the array type and not from lengths.size, so lengths may hold
    // fewer entries than dimensions. All lengths become operands in the order given.
    return BoneExpression(JavaArrayType(elementType, dimensions), BoneOperators.NEW_MULTIARRAY, lengths)
  }

  fun multiAnewArray(instruction: MultiANewArrayInsnNode, lengths: List<BoneValue>): BoneExpression {
    // The descriptor of MULTIANEWARRAY names the full array type, so its element type and
    // dimension count are taken from it before passing them on.
    val arrayType = org.objectweb.asm.Type.getType(instruction.desc)
    // For a desc of [[I, elementType is int and dimensions is 2, so the result is a
    // two-dimensional int array type.
    val elementType = typeFactory.apply(arrayType.elementType)
    return multiAnewArray(elementType, arrayType.dimensions, lengths)
  }

  fun arrayLength(arrayref: BoneValue): BoneExpression {
    // The result is always int, whatever the array's element type.
    return BoneExpression(JavaIntType, BoneOperators.ARRAY_LENGTH, listOf(arrayref))
  }

  fun arrayLoad(elementType: Type, arrayref: BoneValue, index: BoneValue): BoneExpression {
    // The result type is whatever element type the caller passes, with the array first and the
    // index second.
    return binary(elementType, BoneOperators.ARRAY_LOAD, arrayref, index)
  }

  /**
   * As an operator fun, this can be called as factory(kind, owner, name, descriptor, arguments).
   */
  operator fun invoke(kind: InvokeKind, owner: ClassName, name: MethodName, descriptor: MethodDescriptor, arguments: List<BoneValue>): BoneExpression {
    val signature = methodSignatures.getOrPut(Triple(owner, name, descriptor)) {
      MethodSignature(owner, name, descriptor, Qualifiers.empty()).also {
        // The signature, its return value and each parameter are tagged PREFIX only when the
        // signature is first created.
        it.tag(DataTags.PREFIX)
        it.returns.tag(DataTags.PREFIX)

        for (parameter in it.parameters)
          parameter.tag(DataTags.PREFIX)
      }
    }

    val receiver: BoneValue
    val args: List<BoneValue>

    if (kind == InvokeKinds.STATIC_KIND) {
      // Static calls have no receiver on the stack, so a reference to the owner class is built
      // from its internal name, as in getStatic, and every value is an argument.
      receiver = ReferenceValue(typeFactory.apply(org.objectweb.asm.Type.getObjectType(owner.internalName)))
      args = arguments
    } else {
      // For non-static kinds the first value is the receiver and the rest are the arguments, so
      // arguments must hold at least one element or this throws IndexOutOfBoundsException. With
      // arguments = [obj, a, b], receiver is obj and args are [a, b].
      receiver = arguments[0]
      args = if (arguments.size == 1) emptyList() else arguments.subList(1, arguments.size)
    }

    // Any kind outside these four throws IllegalStateException, but only after its signature has
    // already been cached.
    val operator = when (kind) {
      InvokeKinds.VIRTUAL_KIND -> BoneOperators.INVOKE_VIRTUAL
      InvokeKinds.INTERFACE_KIND -> BoneOperators.INVOKE_INTERFACE
      InvokeKinds.STATIC_KIND -> BoneOperators.INVOKE_STATIC
      InvokeKinds.SPECIAL_KIND -> BoneOperators.INVOKE_SPECIAL
      else -> throw IllegalStateException("Unable to convert kind to operator: $kind")
    }

    return StandardInvokeExpression(operator, MethodInvoke(kind, signature), receiver, args)
  }

  fun invoke(instruction: MethodInsnNode, values: List<BoneValue>): BoneExpression {
    // OpcodeHelper.invokeKindOf picks the kind from the opcode. For non-static opcodes, values
    // must start with the receiver, followed by the arguments in order.
    val kind = OpcodeHelper.invokeKindOf(instruction.opcode)
    val owner = classNameFactory.apply(instruction.owner)
    val name = methodNameFactory.apply(instruction.name)
    val descriptor = methodDescriptorFactory.apply(instruction.desc)

    return invoke(kind, owner, name, descriptor, values)
  }
}
