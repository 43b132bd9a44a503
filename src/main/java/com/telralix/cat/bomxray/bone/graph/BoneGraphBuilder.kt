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
import com.telralix.cat.bomxray.graph.index.types
import com.telralix.cat.bomxray.graph.maybeAddEdgeOfType
import com.telralix.cat.bomxray.graph.maybeAddNode
import com.telralix.cat.bomxray.graph.subgraph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.Tag
import com.telralix.cat.bomxray.graph.tag.TaggableNode
import com.telralix.cat.bomxray.graph.tag.hasTag
import com.telralix.cat.bomxray.graph.tag.tag
import com.telralix.cat.bomxray.skeleton.FieldSignature
import com.telralix.cat.bomxray.skeleton.MethodSignature
import com.telralix.cat.bomxray.skeleton.type.Type

class BoneGraphBuilder : GraphBuilderSupport(Bones.prototype()) {

  var includeMethod = true

  var includeTypes = true

  var includeLocalVariableMetadata = true

  var includeLocationEntities = false

  var includeLocationTags = true

  private val labeledBlocks = mutableMapOf<BoneLabel, Block>()

  private val statements = mutableListOf<BoneStatement>()

  private var method: BoneMethod? = null

  private val parameters = mutableMapOf<Int, BoneVariable>()

  private var returnType: BoneValue? = null

  private val exceptionHandlers = mutableSetOf<BoneExceptionHandler>()

  private val variables = mutableSetOf<BoneVariable>()

  private val localVariableMetadata = mutableSetOf<LocalVariableMetadata>()

  private val variableMetadata = mutableMapOf<BoneVariable, LocalVariableMetadata>()

  private val values = mutableSetOf<BoneValue>()

  private fun getOrCreateBlock(label: BoneLabel) = labeledBlocks.getOrPut(label) {
    log.trace { "Create block: $label" }
    Block(label)
  }

  private fun getBlock(label: BoneLabel) =
      checkNotNull(labeledBlocks[label]) { "Missing block: $label" }

  private fun getPreviousStatementOrNull(statement: BoneStatement): BoneStatement? {
    // indexOf compares with equals, so two equal statements in different blocks resolve to the
    // first one found. A statement that is not in the list, or the first statement, yields null.
    val i = statements.indexOf(statement)
    return if (i > 0) statements[i - 1] else null
  }

  /**
   * The last statement, or one that is not in the list, yields null.
   */
  private fun getNextStatementOrNull(statement: BoneStatement): BoneStatement? {
    val i = statements.indexOf(statement)
    return if (i >= 0 && i < statements.size - 1) statements[i + 1] else null
  }

  /**
   * Walks the block chain forward from the label until a block with statements is found. This
   * relies on next links set by computeBlocksAndStatements, so before build() it only looks at the
   * label's own block. It returns null when every block from here to the end is empty.
   */
  private fun getFirstOrNextStatementOrNull(label: BoneLabel): BoneStatement? {
    var block: Block? = getOrCreateBlock(label)
    while (block?.statements?.isEmpty() == true) {
      block = block.next
    }
    return block?.head
  }

  private fun getFirstOrNextStatement(label: BoneLabel) =
      checkNotNull(getFirstOrNextStatementOrNull(label)) { "Unable to determine first or next statement for label: $label" }

  fun addMethod(method: BoneMethod) {
    check(this.method == null) { "Duplicate method: $method" }
    log.trace { "Add method: $method" }
    this.method = method
  }

  fun addParameter(index: Int, param: BoneVariable) {
    check(!parameters.containsKey(index)) { "Duplicate parameter: $param" }
    log.trace { "Add parameter: $param" }
    parameters[index] = param
  }

  fun addReturnType(value: BoneValue) {
    check(returnType == null) { "Duplicate return-type: $returnType" }
    log.trace { "Add return-type: $value" }
    returnType = value
  }

  fun addExceptionHandler(exceptionHandler: BoneExceptionHandler) {
    check(!exceptionHandlers.contains(exceptionHandler)) { "Duplicate exception-handler: $exceptionHandler" }
    log.trace { "Add exception-handler: $exceptionHandler" }
    exceptionHandlers += exceptionHandler
  }

  fun addLabel(label: BoneLabel) {
    log.trace { "Add label: $label" }
    getOrCreateBlock(label)
  }

