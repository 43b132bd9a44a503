package com.telralix.cat.bomxray.asm.skeleton

/**
 * Support for [QualifiersFactory] implementations.
 *
 * Transforms `access` codes into set of strings using provided code-name mapping.  Noop for unknown codes.
 */
abstract class QualifiersFactorySupport protected constructor(
    private val codeNames: Map<Int, String>
) {
    init {
        if (codeNames.isEmpty()) {
            throw IllegalArgumentException("At least one code-name mapping is required")
        }
    }

    protected fun flags(access: Int): Set<String> {
        val flags: MutableSet<String> = LinkedHashSet()
        // Each code is tested as a bit mask, so one access value yields every matching name, e.g.
        // access 0x0009 with a map of 0x0001 to "public" and 0x0008 to "static" gives both, in map
        // iteration order.
        codeNames.forEach { (code: Int, name: String) ->
            if (access and code != 0) {
                flags.add(name)
            }
        }
        return flags
    }
}
