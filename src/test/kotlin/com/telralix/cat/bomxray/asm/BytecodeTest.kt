/*
 * Compiles a small Java sample at test time and turns it into the library's skeleton class through
 * the Spring context's ClassFactory. The tests then check the bones of its methods: the calls each
 * method makes, control edges for branches, a loop, try/catch, a switch, calls and a lambda, and
 * the types of some values. They also check the DOT exports of an instruction graph, an SCC graph
 * and the type graph. The compiled ClassNode and the context sit in the companion object and are
 * shared by every test. Helpers pick nodes out of each method's graph by type and render
 * signatures as internal-name text for comparison.
 */
package com.telralix.cat.bomxray.asm

import com.telralix.cat.bomxray.BomXrayLibraryConfiguration
import com.telralix.cat.bomxray.asm.bone.BoneLabelManager
import com.telralix.cat.bomxray.asm.bone.InvokeDynamicHandler
import com.telralix.cat.bomxray.asm.instruction.InstructionGraphDotExporterFactory
import com.telralix.cat.bomxray.asm.instruction.InstructionsFactory
import com.telralix.cat.bomxray.asm.instruction.UnaryOperationFrameValue
import com.telralix.cat.bomxray.asm.skeleton.ClassFactory
import com.telralix.cat.bomxray.bone.Bones
import com.telralix.cat.bomxray.bone.bones
import com.telralix.cat.bomxray.bone.expression.BoneExpression
import com.telralix.cat.bomxray.bone.expression.BoneOperators
import com.telralix.cat.bomxray.bone.expression.FieldExpression
import com.telralix.cat.bomxray.bone.expression.StandardInvokeExpression
import com.telralix.cat.bomxray.bone.graph.Control
import com.telralix.cat.bomxray.bone.graph.ControlTags
import com.telralix.cat.bomxray.bone.graph.SCCEdge
import com.telralix.cat.bomxray.bone.graph.SCCNode
import com.telralix.cat.bomxray.bone.graph.SCCSizeDotExporterFactory
import com.telralix.cat.bomxray.skeleton.type.TypeGraphDotExporterFactory
import com.telralix.cat.bomxray.skeleton.type.java.JavaTypeGraphFactory
import com.telralix.cat.bomxray.bone.graph.StructureTags
import com.telralix.cat.bomxray.bone.graph.Throws
import com.telralix.cat.bomxray.bone.statement.AssignStatement
import com.telralix.cat.bomxray.bone.statement.BoneStatement
import com.telralix.cat.bomxray.bone.statement.GotoStatement
import com.telralix.cat.bomxray.bone.statement.IfStatement
import com.telralix.cat.bomxray.bone.statement.SwitchStatement
import com.telralix.cat.bomxray.bone.statement.ThrowStatement
import com.telralix.cat.bomxray.bone.value.ConstantValue
import com.telralix.cat.bomxray.bone.value.ExceptionValue
import com.telralix.cat.bomxray.bone.variable.BoneSymbol
import com.telralix.cat.bomxray.bone.variable.LocalVariable
import com.telralix.cat.bomxray.common.log.Level
import com.telralix.cat.bomxray.graph.MutableGraph
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.jgrapht
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.subgraph
import com.telralix.cat.bomxray.graph.tag.hasTag
import com.telralix.cat.bomxray.graph.tag.tags
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.SkeletonClass
import com.telralix.cat.bomxray.skeleton.type.java.JavaIntType
import java.io.StringWriter
import java.nio.file.Files
import javax.tools.ToolProvider
import org.jgrapht.alg.connectivity.KosarajuStrongConnectivityInspector
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.objectweb.asm.Opcodes
import org.springframework.context.annotation.AnnotationConfigApplicationContext

class BytecodeTest {
    /**
     * The class is built on first use; with a new test instance per test method, each test that
     * touches it builds it again from the shared classNode.
     */
    private val klass by lazy { context.getBean(ClassFactory::class.java).apply(classNode) }