  /**
   * Requires the label to have been added first; otherwise getBlock throws. A later location
   * replaces an earlier one for the same label.
   */
  fun addLocation(label: BoneLabel, location: BoneLocation) {
    log.trace { "Add location: $label -> $location" }
    val block = getBlock(label)

    // Log a debug message if we are overwriting an existing location
    val existing = block.location
    if (existing != null) {
      log.debug { "Overwriting label: $label: ${block.location} with $location" }
    }

    // Set new block location
    block.location = location
  }

  fun addLocalVariableMetadata(metadata: LocalVariableMetadata) {
    check(!localVariableMetadata.contains(metadata)) { "Duplicate local-variable metadata: $metadata" }
    log.trace { "Add local-variable metadata: $metadata" }
    localVariableMetadata += metadata
  }

  fun addParameterVariable(variable: BoneVariable, metadata: LocalVariableMetadata?) =
      addVariable(variable, metadata)

  fun addLocalVariable(variable: LocalVariable, metadata: LocalVariableMetadata?) =
      addVariable(variable, metadata)

  fun addTemporaryVariable(variable: BoneVariable) =
      addVariable(variable, null)

  private fun addVariable(variable: BoneVariable, metadata: LocalVariableMetadata?) {
    check(!variables.contains(variable)) { "Duplicate variable: $variable, metadata=$metadata" }
    log.trace { "Add variable: $variable, metadata=$metadata" }
    variables += variable

    // Remember variable -> metadata relation for later mapping
    if (metadata != null) {
      variableMetadata[variable] = metadata
    }
  }

  /**
   * Nested values are added recursively, skipping any already present. A value that is already
   * known throws only when it is added directly.
   */
  fun addValue(value: BoneValue) {
    check(!values.contains(value)) { "Duplicate value: $value" }
    log.trace { "Add value: $value" }
    values += value

    // Only expressions hold other values
    if (value is BoneExpression) {
      value.values.forEach { maybeAddValue(it) }
    }
  }

  fun maybeAddValue(value: BoneValue) {
    if (!values.contains(value)) {
      addValue(value)
    }
  }

  /**
   * The statement is stamped with its block label here. Statements are only linked across blocks
   * in build(), so adding to a label before addLabel simply creates the block.
   */
  fun addStatement(label: BoneLabel, statement: BoneStatement): BoneStatement {
    val block = getOrCreateBlock(label)
    check(!block.statements.contains(statement)) { "Duplicate statement: $label: $statement" }
    log.trace { "Add statement: $label: $statement" }
    statement.block = block.label
    block.statements.add(statement)

    // Will need to record values
    statement.values.forEach { maybeAddValue(it) }

    return statement
  }

  private fun labelsOf(scope: BoneScope): Sequence<BoneLabel> =
      graph.types.find(BoneLabel::class)
          .filter { scope.contains(it) }

  /**
   * The order matters. Blocks must be linked and statements collected before recordBlocks, which
   * uses next links and the flat statement list. Loop identification runs last because it reads
   * control edges and the entry tag added earlier.
   */
  override fun build(): Graph<NodeEntity, EdgeEntity> {
    val watch = Stopwatch.createStarted()
    log.debug { "Build graph" }

    // Record method
    recordMethod()

    // Compute block and statement graph structure
    val blocks = labeledBlocks.values.sortedBy { it.label.index }
    computeBlocksAndStatements(blocks)

    // Record variables and values
    recordVariables()
    recordValues()

    // Then record blocks and statements
    recordBlocks(blocks)

    // Record exception handler relations
    if (exceptionHandlers.isNotEmpty()) {
      log.debug { "Record ${exceptionHandlers.size} exception handlers" }
      exceptionHandlers.forEach { exceptionHandler ->
        exceptionHandler.tag(StructureTags.scope(exceptionHandler.scope))
        graph.addNode(exceptionHandler)
        addContainsEdge(exceptionHandler, exceptionHandler.label)

        // Record relations between exception-handler, scoped labels, and values
        labelsOf(exceptionHandler.scope)
            .forEach { scopedLabel ->
              addScopeEdge(exceptionHandler, scopedLabel).tag(StructureTags.EXCEPTION)
            }

        values.filterIsInstance<ExceptionValue>()
            .filter { it.handler == exceptionHandler.label }
            .forEach { exceptionValue ->
              addContainsEdge(exceptionHandler, exceptionValue)
            }
      }
    }

    // Last label in the graph gets a control edge to the exit sentinel
    val lastLabel = graph.types.find(BoneLabel::class)
        .filter { it !is SentinelLabel }
        .maxByOrNull { it.index }!!
    addControlEdge(lastLabel, SentinelLabel.EXIT_LABEL).tag(StructureTags.LABEL_SENTINEL)

    // Identify and annotate loop headers
    identifyLoops()

    log.debug { "Built graph in $watch" }
    return graph
  }

