/*
 * Compiles a small Java class, turns its bytes into a class skeleton with ASM-based factories, and
 * round-trips it through SkeletonModelStore on a local file store. The manifest, the class and one
 * method's bones are stored under the same package coordinates and read back. The checks compare
 * the results with what was stored, including that statements read back point at nodes of the
 * graph read back. A lookup under other coordinates gives null.
 */
package com.telralix.cat.bomxray.modelstore

import com.telralix.cat.bomxray.BomXrayLibraryConfiguration
import com.telralix.cat.bomxray.asm.ClassNodeFactory
import com.telralix.cat.bomxray.asm.skeleton.ClassFactory
import com.telralix.cat.bomxray.bone.bones
import com.telralix.cat.bomxray.bone.statement.AssignStatement
import com.telralix.cat.bomxray.container.SkeletonContainer
import com.telralix.cat.bomxray.graph.index.types
import java.nio.file.Files
import java.nio.file.Path
import javax.tools.ToolProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.sonatype.goodies.packageurl.PackageUrl
import org.springframework.context.annotation.AnnotationConfigApplicationContext

class ModelStoreTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `a manifest, a class skeleton and a method's bones are stored and read back equal`() {
        // twice calls concat and then trim, which gives the two method invocations counted below.
        val source = Files.writeString(dir.resolve("Sample.java"),
            "package sample; public class Sample { int count; String twice(String s) { return s.concat(s).trim(); } }")
        // Needs a JDK compiler; -d writes sample/Sample.class under dir, and check fails the test
        // unless it exits with 0.
        check(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "$dir", "$source") == 0)
        val coordinates = PackageUrl.parse("pkg:maven/org.example/sample@1.0")

        AnnotationConfigApplicationContext(BomXrayLibraryConfiguration::class.java).use { context ->
            val klass = context.getBean(ClassFactory::class.java)
                .apply(ClassNodeFactory().create(Files.readAllBytes(dir.resolve("sample/Sample.class"))))
            val method = klass.methods.single { it.name.name == "twice" }
            // The store serializes with the context's object mapper and writes its files under
            // dir/store.
            val store = SkeletonModelStore(context.getBean(ObjectMapperFactory::class.java), LocalFileStore(dir.resolve("store").toFile()))

            store.storeManifest(coordinates, SkeletonContainer("truezip:sample.jar", mutableListOf(klass)))
            store.storeClass(coordinates, klass)
            store.storeBones(coordinates, method)

            val manifest = store.readManifest(coordinates)!!
            assertEquals("truezip:sample.jar", manifest.id)
            assertEquals(coordinates, manifest.coordinates)
            // The manifest maps each class key to its class name.
            assertEquals(mapOf(SkeletonClassKey.of(klass) to klass.name), manifest.classes)

            val read = store.readClass(coordinates, klass.name)!!
            // Equality alone is not relied on: supers, fields and methods are compared by name and
            // descriptor as well.
            assertEquals(klass, read)
            assertEquals(klass.supers, read.supers)
            assertEquals(klass.fields.associate { it.name to it.descriptor }, read.fields.associate { it.name to it.descriptor })
            assertEquals(klass.methods.associate { it.name to it.descriptor }, read.methods.associate { it.name to it.descriptor })

            val bones = store.readBones(coordinates, method)!!
            assertEquals(method.bones.graph.edgeCount, bones.graph.edgeCount)
            assertEquals(method.bones.methodInvokes.toList(), bones.methodInvokes.toList())
            // The two invocations are concat and trim.
            assertEquals(2, bones.methodInvokes.count())
            // the values a statement names are the nodes of the graph read back, not copies of them
            val assign = bones.graph.types.find(AssignStatement::class).first()
            assertTrue(bones.graph.containsNode(assign.variable) && bones.graph.containsNode(assign.value))

            // Nothing was stored for these npm coordinates, so reading the class gives null.
            assertNull(store.readClass(PackageUrl.parse("pkg:npm/other@1.0"), klass.name))
        }
    }
}
