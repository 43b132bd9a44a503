/*
 * Collects the parts of one method through the add* calls and turns them into a graph of nodes and
 * edges in build(). The add* calls only fill private collections and reject most duplicates;
 * nothing reaches the graph until build runs. build records the method and the entry/exit
 * sentinels, then orders blocks by label index and chains them with a flat statement list. It then
 * records variables, values and blocks, links exception handlers, and finally runs loop
 * identification on the statement-level control flow. Control edges join labels, statements and
 * sentinels, data edges join values, variables and signatures, and the include* switches turn
 * optional parts on or off.
 */
package com.telralix.cat.bomxray.bone.graph

import com.google.common.base.Stopwatch
import com.telralix.cat.bomxray.bone.BoneExceptionHandler
import com.telralix.cat.bomxray.bone.BoneMethod
import com.telralix.cat.bomxray.bone.Bones
import com.telralix.cat.bomxray.bone.LocalVariableMetadata
import com.telralix.cat.bomxray.bone.expression.BoneExpression
import com.telralix.cat.bomxray.bone.expression.FieldExpression
import com.telralix.cat.bomxray.bone.expression.StandardInvokeExpression
import com.telralix.cat.bomxray.bone.label.BoneLabel
import com.telralix.cat.bomxray.bone.label.BoneScope
import com.telralix.cat.bomxray.bone.label.SentinelLabel
import com.telralix.cat.bomxray.bone.statement.ArrayStoreStatement
import com.telralix.cat.bomxray.bone.statement.AssignStatement
import com.telralix.cat.bomxray.bone.statement.BoneLocation
import com.telralix.cat.bomxray.bone.statement.BoneStatement
import com.telralix.cat.bomxray.bone.statement.GotoStatement
import com.telralix.cat.bomxray.bone.statement.IfStatement
import com.telralix.cat.bomxray.bone.statement.InvokeStatement
import com.telralix.cat.bomxray.bone.statement.MonitorStatement
import com.telralix.cat.bomxray.bone.statement.ReturnStatement
import com.telralix.cat.bomxray.bone.statement.SwitchStatement
import com.telralix.cat.bomxray.bone.statement.ThrowStatement
import com.telralix.cat.bomxray.bone.value.BoneValue
import com.telralix.cat.bomxray.bone.value.ExceptionValue
import com.telralix.cat.bomxray.bone.variable.BoneVariable
import com.telralix.cat.bomxray.bone.variable.LocalVariable
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.maybeAddEdgeOfType
import com.telralix.cat.bomxray.graph.maybeAddNode
import com.telralix.cat.bomxray.graph.subgraph
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.Tag
import com.telralix.cat.bomxray.graph.tag.hasTag
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.graph.tag.TaggableNode
import com.telralix.cat.bomxray.skeleton.FieldSignature
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.type.Type

/**
 * Bone [Graph] builder.
 */
