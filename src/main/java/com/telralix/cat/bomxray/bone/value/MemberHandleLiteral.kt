/*
 * Literal holding a MemberHandle, whose equality rests on that handle's equals.
 */
package com.telralix.cat.bomxray.bone.value

import com.telralix.cat.bomxray.skeleton.MemberHandle

class MemberHandleLiteral(value: MemberHandle<*, *>) : Literal<MemberHandle<*, *>>(value)
