/*
 * Converts one JavaScript dependency into workspace scopes. It asks an agent process for a
 * summarized model of the dependency's load file, then reads the resulting file of
 * length-delimited protobuf Scope messages and turns each message into a WorkspaceScope that it
 * registers with the builder context. process drives the flow: it waits for the agent, checks the
 * output file's existence, type and byte count, streams and converts scopes until the stream ends,
 * checks the scope count and then deletes the file. Module scopes are also passed to the
 * dependency walker, and every ScopeId built here pairs the constructor's moduleId with a protobuf
 * member id.
 */
package com.telralix.cat.bomxray.javascript.callflow.project

import com.google.common.hash.Hashing
import com.telralix.cat.bomxray.common.file.FileHelper
import com.telralix.cat.bomxray.javascript.agent.jsonrpc.SummerParams
import com.telralix.cat.bomxray.javascript.agent.launch.AgentProcess
import com.telralix.cat.bomxray.javascript.agent.summer.Binding
import com.telralix.cat.bomxray.javascript.agent.summer.Callsite
import com.telralix.cat.bomxray.javascript.agent.summer.Export
import com.telralix.cat.bomxray.javascript.agent.summer.ExportImportNamed
import com.telralix.cat.bomxray.javascript.agent.summer.Import
import com.telralix.cat.bomxray.javascript.agent.summer.Location
import com.telralix.cat.bomxray.javascript.agent.summer.Scope
import com.telralix.cat.bomxray.javascript.agent.summer.ScopeKind
import com.telralix.cat.bomxray.javascript.callflow.workspace.AnonymousScopeName
import com.telralix.cat.bomxray.javascript.callflow.workspace.BlockScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ClassScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ExportImportKind
import com.telralix.cat.bomxray.javascript.callflow.workspace.FunctionScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.MemberId
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleExport
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleId
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleImport
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleName
import com.telralix.cat.bomxray.javascript.callflow.workspace.ModuleScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.Named
import com.telralix.cat.bomxray.javascript.callflow.workspace.NamedScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ObjectScope
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeId
import com.telralix.cat.bomxray.javascript.callflow.workspace.ScopeName
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceBuilderContext
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceCallsite
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceLocation
import com.telralix.cat.bomxray.javascript.callflow.workspace.WorkspaceScope
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.TimeUnit
import mu.KotlinLogging

/**
 * Each instance handles a single dependency; the moduleId it receives becomes the module half of
 * every ScopeId it produces, including parent, callsite-target and binding ids.
 */
