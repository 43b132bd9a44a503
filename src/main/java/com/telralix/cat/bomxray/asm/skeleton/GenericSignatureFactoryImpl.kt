/*
 * Wraps the signature text unchanged; nothing here parses or checks it.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.GenericSignature
import org.springframework.stereotype.Component

@Component
class GenericSignatureFactoryImpl : GenericSignatureFactory {
    override fun apply(signature: String) = GenericSignature(signature)
}
