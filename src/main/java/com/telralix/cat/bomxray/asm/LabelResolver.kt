package com.telralix.cat.bomxray.asm

import org.objectweb.asm.Label
import java.util.function.Function

/**
 * Names the ASM labels of a method, for diagnostics.
 */
interface LabelResolver : Function<Label, String>