class BoneGraphBuilder
    : GraphBuilderSupport(Bones.prototype())
{
    // When false, no method node is added and there is no method-to-entry control edge; the entry
    // and exit sentinels are still added.
    var includeMethod = true
    // When false, recordType adds no type nodes and no TypeOf edges anywhere in the graph.
    var includeTypes = true
    // When false, metadata nodes, their scope edges and the variable-to-metadata meta edges are
    // all skipped.
    var includeLocalVariableMetadata = true
    // Off by default; when on, each block's location becomes its own node with a meta edge from
    // the block label.
    var includeLocationEntities = false
    // When on, statements in a located block are tagged with the location's line; the location is
    // copied onto the statement either way.
    var includeLocationTags = true

    // Only label is a constructor property, so the generated equals and hashCode compare labels
    // alone and ignore statements, location and links.
    private data class Block(
            val label: BoneLabel
    ) {
        /**
         * Set by addLocation; a later call for the same label replaces it and only logs at debug
         * level.
         */
        var location: BoneLocation? = null

        val statements = mutableListOf<BoneStatement>()

        /**
         * next and previous are filled only by computeBlocksAndStatements, following label-index
         * order, so before build every block is unlinked.
         */
        var next: Block? = null
        var previous: Block? = null

        /**
         * Both are lazy and cached on first read, and first() or last() throws on an empty list,
         * so they may only be read once the block's statements are final and non-empty.
         */
        val head by lazy { statements.first() }
        val tail by lazy { statements.last() }
    }

    // Holds one block per label; the key lookup and Block equality both depend on the label alone.
    private val labeledBlocks = mutableMapOf<BoneLabel, Block>()

    // Holds every statement of every block, concatenated in label-index order; it is filled in
    // computeBlocksAndStatements, and the next-statement lookups and the entry statement depend on
    // it.
    private val statements = mutableListOf<BoneStatement>()

    private var method: BoneMethod? = null

    // Maps parameter index to variable; recordVariables uses its values to decide which variables
    // get a data edge from the entry sentinel.
    private val parameters = mutableMapOf<Int, BoneVariable>()

    private var returnType: BoneValue? = null

    // Membership is decided by the handler's own equality, so two equal handlers count as a
    // duplicate.
    private val exceptionHandlers = mutableSetOf<BoneExceptionHandler>()

    // Holds every variable registered through addVariable; recordValues subtracts this set from
    // values so that variables are not recorded a second time as plain values.
    private val variables = mutableSetOf<BoneVariable>()

    // TODO: Rename?
    private val localVariableMetadata = mutableSetOf<LocalVariableMetadata>()

    // TODO: Rename?
    private val variableMetadata = mutableMapOf<BoneVariable, LocalVariableMetadata>()

    // Holds every value seen, including the operands of expressions, which are collected
    // recursively by addValue.
    private val values = mutableSetOf<BoneValue>()

    // Creates the block on first mention, so a label can get statements before or without an
    // explicit addLabel.
    private fun getOrCreateBlock(label: BoneLabel) = labeledBlocks.getOrPut(label) {
        log.trace { "Creating block for label: $label" }
        Block(label)
    }

    // Unlike getOrCreateBlock, this fails when the label has not yet been added through addLabel
    // or addStatement.
    private fun getBlock(label: BoneLabel) = labeledBlocks[label]
            ?: throw IllegalStateException("Missing block: $label")

    // Uses indexOf on the flat list, so it is linear in the statement count and returns null for
    // the first statement or for one not in the list.
    private fun getPreviousStatementOrNull(statement: BoneStatement): BoneStatement? {
        val i = statements.indexOf(statement)
        return if (i > 0) statements[i - 1] else null
    }

    // Returns null for the last statement or for one not in the flat list; with three statements,
    // index 1 gives statements[2] and index 2 gives null.
    private fun getNextStatementOrNull(statement: BoneStatement): BoneStatement? {
        val i = statements.indexOf(statement)
        return if (i >= 0 && i < statements.size - 1) statements[i + 1] else null
    }

    // Walks forward along next links past empty blocks; with L1 and L2 empty and L3 holding
    // statements, a call for L1 returns L3's head, and if every block to the end is empty it
    // returns null. Before build the chain has no links, so only the label's own block is checked.
    private fun getFirstOrNextStatementOrNull(label: BoneLabel): BoneStatement? {
        var block = getOrCreateBlock(label)
        while (block != null && block.statements.isEmpty()) {
            block = block.next
        }
        return block?.head
    }

    // Same lookup, but throws instead of returning null when no statement is found at or after the
    // label.
    private fun getFirstOrNextStatement(label: BoneLabel): BoneStatement {
        return getFirstOrNextStatementOrNull(label)
                ?: throw IllegalStateException("Unable to determine first or next statement for label: $label")
    }

    //
    // Add walker visitors here
    //

    fun addMethod(method: BoneMethod) {
        // Each builder accepts exactly one method; a second call throws.
        if (this.method != null) {
            throw IllegalStateException("Duplicate method: $method")
        }
        log.trace { "Add method:\n${method.textify()}" }
        this.method = method
    }

    // Duplicates are detected by index, not by variable, so two different variables at the same
    // index throw.
    fun addParameter(index: Int, param: BoneVariable) {
        if (parameters.containsKey(index)) {
            throw IllegalStateException("Duplicate parameter: $param")
        }
        // FIXME: Stash LocalVariableMetadata for params?
        log.trace { "Add parameter: ${param.textify()}" }
        parameters[index] = param
    }

    fun addReturnType(value: BoneValue) {
        if (returnType != null) {
            throw IllegalStateException("Duplicate return-type: $returnType")
        }
        log.trace { "Add return-type: ${value.textify()}" }
        returnType = value
    }

    // Keeps handlers in a set; build later gives each one a node, contains and scope edges.
    fun addExceptionHandler(exceptionHandler: BoneExceptionHandler) {
        if (exceptionHandlers.contains(exceptionHandler)) {
            throw IllegalStateException("Duplicate exception-handler: $exceptionHandler")
        }
        log.trace { "Add exception-handler: ${exceptionHandler.textify()}" }
        exceptionHandlers.add(exceptionHandler)
    }

    // Only makes sure a block exists, so a later addLocation for this label can succeed even if
    // the label never gets a statement.
    fun addLabel(label: BoneLabel) {
        log.trace { "Add label: ${label.textify()}" }
        getOrCreateBlock(label)
    }

    // The label must already have a block, otherwise getBlock throws.
    fun addLocation(label: BoneLabel, location: BoneLocation) {
        log.trace { "Add location: ${label.textify()} -> ${location.textify()}" }
        getBlock(label).apply {
            if (this.location != null) {
                log.debug {
                    "Duplicate location ($label): existing=${this.location}, new=$location"
                }
            }
            this.location = location
        }
    }

    fun addLocalVariableMetadata(metadata: LocalVariableMetadata) {
        if (localVariableMetadata.contains(metadata)) {
            throw IllegalStateException("Duplicate local-variable metadata: $metadata")
        }
        log.trace { "Add local-variable metadata: ${metadata.textify()}" }
        localVariableMetadata.add(metadata)
    }

    // Both parameter and local variables go through addVariable; the parameter index itself is
    // recorded only by addParameter.
    fun addParameterVariable(variable: BoneVariable, metadata: LocalVariableMetadata?) {
        addVariable(variable, metadata)
    }

    fun addLocalVariable(variable: LocalVariable, metadata: LocalVariableMetadata?) {
        addVariable(variable, metadata)
    }

    fun addTemporaryVariable(variable: BoneVariable) = addVariable(variable, null)

    // Throws on a repeated variable; metadata is kept only when it is non-null, so temporary
    // variables never get a meta edge.
    private fun addVariable(variable: BoneVariable, metadata: LocalVariableMetadata?) {
        if (variables.contains(variable)) {
            throw IllegalStateException("Duplicate variable: $variable, metadata=$metadata")
        }
        log.trace { "Add variable: ${variable.textify()}, metadata=$metadata" }
        variables.add(variable)
        if (metadata != null) {
            variableMetadata[variable] = metadata
        }
    }

    // Throws on a direct duplicate, but for an expression it adds the operands through
    // maybeAddValue, so an operand shared by several expressions is stored once and causes no
    // error.
    fun addValue(value: BoneValue) {
        if (values.contains(value)) {
            throw IllegalStateException("Duplicate value: $value")
        }
        log.trace { "Add value: ${value.textify()}" }
        values.add(value)

        // Save away values for expressions
        if (value is BoneExpression) {
            value.values.forEach { maybeAddValue(it) }
        }
    }

    // Lets statements and expressions register values that may already be known; nested
    // expressions recurse through addValue.
    fun maybeAddValue(value: BoneValue) {
        if (!values.contains(value)) {
            addValue(value)
        }
    }

    // Duplicates are checked only inside the target block, so the same statement under two labels
    // is not rejected here.
    fun addStatement(label: BoneLabel, statement: BoneStatement): BoneStatement {
        val block = getOrCreateBlock(label)

        if (block.statements.contains(statement)) {
            throw IllegalStateException("Duplicate statement: $label: $statement")
        }

        log.trace { "Add statement: ${label.textify()} -> ${statement.textify()}" }

        // Records the owning label on the statement; fallthrough and empty-block linking later
        // read it back through block!!.
        statement.block = block.label
        block.statements.add(statement)

        // Registers every value the statement uses, so recordValues will later give them nodes and
        // types.
        statement.values.forEach { value -> maybeAddValue(value) }

        return statement
    }

    //
    // Link
    //

    private fun labelsOf(scope: BoneScope) =
            graph.types.find<BoneLabel>().filter { labelInScope(it, scope) }

    // Needs at least one statement and at least one non-sentinel label; otherwise first() or the
    // !! on maxByOrNull below throws.
    override fun build(): Graph<NodeEntity, EdgeEntity> {
        val watch = Stopwatch.createStarted()
        log.debug { "Build bone graph" }

        recordMethod()

        // Index order decides the next/previous chain and the flat statement list, and therefore
        // which statement a fallthrough or an empty label leads to.
        val blocks = labeledBlocks.values.sortedBy { it.label.index }

        // Must run before the record steps, since it puts the label nodes into the graph (labelsOf
        // queries them) and fills the flat statement list that the next-statement lookups use.
        computeBlocksAndStatements(blocks)
        recordVariables()
        recordValues()
        recordBlocks(blocks)

        //
        // Exception Handlers
        //

        if (exceptionHandlers.isNotEmpty()) {
            log.debug { "Record ${exceptionHandlers.size} exception handlers" }
            exceptionHandlers.forEach {
                // Each handler gets a scope tag, a node, a contains edge to its label, and a scope
                // edge tagged EXCEPTION to every label that labelsOf finds for its scope.
                it.tag(StructureTags.scope(it.scope))

                graph.addNode(it)

                addContainsEdge(it, it.label)

                // Link handler to statements in scope
                labelsOf(it.scope)
                        .forEach { label -> addScopeEdge(it, label).tag(StructureTags.EXCEPTION) }

                // Link exception handler up with any existing exception for easier traversal
                values.forEach { maybeAddValue ->
                    if (maybeAddValue is ExceptionValue && maybeAddValue.handler == it.label) {
                        // Attaches each ExceptionValue whose handler equals this handler's label,
                        // so the handler reaches the exception it catches.
                        addContainsEdge(it, maybeAddValue)
                    }
                }
            }
        }

        // Link last label to the sentinel exit
        val lastLabel = graph.types.find<BoneLabel>()
                .filter {
                    // Exclude the sentinel labels
                    it !is SentinelLabel
                }
                .maxByOrNull { it.index }!!
        // The highest-index non-sentinel label is joined to the exit sentinel, so the last block
        // always has a control path to exit even without a return.
        addControlEdge(lastLabel, SentinelLabel.EXIT_LABEL).tag(StructureTags.LABEL_SENTINEL)

        // Runs last because it needs every control-flow edge and the ENTRY tag from recordBlocks.
        identifyLoops()

        log.debug { "Build done: $watch" }
        return graph
    }

    // Adds each label and statement as a node, links neighbouring blocks and appends statements to
    // the flat list in block order.
    private fun computeBlocksAndStatements(blocks: List<Block>) {
        log.debug { "Compute blocks and statements" }
        blocks.listIterator().let {
            while (it.hasNext()) {
                // Reads the element before the iterator moves on; for blocks [A, B, C], when B is
                // reached previous is A and, after next(), nextIndex points at C.
                val previous = if (it.hasPrevious()) blocks[it.previousIndex()] else null
                val block = it.next()

                graph.addNode(block.label)

                // Link blocks together
                if (previous != null) {
                    block.previous = previous
                }
                if (it.hasNext()) {
                    block.next = blocks[it.nextIndex()]
                }

                // Hold onto statements
                block.statements.forEach { statement ->
                    graph.addNode(statement)
                    // Appending block by block makes the flat list continue from one block's tail
                    // straight into the next non-empty block's head.
                    statements.add(statement)
                }
            }
        }
    }

    // Runs first so that the sentinels exist before any edges to them are added.
    private fun recordMethod() {
        log.debug { "Record method: $method" }

        if (includeMethod) {
            method?.also { graph.addNode(it) }
        }

        // Add a sentinel entry and exit point and connect them
        graph.addNode(SentinelLabel.ENTRY_LABEL)
        // Both sentinels are added whatever the include switches say; the entry sentinel links to
        // the method only when includeMethod is set.
        graph.addNode(SentinelLabel.EXIT_LABEL)
        if (includeMethod) {
            method
                ?.also {
                    addControlEdge(it, SentinelLabel.ENTRY_LABEL)
                            .tag(StructureTags.LABEL_SENTINEL)
                }
        }

        // Record the return-type
        returnType
                ?.also {
                    // The return type is tagged with its kind and RETURN_TYPE; ReturnStatements
                    // later link to it with a meta edge.
                    it
                        .tag(StructureTags.kind(it.kind))
                        .tag(StructureTags.RETURN_TYPE)
                    graph.addNode(it)
                    recordType(it, it.type)
                }
    }

    // Records metadata before variables, so the variable-to-metadata meta edges find their
    // targets.
    private fun recordVariables() {
        log.debug { "Record ${variables.size} variables" }

        // Link up LVT metadata to method
        if (includeLocalVariableMetadata) {
            for (metadata in localVariableMetadata) {
                log.trace { "Record metadata: $metadata" }
                metadata
                        .tag(StructureTags.index(metadata.index))
                        .tag(StructureTags.scope(metadata.scope))

                graph.addNode(metadata)

                recordType(metadata, metadata.type)

                // The !! makes build fail here when metadata was added but no method was.
                addContainsEdge(method!!, metadata) // Link that metadata to method

                // Link that metadata to statements in scope
                labelsOf(metadata.scope).forEach {
                    addScopeEdge(metadata, it).tag(StructureTags.LOCAL)
                }
            }
        }

        // Record all variables
        for (variable in variables) {
            log.trace { "Record variable: ${variable.textify()}" }
            graph.addNode(variable)

            variable.tag(StructureTags.kind(variable.kind))

            if (variable is LocalVariable) {
                variable.tag(StructureTags.index(variable.index))
            }

            recordType(variable, variable.type)

            // Connect variables that are params in to the entry sentinel
            if (parameters.containsValue(variable)) {
                // Only variables that appear among the parameters map values get a data edge from
                // the entry sentinel.
                addDataEdge(SentinelLabel.ENTRY_LABEL, variable).tag(DataTags.ENTRY)
            }

            // Connect variables to their metadata entities
            if (includeLocalVariableMetadata) {
                // The edge is added only while metadata nodes are included, so it never points at
                // a metadata node that is absent from the graph.
                variableMetadata[variable]?.also {
                    addMetaEdge(variable, it)
                }
            }
        }
    }

    // Works in two passes: first every non-variable value becomes a node, then expressions are
    // linked, so the edges to operands, receivers and signatures never meet a missing node.
    private fun recordValues() {
        log.debug { "Record ${values.size} values" }

        // A value that is also a registered variable was already recorded and tagged by
        // recordVariables.
        val byRecordedNodes = values.subtract(variables)

        // Need a secondary pass to ensure all caller and callee side nodes are all in the graph before we link them
        val expressions = mutableSetOf<BoneValue>()

        // Record all value nodes first, so they are available as predecessors and successors
        for (value in byRecordedNodes) {
            log.trace { "Record value: ${value.textify()}" }

            // Accumulate all expressions to process after all other values have been added to the graph
            if (value is BoneExpression) {
                expressions.add(value)
            }

            value
                    .tag(StructureTags.kind(value.kind))

            // maybeAddNode leaves a node that already exists in place.
            maybeAddNode(graph, value)

            recordType(value, value.type)
        }

        // Process expressions now that we have all of our nodes and edges
        expressions.forEach { recordExpression(it as BoneExpression) }
    }

    // Every operand gets a contains edge from the expression and a READ data edge into it; invokes
    // and field accesses then get extra edges to their signatures.
    private fun recordExpression(expression: BoneExpression) {
        log.trace { "Record expression: ${expression.textify()}" }

        expression
                .tag(StructureTags.arity(expression.arity))
                .tag(StructureTags.operator(expression.operator))

        // Link expression to value arguments
        for ((index, arg) in expression.values.withIndex()) {
            addContainsEdge(expression, arg)

            addDataEdge(arg, expression).tag(DataTags.READ)

            // TODO: Need intra-arg tagging?
        }

        when (expression) {
            is StandardInvokeExpression -> {
                // Link invoke to reference receiver
                val receiver = expression.receiver
                // The receiver is added with maybeAddNode, since it may already be a node when it
                // is a variable or a value used elsewhere.
                receiver.tag(DataTags.CALL_RECEIVER)

                maybeAddNode(graph, receiver)

                // TODO: Revisit if this is needed for a CALL_RECEIVER?
                recordType(receiver, receiver.type)

                addContainsEdge(expression, receiver)
                addDataEdge(receiver, expression).tag(DataTags.READ)

                // Record the method signature unless it is already in the graph
                val signature = expression.invoke.signature
                // A signature shared by several calls is recorded once, with its parameters and
                // return node; later calls only add edges to it.
                if (!graph.containsNode(signature)) {
                    recordMethodSignature(signature)
                }

                // Link invoke to signature
                addDataEdge(expression, signature).tag(DataTags.CALL)

                // Link invoke args to signature args
                for ((index, arg) in expression.values.withIndex()) {
                    arg.tag(DataTags.ARG)

                    // Link for convenience
                    val param = signature.parameters[index]
                    // Arguments are paired with signature parameters by position, so this assumes
                    // signature.parameters has at least as many entries as the call has values;
                    // otherwise the lookup above throws.
                    addDataEdge(arg, param)
                            .tag(StructureTags.index(index))
                            .tag(DataTags.INTER_ARG)
                }
            }

            is FieldExpression -> {
                // Record the field signature unless it is already in the graph
                val signature = expression.signature
                if (!graph.containsNode(signature)) {
                    recordFieldSignature(signature)
                }
            }
        }
    }

    // Creates the call target with its parameters and return node; assignments use
    // signature.returns for the INTER_RETURN edge to the variable that receives the result.
    private fun recordMethodSignature(signature: MethodSignature) {
        // Mark target nodes
        signature.tag(DataTags.CALL_TARGET)

        graph.addNode(signature)

        // Link signature to method parameters
        for (param in signature.parameters) {
            param.tag(StructureTags.index(param.index))

            graph.addNode(param)

            recordType(param, param.type)

            addContainsEdge(signature, param)
                    .tag(DataTags.METHOD_PARAM)
        }

        // Link signature to return type
        graph.addNode(signature.returns)
        recordType(signature.returns, signature.returns.type)
        addContainsEdge(signature, signature.returns)
                .tag(DataTags.METHOD_RETURN)
    }

    // Adds the field signature node and tags it STATIC when its qualifiers include "static".
    private fun recordFieldSignature(signature: FieldSignature) {
        graph.addNode(signature)

        val qualifiers = signature.qualifiers
        if (qualifiers.hasAny("static")) {
            signature.tag(StructureTags.STATIC)
        }
    }

    // Records each block in order, then tags the first flat-list statement ENTRY; identifyLoops
    // later looks for this tag.
    private fun recordBlocks(blocks: List<Block>) {
        log.debug { blocks.textify() }

        blocks.forEach { recordBlock(it) }

        // The entry sentinel gets edges both to the first statement and to the first label, so a
        // walk can start from either level.
        statements.first().also {
            it.tag(ControlTags.ENTRY)

            // Link enter sentinel to first real node
            addControlEdge(SentinelLabel.ENTRY_LABEL, it)
                    .tag(StructureTags.LABEL_SENTINEL)

            // Link to first label to make it easier for forward processing
            addControlEdge(SentinelLabel.ENTRY_LABEL, blocks.first().label)
                    .tag(StructureTags.LABEL_SENTINEL)
        }
    }


    // Adds sequential control edges inside the block, HEAD/TAIL tags, a label-to-head edge, and
    // the outgoing fallthrough or forward edges.
    private fun recordBlock(block: Block) {
        log.trace { "Record block: ${block.textify()}" }

        if (includeLocationEntities) {
            block.location?.also {
                graph.addNode(it)
                addMetaEdge(block.label, it)
            }
        }

        // A non-empty block chains its statements; an empty block instead points its label at the
        // first statement of the next non-empty block and at that statement's label, and adds
        // nothing if no such block follows.
        if (block.statements.isNotEmpty()) {
            var previous: BoneStatement? = null
            block.statements.forEach {
                recordStatement(it, block)

                // Connect in sequence
                previous?.also { prev ->
                    addControlEdge(prev, it)
                }
                previous = it
            }

            // head and tail are read only here, after the statements are complete, so the lazy
            // values hold the final first and last statements.
            block.head.also {
                it.tag(ControlTags.HEAD)

                // Add an edge back from the label to the head for easier path finding
                addControlEdge(block.label, it).tag(StructureTags.LABEL_HEAD)
            }

            block.tail.also {
                it.tag(ControlTags.TAIL)
            }

            // If the last statement falls through, connect it to the next statement and to that statement's block label
            if (previous != null && previous!!.fallsThrough) {
                // The next flat-list statement is the head of the next non-empty block;
                // FALLTHROUGH edges go to it and to its label. After the method's last statement
                // nothing is added.
                getNextStatementOrNull(previous!!)?.also {
                    addControlEdge(previous!!, it).tag(ControlTags.FALLTHROUGH)
                    addControlEdge(previous!!, it.block!!).tag(ControlTags.FALLTHROUGH)
                }
            }
        }
        else {
            // If the block has no statements connect it forward
            getFirstOrNextStatementOrNull(block.label)?.also {
                // TODO: Consider tagging these as structural?
                addControlEdge(block.label, it).tag(StructureTags.LABEL_NEXT)
                // block!! relies on addStatement having set the block label on every statement.
                addControlEdge(block.label, it.block!!).tag(StructureTags.LABEL_NEXT)
            }
        }
    }

    // Tags the statement with its block and line, adds contains edges to its values, and then adds
    // edges by statement kind.
    private fun recordStatement(statement: BoneStatement, block: Block) {
        log.trace { "Record statement: ${statement.textify()} in ${block.textify()}" }

        statement.tag(StructureTags.block(block.label))

        // Every statement in the block shares the block's single location.
        block.location?.also {
            statement.location = it

            if (includeLocationTags) {
                statement.tag(StructureTags.line(it.line))
            }
        }

        // Link statement to values
        for (value in statement.values) {
            addContainsEdge(statement, value)
        }

        when (statement) {
            // a[n] = value;
            // a[n] = b[n];
            // a[p][q] = ArrayExpression(...);
            is ArrayStoreStatement -> {
                // A store is modelled as a WRITE data edge from the stored value into the array
                // reference.
                addDataEdge(statement.value, statement.arrayref).tag(DataTags.WRITE)
            }

            is AssignStatement -> {
                recordAssignStatement(statement, block)
            }

            // goto <label>
            is GotoStatement -> {
                jump(statement, statement.label)
            }

            is IfStatement -> {
                // The CONDITION tag is set before jump, so the overridden addControlEdge adds
                // BRANCH to the jump edges, to the later sequential edge and to any fallthrough
                // edge out of this statement.
                statement.tag(ControlTags.CONDITION)

                jump(statement, statement.label)
            }

            is InvokeStatement -> {
                statement.expression.values.forEach {
                    it.tag(DataTags.ARG)
                }
            }

            is MonitorStatement -> {
                statement.tag(StructureTags.kind(statement.kind))
            }

            is ReturnStatement -> {
                // Each return gets a control edge to the exit sentinel and, if a value is
                // returned, a data edge from that value to exit.
                statement.tag(ControlTags.EXIT)

                // Link return statement to exit sentinel
                addControlEdge(statement, SentinelLabel.EXIT_LABEL)
                        .tag(StructureTags.LABEL_SENTINEL)

                if (returnType != null) {
                    addMetaEdge(statement, returnType!!)
                }

                statement.value?.also {
                    it.tag(DataTags.RETURN)

                    addDataEdge(it, SentinelLabel.EXIT_LABEL).tag(DataTags.EXIT)
                }
            }

            is SwitchStatement -> {
                statement.tag(ControlTags.CONDITION)

                // One jump per case, each carrying its case tag, then the default; CONDITION was
                // tagged first, so every edge also gets BRANCH.
                statement.labels.forEach { (case, label) ->
                    jump(statement, label, StructureTags.case(case))
                }
                jump(statement, statement.defaultLabel, StructureTags.CASE_DEFAULT)
            }

            is ThrowStatement -> {
                // Connect to handler or exit
                addThrowsEdge(statement, statement.handler?.label ?: SentinelLabel.EXIT_LABEL)
            }
        }
    }

    // Always adds an edge to the target label tagged LABEL_JUMP and adds the optional tag to it as
    // well.
    private fun jump(statement: BoneStatement, label: BoneLabel, tag: Tag? = null) {
        val next = getFirstOrNextStatementOrNull(label)

        // TODO: Still pondering if we should keep these jump edges for convenience?

        val jump = addControlEdge(statement, label)
                .tag(StructureTags.LABEL_JUMP)
        if (tag != null) {
            jump.tag(tag)
        }
        // A label with no statement at or after it makes both the label edge and the statement
        // DEAD_END; for example, goto L5 when L5 and every later block are empty.
        if (next == null) {
            jump.tag(ControlTags.DEAD_END)
        }

        // When a target statement exists, the jump also links straight to it, carrying the same
        // optional tag, so statement-level traversal need not go through labels.
        if (next != null) {
            // Connect the statement to the first statement at or after the label
            val edge = addControlEdge(statement, next)
            if (tag != null) {
                edge.tag(tag)
            }
        }
        else {
            statement.tag(ControlTags.DEAD_END)
        }
    }

    // Chooses data edges by the shapes of the left and right sides; a statement can match one case
    // from the field checks and another from the expression checks.
    private fun recordAssignStatement(statement: AssignStatement, block: Block) {
        val lhs = statement.variable
        val rhs = statement.value

        log.trace { "Record assign: lhs=${lhs.textify()} = rhs=${rhs.textify()}" }

        // If the LHS or RHS is a field expression, connect it with its field signature

        if (lhs is FieldExpression && rhs is FieldExpression) {
            // Assigning a field directly from another field is not handled and aborts the build.
            throw IllegalStateException("LHS and RSH are both ${FieldExpression::class.java.simpleName}")
        }

        // A field write gives rhs→field READ and field→signature WRITE; a field read gives
        // signature→field READ and field→variable WRITE.
        if (lhs is FieldExpression && rhs !is FieldExpression) {
            // Link RHS to LHS, and LHS to the LHS signature
            addDataEdge(rhs, lhs).tag(DataTags.READ)
            addDataEdge(lhs, lhs.signature).tag(DataTags.WRITE)
        }
        else if (lhs !is FieldExpression && rhs is FieldExpression) {
            // Link RHS signature to RHS, and RHS to the LHS
            addDataEdge(rhs.signature, rhs).tag(DataTags.READ)
            addDataEdge(rhs, lhs).tag(DataTags.WRITE)
        }

        // A non-field, non-invoke expression on the right, such as a = b + c, gets one WRITE edge
        // into the left side; an invoke such as x = f() gets a CALL control edge from the
        // statement to the signature, an INTER_RETURN edge from the signature's return to x, and a
        // WRITE edge; a plain a = b gets a single WRITE edge.
        if (lhs !is FieldExpression &&
                rhs !is FieldExpression && rhs !is StandardInvokeExpression && rhs is BoneExpression) {
            // We know the assignment involves some expression, connect it to the target variable
            addDataEdge(rhs, lhs).tag(DataTags.WRITE)
        }
        else if (rhs is StandardInvokeExpression) {
            // Link assignment to invoke signature, and signature return to assignment target
            addControlEdge(statement, rhs.invoke.signature).tag(ControlTags.CALL)
            addDataEdge(rhs.invoke.signature.returns, statement.variable).tag(DataTags.INTER_RETURN)

            // Dual links
            addDataEdge(rhs, statement.variable).tag(DataTags.WRITE)
        }
        else if (lhs !is BoneExpression && rhs !is BoneExpression) {
            // Neither LHS nor RHS is an expression (i.e. a = b)
            addDataEdge(rhs, lhs)
                    .tag(DataTags.WRITE)
        }
    }

    // maybeAddNode and maybeAddEdgeOfType keep one node per type and one TypeOf edge per node
    // pair, even when many nodes share a type.
    private fun recordType(node: NodeEntity, type: Type) {
        if (includeTypes) {
            maybeAddNode(graph, type)
            maybeAddEdgeOfType(graph, node, type, TypeOf())
        }
    }

    // Works on the statement-only control-flow subgraph, starting at the ENTRY-tagged statement;
    // the headers it finds are only counted and logged here.
    private fun identifyLoops() {
        val watch = Stopwatch.createStarted()
        log.debug { "Identify loops" }

        // Leaves out labels, sentinels and data edges, so loop detection sees only edges between
        // statements.
        val cfg = subgraph(graph,
            graph.types.find<BoneStatement>().toSet(),
            graph.types.find<ControlFlowEdge>().toSet()
        )

        val loopHeaders = mutableMapOf<Any, Any>()
        val loopIdentifier = IterativeLoopIdentifier(cfg)
        // first throws if no statement carries ENTRY, so recordBlocks must have run before this.
        loopHeaders.putAll(loopIdentifier.identifyLoopsIteratively(statements.first { it.hasTag(ControlTags.ENTRY) }))

        if (log.isTraceEnabled) {
            log.trace { "Graph:" }
            statements.asSequence().filter { it.hasTag(ControlTags.LOOP_HEAD) }
                    .forEach { log.trace { "$it" } }
            log.trace { "Loop headers:\n$loopHeaders" }
            log.trace { "Loop entries:" }
            loopHeaders.entries.forEach { log.trace { it } }
        }

        log.debug { "Loops done (loopHeaders=${loopHeaders.size}): $watch" }
    }

    // Any control edge leaving a node tagged CONDITION is also tagged BRANCH, which is why If and
    // Switch statements are tagged before their edges are added.
    override fun addControlEdge(source: NodeEntity, target: NodeEntity): Control {
        val result = super.addControlEdge(source, target)
        if (source is TaggableNode) {
            if (source.hasTag(ControlTags.CONDITION)) {
                result.tag(ControlTags.BRANCH)
            }
        }
        return result
    }
}