    /**
     * This fails unless exactly one method has the name; the sample has no overloads.
     */
    private fun bonesOf(method: String): Bones = klass.methods.single { it.name.name == method }.bones

    /**
     * Maps each method name to the set of "kind signature" strings of its invokes, so repeated
     * calls to the same target collapse into one entry.
     */
    private fun invokes(klass: SkeletonClass): Map<String, Set<String>> = klass.methods.associate { method ->
        method.name.name to method.bones.methodInvokes.map { "${it.kind.name} ${text(it.signature)}" }.toSet()
    }

    /**
     * Renders a signature as owner internal name, method name, the parameter descriptors in
     * parentheses, then the return descriptor, for example
     * "java/util/List.get(I)Ljava/lang/Object;".
     */
    private fun text(signature: MethodSignature) = signature.run {
        "${owner.internalName}.${name.name}${descriptor.parameters.joinToString("", "(", ")") { it.descriptor }}" +
            descriptor.returns.descriptor
    }

    /** Targets and tags of the control edges that leave the [statement] for other statements. */
    private fun Bones.controlsOf(statement: BoneStatement) = graph.outEdges(statement).filterIsInstance<Control>()
        .map { graph.incidentNodes(it).target() to it }
        .filter { it.first is BoneStatement }
        .toList()

    /**
     * Returns the only node of statement type T in the method's graph, and fails if there are none
     * or several.
     */
    private inline fun <reified T : BoneStatement> Bones.single() = graph.types.find(T::class).single()

    @Test
    fun `a class file becomes a skeleton class whose method bones name the calls of the source`() {
        // There is one entry per method, including the constructor and the compiled lambda body;
        // twice and name call nothing, and field shows only the Sub constructor because reading a
        // field is not an invoke.
        val expected = mapOf(
            "<init>" to setOf("special java/lang/Object.<init>()V"),
            "twice" to emptySet(),
            "name" to emptySet(),
            "branch" to setOf("static sample/Sample.twice(I)I"),
            "loop" to setOf("interface java/util/List.size()I", "interface java/util/List.get(I)Ljava/lang/Object;",
                "virtual java/lang/String.length()I"),
            "guard" to setOf("virtual java/lang/String.isEmpty()Z",
                "special java/lang/IllegalArgumentException.<init>()V",
                "static java/lang/Integer.parseInt(Ljava/lang/String;)I"),
            "pick" to setOf("virtual sample/Sample.name()Ljava/lang/String;"),
            // a lambda is a static call of an invoker nested in its class; the invoker stands for lambda$lambda$0
            "lambda" to setOf("static sample/Sample\$Invoker_lambda_lambda_0.invoke()Lsample/Sample\$Invoker_lambda_lambda_0;"),
            "lambda\$lambda\$0" to setOf("virtual java/io/PrintStream.println(Ljava/lang/String;)V"),
            "area" to setOf("interface sample/Sample\$Shape.area()D"),
            "values" to setOf("static java/lang/Boolean.valueOf(Z)Ljava/lang/Boolean;"),
            "field" to setOf("special sample/Sample\$Sub.<init>()V"),
        )

        // The skeleton reports the class by its dotted name.
        assertEquals("sample.Sample", klass.name.name)
        assertEquals(expected, invokes(klass))
    }

