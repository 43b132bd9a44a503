package com.telralix.cat.bomxray.workspace.builder

import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import java.util.function.Supplier

/**
 * Method body cache, which will manage disposing of [MethodBody] instances for when they are no longer needed.
 */
interface MethodBodyCache {
    /**
     * Register a method supplier with the [MethodBodyCache]
     *
     * @param method    The [SkeletonMethod] to register
     * @param factory   The [MethodBody] supplier to use to create the method's [MethodBody]
     */
    fun register(method: SkeletonMethod, factory: Supplier<MethodBody>)

    /**
     * Be careful to only have a single [MethodBody] in memory at a time.  If the memory spec is not maintained you will have
     * memory pressure.
     *
     * @param method    The [SkeletonMethod] to return the [MethodBody] for
     */
    operator fun get(method: SkeletonMethod): MethodBody
}