  /**
   * Each block is linked to its neighbours in sorted order. The statements of all blocks are
   * appended to one flat list. Later previous/next lookups depend on that list's order.
   */
  private fun computeBlocksAndStatements(blocks: List<Block>) {
    log.debug { "Compute blocks and statements" }

    // Connect blocks and collect any statements
    val iter = blocks.listIterator()
    while (iter.hasNext()) {
      val previous = if (iter.hasPrevious()) blocks[iter.previousIndex()] else null
      val block = iter.next()
      graph.addNode(block.label)
      if (previous != null) {
        block.previous = previous
      }
      if (iter.hasNext()) {
        block.next = blocks[iter.nextIndex()]
      }
      block.statements.forEach {
        graph.addNode(it)
        statements += it
      }
    }
  }

  private fun recordMethod() {
    method.also { log.debug { "Record method: $it" } }

    // Record method, if requested @formatter:off
    if (includeMethod) {
      method?.also { graph.addNode(it) }
    }
    graph.addNode(SentinelLabel.ENTRY_LABEL)
    graph.addNode(SentinelLabel.EXIT_LABEL)
    if (includeMethod) {
      method?.also { addControlEdge(it, SentinelLabel.ENTRY_LABEL).tag(StructureTags.LABEL_SENTINEL) }
    } // @formatter:on

    // Record return-type and its type if present
    returnType?.also {
      it.tag(StructureTags.kind(it.kind))
          .tag(StructureTags.RETURN_TYPE)
      graph.addNode(it)
      recordType(it, it.type)
    }
  }

  private fun recordVariables() {
    log.debug { "Record ${variables.size} variables" }

    // First, map any local-variable metadata and their scoped labels
    if (includeLocalVariableMetadata) {
      // method!! requires addMethod to have been called whenever metadata is present. The
      // includeMethod flag does not guard this, so the edge may target a method node that was
      // never added.
      localVariableMetadata.forEach { metadata ->
        log.trace { "Record local-variable metadata: $metadata" }

        // Insert metadata nodes tagged with their index and scope
        metadata.tag(StructureTags.index(metadata.index))
            .tag(StructureTags.scope(metadata.scope))
        graph.addNode(metadata)
        recordType(metadata, metadata.type)
        addContainsEdge(method!!, metadata)

        // Record relations between metadata and any scoped labels
        labelsOf(metadata.scope).forEach { localLabel ->
          addScopeEdge(metadata, localLabel).tag(StructureTags.LOCAL)
        }
      }
    }

    // Record variables and attach any local-variable metadata
    variables.forEach { variable ->
      log.trace { "Record variable: $variable" }

      graph.addNode(variable)
      variable.tag(StructureTags.kind(variable.kind))
      if (variable is LocalVariable) {
        variable.tag(StructureTags.index(variable.index))
      }

      recordType(variable, variable.type)

      // Create an entry edge for parameter variables
      if (parameters.containsValue(variable)) {
        addDataEdge(SentinelLabel.ENTRY_LABEL, variable).tag(DataTags.ENTRY)
      }

      // Map any local-variable metadata entities back to their local variable
      if (includeLocalVariableMetadata) {
        variableMetadata[variable]?.also { metadata ->
          addMetaEdge(variable, metadata)
        }
      }
    }
  }

  private fun recordValues() {
    log.debug { "Record ${values.size} values" }

    // Record each non-variable value
    val expressions = mutableSetOf<BoneExpression>()
    // Variables are already recorded as nodes, so only the remaining values are added here.
    // Expressions are deferred until every value node exists, because their edges point at
    // argument nodes.
    values.subtract(variables)
        .forEach { value ->
          log.trace { "Record value: $value" }
          value.tag(StructureTags.kind(value.kind))
          graph.maybeAddNode(value)
          recordType(value, value.type)

          // Record expressions for further (targeted) processing
          if (value is BoneExpression) {
            expressions += value
          }
        }

    // Record all expressions
    expressions.forEach { recordExpression(it) }
  }

