/*
 * Wraps a MemberHandle as a literal, comparing equal when the handles are equal.
 */
package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.MemberHandle

class MemberHandleLiteral(value: MemberHandle<*, *>): Literal<MemberHandle<*, *>>(value)
