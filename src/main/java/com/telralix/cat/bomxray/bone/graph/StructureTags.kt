package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.expression.BoneExpression
import com.telralix.cat.bomxray.bone.expression.BoneOperator
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.graph.tag.Tag

/**
 * Tags used to encode structure in graphs.
 */
object StructureTags {

    /**
     * Tags for element positions; index(n) pairs INDEX with the number n.
     */
    val INDEX = Tag.of("index")
    fun index(index: Int) = Tag.of(INDEX, index)

    /**
     * Tags used to order structure elements.
     */
    val ORDER = Tag.of("order")
    /**
     * order(n) pairs ORDER with n, so elements can be sorted by ORDER separately from their INDEX
     * position.
     */
    fun order(order: Int) = Tag.of(ORDER, order)

    /**
     * Tags used to encode different cases.
     */
    val CASE = Tag.of("case")
    /**
     * Built from the plain name "case" rather than from CASE, unlike the LABEL_* tags below, which
     * are derived from LABEL.
     */
    val CASE_DEFAULT = Tag.of("case", "default")
    /**
     * Numbered case tag pairing CASE with the case index; CASE_DEFAULT marks the default case.
     */
    fun case(index: Int) = Tag.of(CASE, index)

    val STATIC = Tag.of("static")

    val DEFAULT = Tag.of("default")

    /**
     * Common tags to represent label points in instruction graphs.
     */
    val LABEL = Tag.of("label")
    /**
     * Fixed label roles, each derived from LABEL so they share its name while differing by role.
     */
    val LABEL_SENTINEL = Tag.of(LABEL, "sentinel")
    val LABEL_HEAD = Tag.of(LABEL, "head")
    val LABEL_NEXT = Tag.of(LABEL, "next")
    val LABEL_JUMP = Tag.of(LABEL, "jump")

    /**
     * Tag to attach block container nodes to underlying structure elements.
     */
    val BLOCK = Tag.of("block")

    /**
     * Tag to attach graph line elements back to underlying structure elements.
     */
    val LINE = Tag.of("line")

    /**
     * Tags to represent nested scopes for various constructs.
     */
    val SCOPE = Tag.of("scope")
    /**
     * Scope qualifiers; these are standalone tags, not derived from SCOPE.
     */
    val NESTED = Tag.of("nested")
    val ANONYMOUS = Tag.of("anonymous")
    val LOCAL = Tag.of("local")

    /**
     * Standalone markers for exception handling and finally constructs.
     */
    val EXCEPTION = Tag.of("exception")
    val FINALLY = Tag.of("finally")

    /**
     * Tag to represent the "kind" of a structure element.
     */
    val KIND = Tag.of("kind")

    /**
     * Tag to represent the "arity" of a structure element.
     */
    val ARITY = Tag.of("arity")

    /**
     * Tag to represent the "return type" signature of a function.
     */
    val RETURN_TYPE = Tag.of("return-type")

    /**
     * Tag to represent an "operator"
     */
    val OPERATOR = Tag.of("operator")

    /**
     * Attach a label to a structure element.
     */
    fun label(label: BoneLabel) = Tag.of(LABEL, label)

    /**
     * Attach a block to a structure element
     */
    fun block(label: BoneLabel) = Tag.of(BLOCK, label)

    /**
     * Attach a line number to a structure element.
     */
    fun line(line: Int) = Tag.of(LINE, line)

    /**
     * Attach a scope to a structure element.
     */
    fun scope(scope: BoneScope) = Tag.of(SCOPE, scope)

    /**
     * Annotate the kind of a structure element in some enumerated set.
     */
    fun kind(kind: Any) = Tag.of(KIND, kind)

    /**
     * Annotate the arity of an expression element.
     */
    fun arity(arity: BoneExpression.Arity) = Tag.of(ARITY, arity)

    /**
     * Annotate an operator symbol.
     */
    fun operator(operator: BoneOperator) = Tag.of(OPERATOR, operator.name)
}