  private fun recordExpression(expression: BoneExpression) {
    log.trace { "Record expression: $expression" }
    expression.tag(StructureTags.arity(expression.arity))
        .tag(StructureTags.operator(expression.operator))

    // Expression contains any argument values
    expression.values.forEachIndexed { _, arg ->
      addContainsEdge(expression, arg)

      // Argument read from to expression
      addDataEdge(arg, expression).tag(DataTags.READ)
    }

    // If expression is a method-invoke we have a few more things to record
    if (expression is StandardInvokeExpression) {
      val receiver = expression.receiver
      receiver.tag(DataTags.CALL_RECEIVER)
      graph.maybeAddNode(receiver)
      recordType(receiver, receiver.type)
      addContainsEdge(expression, receiver)
      addDataEdge(receiver, expression).tag(DataTags.READ)

      // Check if method signature present, if not record it
      val signature = expression.invoke.signature
      if (!graph.containsNode(signature)) {
        recordMethodSignature(signature)
      }

      // Record expression call to a signature relation
      addDataEdge(expression, signature).tag(DataTags.CALL)

      // Connect arguments to the method's parameter
      expression.values.forEachIndexed { i, arg ->
        arg.tag(DataTags.ARG)
        val param = signature.parameters[i]
        addDataEdge(arg, param)
            .tag(StructureTags.index(i))
            .tag(DataTags.INTER_ARG)
      }
    } else if (expression is FieldExpression) {
      // If expression is a field get it
      val signature = expression.signature
      if (!graph.containsNode(signature)) {
        recordFieldSignature(signature)
      }
    }
  }

  private fun recordMethodSignature(signature: MethodSignature) {

    // Attach a tag that identifies this node
    signature.tag(DataTags.CALL_TARGET)
    graph.addNode(signature)

    signature.parameters.forEach { param ->
      param.tag(StructureTags.index(param.index))
      graph.addNode(param)
      recordType(param, param.type)
      addContainsEdge(signature, param)
          .tag(DataTags.METHOD_PARAM)
    }
    graph.addNode(signature.returns)
    recordType(signature.returns, signature.returns.type)
    addContainsEdge(signature, signature.returns)
        .tag(DataTags.METHOD_RETURN)
  }

  private fun recordFieldSignature(signature: FieldSignature) {
    graph.addNode(signature)

    // Check if flagged as 'static'
    val qualifiers = signature.qualifiers
    if (qualifiers.hasAny("static")) {
      signature.tag(StructureTags.STATIC)
    }
  }

  private fun recordBlocks(blocks: List<Block>) {
    log.debug { "Record ${blocks.size} blocks" }

    // Connect blocks to their respective statements
    blocks.forEach { block ->
      recordBlock(block)
    }

    // First statement gets tagged as an 'entry' point and edge connects from entry-sentinel
    val entryStatement = statements.first()
    entryStatement.tag(ControlTags.ENTRY)
    addControlEdge(SentinelLabel.ENTRY_LABEL, entryStatement).tag(StructureTags.LABEL_SENTINEL)
    addControlEdge(SentinelLabel.ENTRY_LABEL, blocks.first().label).tag(StructureTags.LABEL_SENTINEL)
  }

  private fun recordBlock(block: Block) {
    log.trace { "Record block: $block" }

    // Insert location entity and its relations to label
    if (includeLocationEntities) {
      block.location?.also { location ->
        graph.addNode(location)
        addMetaEdge(block.label, location)
      }
    }

    // Handle typical scenarios where one or more statements exist
    if (block.statements.isNotEmpty()) {
      var previous: BoneStatement? = null
      block.statements.forEach { statement ->

        // Connect statement to its corresponding block, and zero or more values
        recordStatement(statement, block)

        // Previous statement flows to its following statement
        previous?.also { addControlEdge(it, statement) }

        previous = statement
      }

      // First statement gets tagged as the 'head' of the block and linked from the block
      val head = block.head
      head.tag(ControlTags.HEAD)
      addControlEdge(block.label, head).tag(StructureTags.LABEL_HEAD)

      // Last statement gets tagged as the 'tail' of the block
      block.tail.tag(ControlTags.TAIL)

      // Fall-through connective statements
      previous?.also {
        if (it.fallsThrough) {
          getNextStatementOrNull(it)?.also { next ->
            addControlEdge(it, next).tag(ControlTags.FALLTHROUGH)
            addControlEdge(it, next.block!!).tag(ControlTags.FALLTHROUGH)
          }
        }
      }
    }

    // Connect block to next nearest statement
    else {
      getFirstOrNextStatementOrNull(block.label)
          ?.also { statement ->
            addControlEdge(block.label, statement).tag(StructureTags.LABEL_NEXT)
            addControlEdge(block.label, statement.block!!).tag(StructureTags.LABEL_NEXT)
          }
    }
  }