class DependencyProcessor(
    private val moduleId: ModuleId,
    private val dependency: Dependency,
    private val dependencyWalker: DependencyWalker,
    private val builderContext: WorkspaceBuilderContext,
    private val agent: AgentProcess
) {
    /**
     * Does nothing when the dependency has no load path; canonicalFile resolves relative parts and
     * links, so the agent receives a canonical absolute path.
     */
    fun process() {
        dependency.loadPath()?.toFile()?.canonicalFile?.let { file ->
            log.debug { "Request summarized model for: $file" }
            // Blocks for at most one minute; on timeout or agent failure, get throws and the
            // exception leaves process before any scope is read.
            val summerResult = agent.remote.summer(SummerParams(file.absolutePath))
                .get(1, TimeUnit.MINUTES)
            val summerFile = Paths.get(summerResult.filePath)
            // These checks throw IllegalStateException before the file is opened, so a missing
            // file or a wrong byte count stops processing with nothing added to the builder
            // context.
            check(Files.exists(summerFile)) { "Summer file not found: $summerFile" }
            check(Files.isRegularFile(summerFile)) { "Summer file is not a regular file: $summerFile" }
            val summerSize = Files.size(summerFile)
            check(summerSize == summerResult.byteCount) {
                "Expected ${summerResult.byteCount} bytes; found $summerSize bytes instead"
            }

            // Counts parsed messages so the total can be compared with the count the agent
            // reported once the stream is exhausted.
            var scopeCount = 0
            Files.newInputStream(summerFile).use { stream ->
                do {
                    // parseDelimitedFrom returns null at a clean end of stream, which ends the
                    // loop; each non-null message is counted first and then converted.
                    val scope = Scope.parseDelimitedFrom(stream)
                        ?.also { scopeCount += 1 }
                        ?.also { input ->
                            val signaturePath = signaturePathName(file.toPath(), dependency.package_)
                            // The suffix is the first 7 hex characters of the SHA-1 of the
                            // signature path, so the same signature path always gives the same
                            // suffix; it is attached to module names and anonymous scope names.
                            val uniqueSuffix = Hashing.sha1().hashString(signaturePath.toString(), Charsets.UTF_8)
                                // the first 7 characters of the signature path hash serve as the unique suffix
                                .toString().take(7)

                            // The scope is added to the builder context before a module scope is
                            // handed to the dependency walker.
                            input.convert(signaturePath, uniqueSuffix, dependency.package_)
                                .also(builderContext::addScope)
                                .also { scope ->
                                    if (scope is ModuleScope) {
                                        dependencyWalker.addModule(dependency, scope)
                                    }
                                }
                        }
                } while (scope != null)
            }

            // A mismatch throws here, so the summer file is kept, because the delete below is only
            // reached on success.
            check(scopeCount == summerResult.scopeCount) {
                "Expected ${summerResult.scopeCount} scopes; found $scopeCount scopes instead"
            }

            FileHelper.delete(summerFile)
        }
    }

    /**
     * Every scope id built by this processor shares the same moduleId; only the member id varies.
     */
    private fun scopeId(memberId: MemberId) = ScopeId(moduleId, memberId)

    /**
     * Example: with package file /p/node_modules/foo/package.json named foo, path
     * /p/node_modules/foo/lib/a.js relativizes to lib/a.js and becomes foo/lib/a.js, while
     * /p/src/b.ts relativizes to ../../../src/b.ts and becomes foo/b.ts; with no package the
     * result is just the file name.
     */
    private fun signaturePathName(path: Path, projectPackage: ProjectPackage?): Path {
        var signaturePath: Path =
            projectPackage?.file
                ?.parentFile
                ?.toPath()
                ?.toAbsolutePath()
                ?.let { rootPath -> rootPath.relativize(path) }
                ?: path.fileName

        // An absolute result is reduced to its file name, so a signature path never holds an
        // absolute location.
        signaturePath = if (signaturePath.isAbsolute) {
            signaturePath.fileName
        } else {
            // handle '..' so relativized paths don't include redundant parts
            // like `node_modules/foo/../../src/index.ts`
            if (signaturePath.any { it == Paths.get("..") }) {
                signaturePath.fileName
            } else {
                signaturePath
            }
        }

        // With no package name, the path stays unprefixed.
        projectPackage?.name?.let { projectName: String ->
            // signature paths are rooted with the project package name
            signaturePath = Paths.get(projectName).resolve(signaturePath)
        }
        return signaturePath
    }

    /**
     * Both accessors wrap the raw protobuf ids; parentMemberId is only meaningful when hasParentId
     * is true, which every caller checks first.
     */
    val Scope.memberId: MemberId get() = MemberId(id)
    val Scope.parentMemberId: MemberId get() = MemberId(parentId)
    /**
     * Dispatches on the protobuf kind; in each branch parentId and location become null when the
     * message lacks them, and any kind not listed raises IllegalStateException through error.
     */
    private fun Scope.convert(signaturePath: Path, uniqueSuffix: String, projectPackage: ProjectPackage?): WorkspaceScope =
        when (kind) {
            // The module name is used twice: with the unique suffix as the scope's name and alone
            // as its loadPath; dependency defaults to false when there is no project package.
            ScopeKind.MODULE ->
                ModuleScope(
                    moduleId = moduleId,
                    name = module.name.takeIf(String::isNotBlank)?.let {
                        // A blank module name throws IllegalArgumentException, which aborts the
                        // whole process call.
                        ModuleName(module.name, uniqueSuffix)
                    } ?: throw IllegalArgumentException("Module name must not be blank: $this"),
                    parentId = if (this.hasParentId()) scopeId(this.parentMemberId) else null,
                    location = if (this.hasLocation()) this.location.convert() else null,
                    callsites = this.callsitesList.convert(),
                    binding = this.bindingsList.convertBindings(),
                    exports = this.module.exportsList.convertExports(),
                    imports = this.module.importsList.convertImports(),
                    loadPath = Paths.get(module.name),
                    signaturePath = signaturePath,
                    dependency = projectPackage?.dependency ?: false
                )

            ScopeKind.BLOCK ->
                BlockScope(
                    moduleId = moduleId,
                    memberId = memberId,
                    parentId = if (this.hasParentId()) scopeId(this.parentMemberId) else null,
                    location = if (this.hasLocation()) this.location.convert() else null,
                    callsites = this.callsitesList.convert(),
                    binding = this.bindingsList.convertBindings()
                )

            // A present but blank function name throws; an absent name produces an anonymous name
            // built from the kind, the unique suffix and the location when there is one.
            ScopeKind.FUNCTION ->
                FunctionScope(
                    location = if (this.hasLocation()) this.location.convert() else null,
                    name =
                        if (this.function.hasName()) {
                            this@convert.function.name.takeIf { it.isNotBlank() }?.let {
                                NamedScope.create(this@convert.function.name)
                            } ?: throw IllegalArgumentException("Function name must not be blank: $this")
                        } else {
                            anonymous(
                                ScopeKind.FUNCTION,
                                uniqueSuffix,
                                if (this.hasLocation()) this.location.convert() else null
                            )
                        },
                    moduleId = moduleId,
                    memberId = memberId,
                    parentId = if (this.hasParentId()) scopeId(this.parentMemberId) else null,
                    callsites = this.callsitesList.convert(),
                    binding = this.bindingsList.convertBindings()
                )

            // Naming follows the same rules as functions: a blank name throws, and a missing name
            // falls back to an anonymous CLASS name.
            ScopeKind.CLASS ->
                ClassScope(
                    location = if (this.hasLocation()) this.location.convert() else null,
                    name = if (this.class_.hasName()) {
                        this@convert.class_.name.takeIf { it.isNotBlank() }?.let { NamedScope.create(this@convert.class_.name) }
                            ?: throw IllegalArgumentException("Class name must not be blank: $this")
                    }
                        else { anonymous(ScopeKind.CLASS, uniqueSuffix, if (this.hasLocation()) this.location.convert() else null) },
                    moduleId = moduleId,
                    memberId = memberId,
                    parentId = if (this.hasParentId()) scopeId(this.parentMemberId) else null,
                    callsites = this.callsitesList.convert(),
                    binding = this.bindingsList.convertBindings()
                )

            ScopeKind.OBJECT ->
                ObjectScope(
                    moduleId = moduleId,
                    memberId = memberId,
                    parentId = if (this.hasParentId()) scopeId(this.parentMemberId) else null,
                    location = if (this.hasLocation()) this.location.convert() else null,
                    callsites = this.callsitesList.convert(),
                    binding = this.bindingsList.convertBindings()
                )

            else -> error("Unknown scope kind: $kind")
        }

    /**
     * Anonymous names carry the kind, the file's unique suffix and an optional location, so
     * unnamed scopes from different files can be told apart.
     */
    private fun anonymous(kind: ScopeKind, uniqueSuffix: String, location: WorkspaceLocation?): ScopeName =
        AnonymousScopeName.create(kind, uniqueSuffix, location)

    private fun Location.convert() = WorkspaceLocation(line, column)
    private fun List<Callsite>.convert(): List<WorkspaceCallsite> = map { it.convert() }
    /**
     * A present but blank function name or receiver throws IllegalArgumentException; absent fields
     * become null, and a target scope id, when present, is resolved within this processor's
     * moduleId.
     */
    private fun Callsite.convert(): WorkspaceCallsite {
        val functionName = if (this.hasFunctionName()) this.functionName.takeIf(String::isNotBlank)
            ?: throw IllegalArgumentException("Callsite function_name must not be blank: $this") else null
        val receiverName = if (this.hasReceiver()) this.receiver.takeIf(String::isNotBlank)
            ?: throw IllegalArgumentException("Callsite receiver_name must not be blank: $this") else null
        val name: ScopeName? = if (this.hasFunctionName()) NamedScope.create(this.functionName) else null
        return WorkspaceCallsite(
            functionName = name,
            receiverName = if (this.hasReceiver()) receiverName else null,
            location = if (this.hasLocation()) location.convert() else null,
            targetScopeId = if (this.hasScopeId()) scopeId(MemberId(this.scopeId)) else null
        )
    }

    /**
     * associate keeps the last pair for a repeated key, so when two bindings share a name the
     * later one wins.
     */
    private fun List<Binding>.convertBindings(): Map<String, ScopeId> = associate { it.convert() }
    /**
     * A blank binding name throws IllegalArgumentException; otherwise the binding's scope id is
     * qualified with this processor's moduleId.
     */
    private fun Binding.convert(): Pair<String, ScopeId> = name.takeIf(String::isNotBlank)
        ?.let { Pair(name, scopeId(MemberId(scopeId))) }
        ?: throw IllegalArgumentException("Binding name must not be blank: $this")

    private fun List<Export>.convertExports(): List<ModuleExport> = map { it.convert() }
    /**
     * default_ records only whether the default field is present, not its value; star falls back
     * to false and the other optional fields to null.
     */
    private fun Export.convert() = ModuleExport(
        source = if (this.hasSource()) this.source else null,
        kind = this.kind.convertKind(),
        default_ = this.hasDefault(),
        star = if (this.hasStar()) this.star else false,
        namespace = if (this.hasNamespace()) this.namespace else null,
        named = if (this.hasNamed()) this.named.convert() else null,
    )

    private fun List<Import>.convertImports(): List<ModuleImport> = map { it.convert() }
    /**
     * Unlike the optional fields, source is read without a presence check; require falls back to
     * false like star.
     */
    private fun Import.convert() = ModuleImport(
        source = this.source,
        kind = this.kind.convertKind(),
        default_ = this.hasDefault(),
        localName = if (this.hasLocalName()) this.localName else null,
        namespace = if (this.hasNamespace()) this.namespace else null,
        star = if (this.hasStar()) this.star else false,
        named = if (this.hasNamed()) this.named.convert() else null,
        require = if (this.hasRequire()) this.require else false,
    )

    private fun ExportImportNamed.convert() = Named(localName, exportName, asString)
    /**
     * Matching is exact and case-sensitive, so any string other than these three, such as "Type",
     * maps to Unknown instead of failing.
     */
    private fun String.convertKind(): ExportImportKind =
        when (this) {
            "typeof" -> ExportImportKind.TypeOf
            "type" -> ExportImportKind.Type
            "value" -> ExportImportKind.Value
            else -> ExportImportKind.Unknown
        }

    companion object {
        /**
         * Used only for the debug message in process that names the file being summarized.
         */
        private val log = KotlinLogging.logger { }
    }
}
