/*
 * Identifies a class member by owner, qualifiers, and kind-specific name and descriptor types.
 */
package com.telralix.cat.bomxray.skeleton

import java.io.Serializable

interface MemberHandle<N : MemberName, D : MemberDescriptor> : Serializable {
    val qualifiers: Qualifiers
    val owner: ClassName

    val name: N
    val descriptor: D
}
