/*
 * Builds a Workspace by running a step pipeline that extracts summaries from a project through an
 * agent process. Callers set projectConfig and agent, which are both required, plus any optional
 * limits, and then call build(). The builder context and the agent reach the steps through shared
 * StepAttributes. The scopes collected in the context become the workspace once execute returns.
 * Prototype scope gives each injection its own mutable settings.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.common.step.StepAttributes
import com.telralix.cat.bomxray.common.step.StepPipeline
import com.telralix.cat.bomxray.javascript.agent.launch.AgentProcess
import com.telralix.cat.bomxray.javascript.callflow.project.ProjectConfig
import jakarta.inject.Inject
import jakarta.inject.Provider
import mu.KotlinLogging
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component
import kotlin.time.Duration

@Component
@Scope("prototype")
class WorkspaceBuilder(
    @Inject private val extractSummariesStepFactory: Provider<ExtractSummariesStep>,
) {
    var followDependencies: Boolean = true

    var concurrencyLimit: Int? = null

    var timeout: Duration? = null

    var projectConfig: ProjectConfig? = null

    var agent: AgentProcess? = null

    fun build(): Workspace {
        // Throws IllegalStateException if projectConfig or agent was not set before build.
        val project = checkNotNull(projectConfig) { "Project configuration required" }
        val agent = checkNotNull(agent) { "Agent process required" }

        val builderContext = WorkspaceBuilderContext()
        val attributes = StepAttributes().apply {
            set(builderContext)
            set(agent)
        }

        val pipeline = StepPipeline(attributes).also {
            // Step settings are copied in at build time, so changing followDependencies later does
            // not affect this run.
            it.add(extractSummariesStepFactory.get().also {
                it.projectConfig = project
                it.followDependencies = followDependencies
            })
        }

        // A null value leaves the pipeline's own default untouched.
        concurrencyLimit?.also { max ->
            pipeline.concurrencyLimit = max
            log.info { "Concurrency-limit: $max" }
        }

        timeout?.also { time ->
            pipeline.timeout = time
            log.info { "Timeout $time" }
        }

        // makeWorkspace reads whatever scopes were added to the context, so it must come after
        // execute.
        pipeline.execute()

        val workspace = builderContext.makeWorkspace()
        val moduleScopes = workspace.scopes.filterIsInstance<ModuleScope>()
        val applicationModuleCount = moduleScopes.count { it.application }
        // Module scopes not marked as application count as dependencies; for example, 10 module
        // scopes with 7 application ones give 3.
        val dependencyModuleCount = moduleScopes.size - applicationModuleCount

        log.debug { "Workspace built; ${workspace.scopeCount} scopes; $applicationModuleCount application modules; $dependencyModuleCount dependency modules" }

        return workspace
    }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