    @Test
    fun `control flow of branches, a loop, try-catch, a switch, calls and a lambda`() {
        // branch: the if goes on in its own block or jumps to its label
        bonesOf("branch").run {
            // The method compiles to exactly one conditional jump.
            val condition = single<IfStatement>()
            val branches = controlsOf(condition)
            // Both statement targets of the if are reached through edges tagged BRANCH.
            assertTrue(branches.all { (_, edge) -> edge.hasTag(ControlTags.BRANCH) })
            // One target lies in the if's own block, which is the fall-through, and the other lies
            // in the block of its jump label.
            assertEquals(setOf(condition.block, condition.label), branches.map { (it.first as BoneStatement).block }.toSet())
            // twice(a) is called after the if, where it falls through: statements keep the order of the code
            val call = branches.map { it.first as BoneStatement }.single { it.block == condition.block }
            assertTrue((call as AssignStatement).value is StandardInvokeExpression)
        }

        // loop: the goto at the end of the body goes back to the loop head
        bonesOf("loop").run {
            // The loop has exactly one control edge tagged as a backedge.
            val backedge = graph.types.find(Control::class).single { it.hasTag(ControlTags.LOOP_BACKEDGE) }
            // The two incident nodes are destructured in edge order, as source (tail) and target
            // (head).
            val (tail, head) = graph.incidentNodes(backedge).map { it as BoneStatement }
            assertTrue(tail is GotoStatement && tail.hasTag(ControlTags.LOOP_TAIL))
            assertTrue(head.hasTag(ControlTags.LOOP_HEAD))
        }

        // try/catch: the throw goes to the handler, whose block takes the exception
        bonesOf("guard").run {
            val throwing = single<ThrowStatement>()
            // The !! fails the test if no handler was recorded for the throw.
            val handler = throwing.handler!!
            assertEquals("java.lang.IllegalArgumentException", handler.type.name)
            // Exactly one Throws edge leaves the throw, and it ends at the handler's label.
            val throws = graph.outEdges(throwing).filterIsInstance<Throws>().single()
            assertEquals(handler.label, graph.incidentNodes(throws).target())
            // The handler block holds one assignment whose value is the caught exception, stored
            // into e.
            val caught = graph.types.find(AssignStatement::class).single { it.block == handler.label }
            assertTrue(caught.value is ExceptionValue)
        }

        // switch: one edge per case and one for the default
        bonesOf("pick").run {
            // Only tags whose names start with "case" are kept, which drops tags such as BRANCH
            // from the same edges.
            val cases = controlsOf(single<SwitchStatement>()).flatMap { (_, edge) -> edge.tags }
                .filter { it.name.startsWith("case") }.toSet()
            assertEquals(setOf(1, 2, 7).map { StructureTags.case(it) }.toSet() + StructureTags.CASE_DEFAULT, cases)
        }

        // calls: the statement of a call has a call edge to the signature it calls
        bonesOf("area").run {
            // A call edge ends at a MethodSignature node rather than at a statement, so
            // controlsOf, which keeps only statement targets, would not find it.
            val call = graph.types.find(Control::class).single { it.hasTag(ControlTags.CALL) }
            assertEquals("sample/Sample\$Shape.area()D", text(graph.incidentNodes(call).target() as MethodSignature))
        }

        // lambda: the invokedynamic keeps the implementation method it stands for
        bonesOf("lambda").run {
            // The lambda's invokedynamic becomes a single invoke expression tagged as dynamic.
            val invoke = graph.types.find(StandardInvokeExpression::class).single()
            assertTrue(invoke.hasTag(InvokeDynamicHandler.DYNAMIC))
            // The cast fails if the attribute is missing or has another type.
            val lambda = invoke.attributes[InvokeDynamicHandler.LambdaAttribute.ATTRIBUTE_KEY] as InvokeDynamicHandler.LambdaAttribute
            assertEquals("lambda\$lambda\$0", lambda.target.name.name)
            assertEquals("java.lang.Runnable", lambda.intf.name)
        }
    }

    @Test
    fun `an instanceof gives an int, a multi-array keeps its type and each string its own constant`() {
        // The instanceof is checked on the raw instruction graph, where its frame value has a type
        // before bones are built.
        val method = classNode.methods.single { it.name == "values" }
        val instanceOf = context.getBean(InstructionsFactory::class.java).create(classNode, method).graph.types
            .find(UnaryOperationFrameValue::class).single { it.instruction.opcode == Opcodes.INSTANCEOF }
        // instanceof pushes its boolean result as an int on the JVM operand stack.
        assertEquals(JavaIntType, instanceOf.type)

        bonesOf("values").run {
            // new int[2][3] compiles to a single multianewarray whose type keeps both dimensions.
            val array = graph.types.find(BoneExpression::class).single { it.operator == BoneOperators.NEW_MULTIARRAY }
            assertEquals("[[I", array.type.descriptor)
            // "Aa" and "BB" have the same hash code
            assertEquals(setOf("Aa", "BB"), graph.types.find(ConstantValue::class).map { it.literal.value }.filterIsInstance<String>().toSet())
        }
    }

