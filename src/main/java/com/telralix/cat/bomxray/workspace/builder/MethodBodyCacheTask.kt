package com.telralix.cat.bomxray.workspace.builder

import com.telralix.cat.bomxray.common.task.Task
import com.telralix.cat.bomxray.common.task.TaskContext
import com.telralix.cat.bomxray.skeleton.MethodBody
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import java.util.function.Supplier
import mu.KotlinLogging

/**
 * [Task] which will register [SkeletonMethod] bodies with the [MethodBodyCache].  The [MethodBodyCache]
 * will then manage the lifecycle of the [SkeletonMethod] bodies and disposing when no longer needed.
 * @param cache the [MethodBodyCache] to register methods with
 */
class MethodBodyCacheTask(private val cache: MethodBodyCache) : Task {

  companion object {
    private val log = KotlinLogging.logger {}
  }

  override fun run(context: TaskContext) {
    log.info { "Register methods with cache" }
    val builderContext = context.attributes.require(WorkspaceBuilderContext::class)

    var methodCount = 0

    // scan class skeletons register the body factories with the method body cache
    for (entry in builderContext.entries.values) {
      val klass = entry.klass
      for (method in klass.methods) {
        // Methods with a null body are skipped and never registered, so a later cache get for them
        // would fail.
        method.body?.let { body -> // only handle concrete methods
          method.body = registerMethod(method, body)
          methodCount += 1
        }
      }
    }

    log.info { "Registered $methodCount methods with cache" }
  }

  /**
   * Register the method spec with the cache and return a supplier which will get the method body from the cache
   * @param method    The [SkeletonMethod] to register
   * @param body      A supplier the cache should use to create the method body.
   *                  The supplied body is _not_ used, and only used by the cache to construct instances.
   */
  private fun registerMethod(method: SkeletonMethod, body: Supplier<MethodBody>): Supplier<MethodBody> {
    // Running this task twice over the same cache throws, because each method is already
    // registered.
    cache.register(method, body)
    return Supplier<MethodBody> { cache[method] }
  }
}
