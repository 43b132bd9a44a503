/*
 * Loads and saves a package's skeleton data through the FileStore, addressed by package
 * coordinates plus a relative path: one manifest.json, one skeleton.json per class, and one
 * bones.json graph per method. All JSON passes through a single ObjectMapper from the factory. The
 * pretty-printing writers and the document reader are built from it lazily and share one printer.
 * Each read turns only FileNotFoundException into null, so any other I/O or parse error reaches
 * the caller.
 */
package com.telralix.cat.bomxray.modelstore

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectReader
import com.fasterxml.jackson.databind.ObjectWriter
import com.fasterxml.jackson.core.type.TypeReference
import com.google.common.io.ByteSource
import com.telralix.cat.bomxray.bone.Bones
import com.telralix.cat.bomxray.bone.bonesOrNull
import com.telralix.cat.bomxray.bone.graph.prototype
import com.telralix.cat.bomxray.container.SkeletonContainer
import com.telralix.cat.bomxray.container.SkeletonContainerManifest
import com.telralix.cat.bomxray.graph.jackson.GraphDocument
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.jackson.BetterPrettyPrinter
import com.telralix.cat.bomxray.java.type.JavaTypesFactory
import com.telralix.cat.bomxray.skeleton.ClassName
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.skeleton.SkeletonMethod
import java.io.FileNotFoundException
import java.time.Instant
import jakarta.inject.Inject
import mu.KotlinLogging
import org.sonatype.goodies.packageurl.PackageUrl

class SkeletonModelStore
@Inject
constructor(
    private val mapperFactory: ObjectMapperFactory,
    private val fileStore: FileStore
) {
    // The lazy readers and writers below take whatever this field holds when each is first used.
    private var mapper: ObjectMapper = mapperFactory.create()

    private val prettyPrinter = BetterPrettyPrinter()

    // Built on the first manifest store, then reused; it pretty-prints with the shared printer.
    private val manifestWriter: ObjectWriter by lazy { mapper.writerFor(SkeletonContainerManifest::class.java).with(prettyPrinter) }

    private val classWriter: ObjectWriter by lazy { mapper.writerFor(SkeletonClass::class.java).with(prettyPrinter) }

    private val documentReader: ObjectReader by lazy { mapper.readerFor(documentType) }

    private val documentWriter: ObjectWriter by lazy { mapper.writerFor(documentType).with(prettyPrinter) }

    fun readManifest(coordinates: PackageUrl): SkeletonContainerManifest? {
        return try {
            // use closes the stream even when parsing throws.
            fileStore.openStream(coordinates, "manifest.json").use { mapper.readValue(it, SkeletonContainerManifest::class.java) }
        }
        catch (e: FileNotFoundException) {
            log.trace { "Not found: $e" }
            null
        }
    }

    fun storeManifest(coordinates: PackageUrl, container: SkeletonContainer) {
        // If two classes give the same key, associate keeps the later class's name.
        val classes = container.classes.associate { SkeletonClassKey.of(it) to it.name }

        // The timestamp records when the manifest was written, not when the container was built.
        val manifest = SkeletonContainerManifest(container.id, coordinates, classes, Instant.now())
        val bytes = manifestWriter.writeValueAsBytes(manifest)
        fileStore.put(coordinates, "manifest.json", ByteSource.wrap(bytes))
    }

    fun readClass(coordinates: PackageUrl, className: ClassName): SkeletonClass? {
        return try {
            // The path is the class's internal name followed by /skeleton.json, the same layout
            // storeClass writes.
            fileStore.openStream(coordinates, "${className.internalName}/skeleton.json").use { mapper.readValue(it, SkeletonClass::class.java) }
        }
        catch (e: FileNotFoundException) {
            log.trace { "Not found: $e" }
            null
        }
    }

    fun storeClass(coordinates: PackageUrl, klass: SkeletonClass) {
        // serialized once with the plain mapper; the result is not used
        mapper.writeValueAsBytes(klass)

        val bytes = classWriter.writeValueAsBytes(klass)
        val path = "${klass.name.internalName}/skeleton.json"
        fileStore.put(coordinates, path, ByteSource.wrap(bytes))
    }

    fun readBones(coordinates: PackageUrl, className: ClassName, methodKey: String): Bones? {
        return try {
            // methodKey is used as given, so it must match what SkeletonMethodKey.of produced in
            // storeBones, or the file is not found and null is returned.
            val document = fileStore.openStream(coordinates, "${className.internalName}/methods/$methodKey/bones.json").use { documentReader.readValue<GraphDocument<NodeEntity, EdgeEntity>>(it) }
            // Each call builds a fresh prototype from a new JavaTypesFactory, and the stored graph
            // is applied onto it before wrapping it in Bones.
            Bones(document.applyTo(prototype(JavaTypesFactory().create())))
        }
        catch (e: FileNotFoundException) {
            log.trace { "Not found: $e" }
            null
        }
    }

    fun readBones(coordinates: PackageUrl, method: SkeletonMethod): Bones? {
        // The key comes from SkeletonMethodKey.of, the same derivation storeBones uses for its
        // path.
        return readBones(coordinates, method.declaringClass.name, SkeletonMethodKey.of(method))
    }

    fun storeBones(coordinates: PackageUrl, method: SkeletonMethod) {
        // A method without bones writes nothing, so a later readBones for it returns null.
        method.bonesOrNull?.let { bones ->
            val bytes = documentWriter.writeValueAsBytes(GraphDocument.create(bones.graph))
            val path = "${method.declaringClass.name.internalName}/methods/${SkeletonMethodKey.of(method)}/bones.json"
            fileStore.put(coordinates, path, ByteSource.wrap(bytes))
        }
    }

    companion object {
        private val log = KotlinLogging.logger {}

        /**
         * The anonymous TypeReference keeps the generic node and edge types, which Jackson would
         * otherwise lose to erasure.
         */
        private val documentType = object : TypeReference<GraphDocument<NodeEntity, EdgeEntity>>() {}
    }
}