    @Test
    fun `a parameter after a long is a parameter, and a field read through a subclass names the field's class`() {
        bonesOf("field").run {
            // In field(long a, int b), this is in slot 0 and the long a fills slots 1 and 2, so
            // slot 3 holds b; every local variable at index 3 must therefore be a parameter, while
            // s sits in slot 4.
            assertEquals(setOf(BoneSymbol.Kind.PARAM), graph.types.find(LocalVariable::class).filter { it.index == 3 }.map { it.symbol.kind }.toSet())
            // s is declared as Sample, so the read of count is owned by sample/Sample even though
            // the object is a Sub.
            assertEquals("sample/Sample", graph.types.find(FieldExpression::class).single().signature.owner.internalName)
        }
    }

    @Test
    fun `DOT export of a method's instruction graph, an SCC graph and the type graph`() {
        val method = classNode.methods.single { it.name == "branch" }
        val instructions = context.getBean(InstructionsFactory::class.java).create(classNode, method)
        // The label manager is initialised from the method context so that the exported labels
        // print with names such as L2.
        val labels = BoneLabelManager().apply { init(context.getBean(MethodContextFactory::class.java).create(classNode, method)) }
        val dot = StringWriter().also {
            InstructionGraphDotExporterFactory(DiagnosticHelper(labels)).export(instructions.graph, it)
        }.toString()

        // Returns the id, such as "e12", of the first node line whose attributes match the
        // pattern.
        fun idOf(pattern: String) = Regex("""(e\d+) \[ [^\n]*$pattern""").find(dot)!!.groupValues[1]
        assertTrue(dot.startsWith("digraph G {"))
        // The export writes one " -> " line per edge, so the line count equals the edge count.
        assertEquals(instructions.graph.edgeCount, dot.lines().count { " -> " in it })
        // The method's own node is filled plum and shows its name with its descriptor.
        assertTrue(Regex("""fillcolor="plum" [^\n]*<font face="Courier">branch\(I\)I</font>""").containsMatchIn(dot))
        // the jump of the if leads to the label L2 of the else block
        val jump = idOf("<i>JumpInstruction</i>[^\n]*<td>IFLE L2</td>")
        val label = idOf("<i>BoneLabel</i>[^\n]*<td>L2</td>")
        // The jump-to-label edge is shown as a CONTROL edge labelled jump; the whole DOT text is
        // passed as the failure message.
        assertTrue(Regex("""$jump -> $label \[ [^\n]*<b>CONTROL</b>[^\n]*label:jump""").containsMatchIn(dot), dot)

        // the SCC graph of the statements of the loop: the loop is the one component of more than one statement
        val bones = bonesOf("loop")
        val statements = bones.graph.types.find(BoneStatement::class).toSet<NodeEntity>()
        // This is the control-flow view of the method: only statement nodes and control edges.
        val cfg = bones.graph.subgraph(statements, bones.graph.types.find(Control::class).toSet())
        val components = KosarajuStrongConnectivityInspector(cfg.jgrapht).stronglyConnectedSets()
        val scc = MutableGraph.create<SCCNode, SCCEdge>()
        // Each SCC node holds its component's size and the number of edges whose two ends both lie
        // inside that component.
        val nodes = components.associateWith { set -> SCCNode(set.size, cfg.edges().count { cfg.incidentNodes(it).all(set::contains) }) }
        nodes.values.forEach { scc.addNode(it) }
        // Edges are lifted to their components; u != v drops edges inside a component, and
        // distinct merges parallel edges between the same pair of components.
        cfg.edges().map { edge -> cfg.incidentNodes(edge).map { node -> nodes.entries.single { node in it.key }.value } }
            .filter { (u, v) -> u != v }.distinct().forEach { (u, v) -> scc.addEdge(u, v, SCCEdge()) }
        val sccDot = StringWriter().also { SCCSizeDotExporterFactory().export(scc, it) }.toString()

        // The loop's size is its number of statements tagged as loop head or loop member, which is
        // the label expected on the single red node.
        val loop = statements.count { (it as BoneStatement).hasTag(ControlTags.LOOP_HEAD, ControlTags.LOOP_MEMBER) }
        assertEquals(1, Regex("""fillcolor="red" label=<$loop>""").findAll(sccDot).count(), sccDot)
        // Every other component is a single statement drawn in deepskyblue, so there are one fewer
        // of them than there are components.
        assertEquals(components.size - 1, Regex("""fillcolor="deepskyblue" label=<1>""").findAll(sccDot).count())
        assertEquals(scc.edgeCount, sccDot.lines().count { " -> " in it })

        // the Java type lattice: int is boxed to Integer
        val types = JavaTypeGraphFactory().create().graph
        val typeDot = StringWriter().also { TypeGraphDotExporterFactory().export(types, it) }.toString()
        fun typeIdOf(pattern: String) = Regex("""(e\d+) \[ [^\n]*$pattern""").find(typeDot)!!.groupValues[1]
        val int = typeIdOf("""fillcolor="lightskyblue"[^\n]*<font face="Courier">int</font>""")
        // The Integer node carries a boxed:int tag next to its class name.
        val integer = typeIdOf("""fillcolor="lightsteelblue"[^\n]*#\[type:boxed:int][^\n]*java.lang.Integer""")
        // The int node is joined to the Integer node by an edge labelled BOX.
        assertTrue(Regex("""$int -> $integer \[ [^\n]*<b>BOX</b>""").containsMatchIn(typeDot), typeDot)
        assertEquals(types.edgeCount, typeDot.lines().count { " -> " in it })
    }