  private fun recordStatement(statement: BoneStatement, block: Block) {
    log.trace { "Record statement: ${block.label}: $statement" }
    statement.tag(StructureTags.block(block.label))

    // Link the statement to any relevant location info
    block.location?.also {
      statement.location = it
      if (includeLocationTags) {
        statement.tag(StructureTags.line(it.line))
      }
    }

    // Statement contains any of its value references
    statement.values.forEach { value -> addContainsEdge(statement, value) }

    // Array-store statement
    if (statement is ArrayStoreStatement) {

      // Handle data-flow between stored value and array-ref
      addDataEdge(statement.value, statement.arrayref).tag(DataTags.WRITE)
    }

    // Assign-statement
    else if (statement is AssignStatement) {

      // Validate that we don't have field-expressions on both sides
      // We will either see a local-variable to a field, or vice versa, also
      // known as a get-field or a put-field
      recordAssignStatement(statement, block)
    }

    // Goto-statement
    else if (statement is GotoStatement) {
      jump(statement, statement.label)
    }

    // If-statement
    else if (statement is IfStatement) {
      statement.tag(ControlTags.CONDITION)
      jump(statement, statement.label)
    }

    // Invoke-statement
    else if (statement is InvokeStatement) {

      // Special case invoke statement, tag its arguments
      statement.expression.values.forEach { arg -> arg.tag(DataTags.ARG) }
    }

    // Monitor-statement
    else if (statement is MonitorStatement) {
      statement.tag(StructureTags.kind(statement.kind))
    }

    // Return-statement
    else if (statement is ReturnStatement) {
      statement.tag(ControlTags.EXIT)
      addControlEdge(statement, SentinelLabel.EXIT_LABEL).tag(StructureTags.LABEL_SENTINEL)

      // Connect statement to any return-type
      returnType?.also { addMetaEdge(statement, it) }

      // Return-value flows to the exit sentinel
      statement.value?.also {
        it.tag(DataTags.RETURN)
        addDataEdge(it, SentinelLabel.EXIT_LABEL).tag(DataTags.EXIT)
      }
    }

    // Switch-statement
    else if (statement is SwitchStatement) {
      statement.tag(ControlTags.CONDITION)
      // Case keys are narrowed with toInt(), so larger key types are truncated to Int.
      statement.labels.entries.forEach { (condition, value) ->
        jump(statement, value, StructureTags.case(condition.toInt()))
      }
      jump(statement, statement.defaultLabel, StructureTags.CASE_DEFAULT)
    }

    // Throw-statement
    else if (statement is ThrowStatement) {
      // A throw with no handler is routed to the exit sentinel.
      addThrowsEdge(statement, statement.handler?.label ?: SentinelLabel.EXIT_LABEL)
    }
  }

  /**
   * Always adds an edge to the target label. It also adds an edge to the first statement found at
   * or after that label, walking forward over empty blocks. When no statement exists, both the
   * label edge and the statement are tagged dead-end.
   */
  private fun jump(statement: BoneStatement, label: BoneLabel, extraTag: Tag? = null) {
    val target = getFirstOrNextStatementOrNull(label)
    val jumpEdge = addControlEdge(statement, label).tag(StructureTags.LABEL_JUMP)
    if (extraTag != null) {
      jumpEdge.tag(extraTag)
    }
    if (target == null) {
      jumpEdge.tag(ControlTags.DEAD_END)
    }
    if (target != null) {
      val jumpTarget = addControlEdge(statement, target)
      if (extraTag != null) {
        jumpTarget.tag(extraTag)
      }
    }

    // Mark statement as a 'dead-end' if no next statement exists
    else {
      statement.tag(ControlTags.DEAD_END)
    }
  }

