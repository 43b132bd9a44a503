/*
 * Holds a BoneValue that may be attached exactly once; reading it before attaching fails the
 * check.
 */
package com.telralix.cat.bomxray.asm.instruction

import com.telralix.cat.bomxray.bone.value.BoneValue

abstract class WrappedFrameValue : FrameValue() {
    private var attached = false
    private var value: BoneValue? = null
    
    override val isAttached: Boolean get() = attached
    override fun attach(value: BoneValue?) {
        check(!attached) { "Value already attached: $this" }
        this.value = value
        attached = true
    }
    /**
     * Null may be attached, and then get throws while getOrNull returns null.
     */
    override fun get(): BoneValue = getOrNull()!!
    override fun getOrNull(): BoneValue? {
        check(attached) { "Value not attached: $this" }
        return value
    }
}