    /**
     * The companion object is shared across test instances, so the context is created and the
     * sample compiled only once per test run.
     */
    companion object {
        /** The library's Spring context, whose factories the tests take. */
        private val context = AnnotationConfigApplicationContext(BomXrayLibraryConfiguration::class.java)

        /** The sample class, compiled once for all tests. */
        private val classNode by lazy {
            // The source is written into a fresh temporary directory on every run.
            val dir = Files.createTempDirectory("sample")
            val source = Files.writeString(dir.resolve("Sample.java"), SOURCE)
            // The -g flag keeps debug tables, such as local variable names, in the class file;
            // check fails the run if javac returns a nonzero status.
            check(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", "$dir", "$source") == 0)
            // javac writes the output under its package directory, which is why the class file is
            // read from sample/Sample.class.
            ClassNodeFactory(0, Level.TRACE).create(Files.readAllBytes(dir.resolve("sample/Sample.class")))
        }

        /**
         * Each method of the sample exercises one of the cases the tests check, such as the call
         * set, branch, loop, try/catch, switch, lambda, array and field read.
         */
        const val SOURCE = """
            package sample;
            import java.util.List;
            public class Sample {
              interface Shape { double area(); }
              static int twice(int x) { return x * 2; }
              String name() { return "s"; }
              int branch(int a) { if (a > 0) { return twice(a); } else { return -a; } }
              int loop(List<String> items) {
                int n = 0;
                for (int i = 0; i < items.size(); i++) { n += items.get(i).length(); }
                return n;
              }
              int guard(String s) {
                try { if (s.isEmpty()) { throw new IllegalArgumentException(); } return Integer.parseInt(s); }
                catch (IllegalArgumentException e) { return -1; }
              }
              String pick(int k) { switch (k) { case 1: return name(); case 2: return "b"; case 7: return "c"; default: return "d"; } }
              Runnable lambda() { return () -> System.out.println("x"); }
              double area(Shape s) { return s.area(); }
              Object[] values(Object o) { return new Object[] { o instanceof String, "Aa", "BB", new int[2][3] }; }
              static class Sub extends Sample { }
              int count;
              int field(long a, int b) { Sample s = new Sub(); return s.count + b; }
            }
        """
    }
}
