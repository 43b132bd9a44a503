/*
 * Builds a Callflow for a set of entry-point methods by configuring a JavaCallGraphBuilder for the
 * requested algorithm. CHA uses the builder as is, while RTA and RTA_PLUS first attach an
 * invoke-method filter made from the injected ClassNameFactory and the workspace. The factory's
 * concurrency limit is copied onto the builder before build runs. The resulting graph is then
 * wrapped in a Callflow together with the algorithm and the entry points.
 */
package com.telralix.cat.bomxray.java.callflow

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.callflow.Callflow
import com.telralix.cat.bomxray.callflow.CallflowAlgorithm
import com.telralix.cat.bomxray.callflow.CallflowFactory
import com.telralix.cat.bomxray.skeleton.ClassNameFactory
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import com.telralix.cat.bomxray.workspace.Workspace
import javax.inject.Inject
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import mu.KLogger
import mu.KotlinLogging
import org.springframework.stereotype.Component

@Component
class JavaCallflowFactory(
  @Inject private val classNameFactory: ClassNameFactory
) : CallflowFactory {

  companion object {
    private val log: KLogger = KotlinLogging.logger {}
  }

  /**
   * Copied onto every builder just before build. It defaults to 1 and can be changed on this
   * instance between calls to create.
   */
  var concurrencyLimit: Int = 1
  var timeout: Duration = 5.toDuration(DurationUnit.MINUTES)

  override fun create(
    algorithm: CallflowAlgorithm, workspace: Workspace, entryPoints: Set<SkeletonMethod>
  ): Callflow {
    log.info { "Creating $algorithm callflow for ${entryPoints.size} entry-points" }

    val started = Stopwatch.createStarted()

    // The when is used as an expression, so Kotlin requires it to cover every CallflowAlgorithm; a
    // new algorithm fails compilation until it gets a branch here.
    val builder = when (algorithm) {
      CallflowAlgorithm.CHA -> JavaCallGraphBuilder(workspace, entryPoints)

      CallflowAlgorithm.RTA -> JavaCallGraphBuilder(workspace, entryPoints).also {
        it.invokeMethodFilter = RtaInvokeMethodFilter(classNameFactory, workspace)
      }

      CallflowAlgorithm.RTA_PLUS -> JavaCallGraphBuilder(workspace, entryPoints).also {
        it.invokeMethodFilter = RtaPlusInvokeMethodFilter(classNameFactory, workspace)
      }
    }

    // This must be set before build() so that the builder runs with the configured limit.
    builder.concurrencyLimit = concurrencyLimit
    val graph = builder.build()

    val callflow = Callflow(algorithm, entryPoints, graph)
    // Stopwatch's string form reports the elapsed time since createStarted, so this logs how long
    // the build took.
    log.info { "Created callflow in $started" }
    return callflow
  }
}
