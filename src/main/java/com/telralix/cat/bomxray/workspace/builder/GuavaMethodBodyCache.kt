/*
 * Builds and caches method bodies lazily in a Guava LoadingCache. On a miss the loader calls the
 * inherited create, so a method must be registered before its body is requested. A given
 * CacheBuilderSpec sets the cache's eviction limits; with none, entries are never evicted.
 */
package com.telralix.cat.bomxray.workspace.builder

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheBuilderSpec
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.telralix.cat.bomxray.common.text.ToStringBuilder
import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import mu.KotlinLogging

/**
 * Guava based [MethodBodyCache] implementation.
 */
class GuavaMethodBodyCache(private val spec: CacheBuilderSpec? = null) : MethodBodyCacheSupport() {

    companion object {
        private val log = KotlinLogging.logger { }
    }

    private val bodies: LoadingCache<SkeletonMethod, MethodBody> = (if (spec != null) {
        CacheBuilder.from(spec)
    } else CacheBuilder.newBuilder())
        .build(CacheLoader.from { method: SkeletonMethod ->
            create(method)
        })

    override operator fun get(method: SkeletonMethod): MethodBody {
        // An unregistered method makes create throw, and Guava rethrows that wrapped in
        // UncheckedExecutionException.
        return bodies.get(method)
    }

    override fun toString(): String = ToStringBuilder.create(this::class).add("spec", spec).build()
}