  private fun recordAssignStatement(statement: AssignStatement, block: Block) {
    val lhs = statement.variable
    val rhs = statement.value

    log.trace { "Record assign: $lhs = $rhs" }

    // Validate we don't have field-expressions on both sides
    if (lhs is FieldExpression && rhs is FieldExpression) {
      throw IllegalStateException("LHS and RSH are both ${FieldExpression::class.java.simpleName}")
    }

    // Record data-flow changes to just the field variable
    if (lhs is FieldExpression && rhs !is FieldExpression) {
      addDataEdge(rhs, lhs).tag(DataTags.READ)
      addDataEdge(lhs, lhs.signature).tag(DataTags.WRITE)
    }

    // Mark data-flow changes through here but also include relation to its own field
    else if (lhs !is FieldExpression && rhs is FieldExpression) {
      addDataEdge(rhs.signature, rhs).tag(DataTags.READ)
      addDataEdge(rhs, lhs).tag(DataTags.WRITE)
    }

    // Handle standard value or expression data-flow
    if (lhs !is FieldExpression && rhs !is FieldExpression && rhs !is StandardInvokeExpression && rhs is BoneExpression) {
      addDataEdge(rhs, lhs).tag(DataTags.WRITE)
    }

    // Invoke expressions get a call edge and a return-value data edge
    else if (rhs is StandardInvokeExpression) {
      addControlEdge(statement, rhs.invoke.signature).tag(ControlTags.CALL)
      addDataEdge(rhs.invoke.signature.returns, statement.variable).tag(DataTags.INTER_RETURN)
      addDataEdge(rhs, statement.variable).tag(DataTags.WRITE)
    }

    // Handle basic assignments
    else if (lhs !is BoneExpression && rhs !is BoneExpression) {
      addDataEdge(rhs, lhs).tag(DataTags.WRITE)
    }
  }

  private fun recordType(node: NodeEntity, type: Type) {
    if (includeTypes) {
      graph.maybeAddNode(type)
      graph.maybeAddEdgeOfType(node, type, TypeOf())
    }
  }

  private fun identifyLoops() {
    val watch = Stopwatch.createStarted()
    log.debug { "Identify loops" }

    // Build a local subgraph for traversing control-graph edges of statements
    val statementNodes = graph.types.find(BoneStatement::class).toSet()
    val controls = graph.types.find(ControlFlowEdge::class).toSet()
    val cfg = subgraph(graph, statementNodes, controls)

    // Identify loop headers via iterative algorithm
    val loops = mutableMapOf<BoneStatement, BoneStatement>()
    val loopIdentifier = IterativeLoopIdentifier(cfg)
    statements
        .first { it.hasTag(ControlTags.ENTRY) }
        .also { loops += loopIdentifier.identifyLoopsIteratively(it) }

    // Trace log details
    if (log.isTraceEnabled) {
      log.trace { "Statements:" }

      // (1) Log all statements
      statements.asSequence()
          .filter { it.block != null }
          .forEach { log.trace { "  $it" } }

      // (2) Log all discovered loop headers
      log.trace { "Loop headers: ${loops.size}" }
      log.trace { "Loops:" }
      loops.entries
          .forEach { entry ->
            log.trace { "  ${entry.key} -> ${entry.value}" }
          }
    }

    // Timed done log
    log.debug { "Identified ${loops.size} loop headers in $watch" }
  }

  override fun addControlEdge(source: NodeEntity, target: NodeEntity): Control {
    val control = super.addControlEdge(source, target)

    // Edges emanating from a conditional statement are "branch"es
    if (source is TaggableNode && source.hasTag(ControlTags.CONDITION)) {
      control.tag(ControlTags.BRANCH)
    }

    return control
  }

  /**
   * Block is a data class over label only, so two blocks with the same label are equal and share a
   * hash code. Their mutable state does not affect equality.
   */
  internal data class Block(
      val label: BoneLabel,
  ) {

    var location: BoneLocation? = null

    val statements = mutableListOf<BoneStatement>()

    var next: Block? = null

    var previous: Block? = null

    val head: BoneStatement by lazy { statements.first() }

    /**
     * Computed on first access and then cached. Reading head or tail before any statement is added
     * throws, and statements added afterwards do not change them. recordBlock only reads them when
     * the list is non-empty.
     */
    val tail: BoneStatement by lazy { statements.last() }
  }
}
