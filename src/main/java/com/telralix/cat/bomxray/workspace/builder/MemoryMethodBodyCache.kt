/*
 * Keeps every created method body in a concurrent map, never evicting it.
 */
package com.telralix.cat.bomxray.workspace.builder

import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import java.util.concurrent.ConcurrentHashMap

/**
 * Simple in-memory [MethodBodyCache] implementation
 */
class MemoryMethodBodyCache() : MethodBodyCacheSupport() {

  private val bodies= ConcurrentHashMap<SkeletonMethod, MethodBody>()

  override operator fun get(method: SkeletonMethod): MethodBody {
    // Under a race getOrPut may run create twice; the first stored body wins.
    return bodies.getOrPut(method) { create(method) }
  }
}
