package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.MemberHandle
import org.objectweb.asm.Handle
import java.util.function.Function

/**
 * Converts an ASM [Handle] into a field or method [MemberHandle].
 */
interface MemberHandleFactory : Function<Handle, MemberHandle<*, *>>
