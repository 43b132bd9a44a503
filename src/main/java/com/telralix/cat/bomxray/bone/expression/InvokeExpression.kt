package com.telralix.cat.bomxray.bone.expression

/**
 * Generic expression value derived from a method invocation.
 */
interface InvokeExpression
