/*
 * Summarizes a JavaScript or TypeScript project one file at a time through the agent process. The
 * files are taken breadth-first, starting from the configured sources. execute takes the
 * WorkspaceBuilderContext and AgentProcess from the step attributes and fills a queue with the
 * source files. It then hands each dequeued Dependency, with the next module id, to a
 * DependencyProcessor. While that runs, the walker's callback appends newly seen imports to the
 * same queue. The seen set and the queue are shared by the first loop and that callback, so both
 * change only on this one thread.
 */
package com.telralix.cat.bomxray.javascript.callflow.workspace

import com.telralix.cat.bomxray.common.step.Step
import com.telralix.cat.bomxray.common.step.StepContext
import com.telralix.cat.bomxray.javascript.agent.launch.AgentProcess
import com.telralix.cat.bomxray.javascript.callflow.project.Dependency
import com.telralix.cat.bomxray.javascript.callflow.project.DependencyProcessor
import com.telralix.cat.bomxray.javascript.callflow.project.DependencyWalker
import com.telralix.cat.bomxray.javascript.callflow.project.ProjectConfig
import com.telralix.cat.bomxray.javascript.callflow.project.Resolver
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.name
import mu.KotlinLogging
import org.springframework.context.annotation.Scope
import org.springframework.stereotype.Component

/**
 * Has the agent summarize the project's source files, and with [followDependencies] every file they import, into the
 * [WorkspaceBuilderContext]; each file is one module, numbered in the order taken.
 */
@Component
@Scope("prototype")
class ExtractSummariesStep : Step {
    /**
     * Must be set before execute runs; a null value makes execute fail with an
     * IllegalStateException.
     */
    var projectConfig: ProjectConfig? = null

    /**
     * When false, the walker's callback drops every import, so only the project's own source files
     * are summarized.
     */
    var followDependencies: Boolean = true

    override suspend fun execute(context: StepContext) {
        val project = checkNotNull(projectConfig) { "Project configuration required" }
        val builderContext = context.attributes.require(WorkspaceBuilderContext::class)
        val agent = context.attributes.require(AgentProcess::class)

        // Dependency equality is by resolved path, so each file is taken once; the walker is not thread-safe, so
        // files are taken one at a time
        val seen = mutableSetOf<Dependency>()
        val queue = ArrayDeque<Dependency>()
        // The callback runs inside process(), so files found there join the queue while the loop
        // below is still draining it.
        val walker = DependencyWalker({ if (followDependencies && seen.add(it)) queue += it }, project.javaScriptConfig)
        project.sourceFiles.flatMap(::sourceFilesOf).forEach { file ->
            val resolvers = Resolver.fromFileExtension(file) + setOfNotNull(project.projectPackage?.type)
            Dependency(file, project.projectPackage, resolvers).also { if (seen.add(it)) queue += it }
        }

        // Ids are dense from 0 in queue order, so after the loop the counter equals the number of
        // files summarized. For example, three sources plus two imports get ids 0 to 4, and the
        // log reports 5.
        var moduleId = 0
        while (queue.isNotEmpty()) {
            DependencyProcessor(ModuleId(moduleId++), queue.removeFirst(), walker, builderContext, agent).process()
        }
        log.info { "Summarized $moduleId files; ${builderContext.scopeCount} scopes" }
    }

    /**
     * A directory stands for the JavaScript and TypeScript files under it, outside node_modules.
     */
    private fun sourceFilesOf(path: Path): List<Path> =
        if (!path.isDirectory()) listOf(path)
        else Files.walk(path).use { paths ->
            paths.filter { file -> path.relativize(file).none { it.name == "node_modules" } && !file.isDirectory() }
                .filter { file -> Dependency.ALL_EXTENSIONS.any { file.name.endsWith(".$it") } }
                .sorted().toList()
        }

    companion object {
        private val log = KotlinLogging.logger {}
    }
}
