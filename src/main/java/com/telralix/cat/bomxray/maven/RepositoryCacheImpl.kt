/*
 * Backs the resolver's RepositoryCache with one Guava cache, whose limits come from the given
 * spec. The session argument is never read, so every session using this instance shares the same
 * entries.
 */
package com.telralix.cat.bomxray.maven

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheBuilderSpec
import org.eclipse.aether.RepositoryCache
import org.eclipse.aether.RepositorySystemSession

/**
 * Session cache of the repository system, held in a Guava cache of the given specification.
 */
class RepositoryCacheImpl(spec: CacheBuilderSpec) : RepositoryCache {
    private val cache: Cache<Any, Any> = CacheBuilder.from(spec).build()

    override fun put(session: RepositorySystemSession, key: Any, data: Any?) {
        // The cache holds no nulls: a null entry is a removed one.
        if (data == null) cache.invalidate(key) else cache.put(key, data)
    }

    /**
     * An absent key and an evicted key both give null.
     */
    override fun get(session: RepositorySystemSession, key: Any): Any? = cache.getIfPresent(key)
}
