/*
 * Finds loops in a statement control-flow graph with a depth-first walk that uses an explicit
 * stack instead of recursion, and tags loop heads, members, tails, back edges, re-entries and
 * irreducible headers. Each stack item is one frame: START marks the statement visited, records
 * its depth and takes its successor iterator. ITERATE_SUCCESSORS resumes that iterator until an
 * unvisited successor is pushed. NEW_SUCCESSOR runs once that child has been popped and folds the
 * child's header into the parent. The fields are never reset, so each instance serves a single
 * walk.
 */
package com.telralix.cat.bomxray.bone.graph

import com.telralix.cat.bomxray.bone.statement.BoneStatement
import com.telralix.cat.bomxray.graph.Graph
import com.telralix.cat.bomxray.graph.schema.EdgeEntity
import com.telralix.cat.bomxray.graph.schema.NodeEntity
import com.telralix.cat.bomxray.graph.tag.tag

import java.util.ArrayDeque
import java.util.Deque

class IterativeLoopIdentifier(private val statementControlGraph: Graph<NodeEntity, EdgeEntity>) {

    private enum class State {
        START,
        NEW_SUCCESSOR,
        ITERATE_SUCCESSORS,
    }

    /**
     * One simulated call frame; position is the statement's depth on the DFS path, starting at 1
     * for the entry statement.
     */
    private class LoopIdentificationItem(
        var state: State,
        var statement: BoneStatement,
        var position: Int,
    ) {
        /**
         * Successor being explored, read back in NEW_SUCCESSOR once its subtree is finished.
         */
        lateinit var successor: BoneStatement

        /**
         * Kept in the frame so scanning resumes after the last successor handled when a child
         * returns.
         */
        lateinit var iterator: Iterator<BoneStatement>
    }

    /**
     * Depth while the statement is on the current DFS path, otherwise 0, so a value above 0 means
     * "still on the path".
     */
    private val dfsPositions = mutableMapOf<BoneStatement, Int>()
    /**
     * Innermost loop header of each statement; statements outside every loop have no entry.
     */
    private val loopHeaders = mutableMapOf<BoneStatement, BoneStatement>()
    private val visited = mutableSetOf<BoneStatement>()
    private val stack: Deque<LoopIdentificationItem> = ArrayDeque()

    /**
     * Links newIH into the header chain of statement, keeping headers ordered from deepest to
     * shallowest. Example: s has header h1 at depth 5 and newIH h2 is at depth 3; 5 is not below
     * 3, so the walk moves to h1 and, if h1 has no header, sets h2 as its header.
     */
    private fun tagLoopHeader(statement: BoneStatement, newIH: BoneStatement?) {
        // A statement is never its own header, and a null header adds nothing.
        if (statement == newIH || newIH == null) {
            return
        }

        var cur1 = statement
        var cur2: BoneStatement = newIH

        while (this.loopHeaders.containsKey(cur1) && this.loopHeaders[cur1] != null) {
            val ih = this.loopHeaders.getValue(cur1)

            if (ih == cur2) {
                return
            } else if (this.dfsPositions.getValue(ih) < this.dfsPositions.getValue(cur2)) {
                this.loopHeaders[cur1] = cur2
                cur1 = cur2
                cur2 = ih
            } else {
                cur1 = ih
            }
        }
        this.loopHeaders[cur1] = cur2
    }

    /**
     * Returns true right after pushing an unvisited successor, so the caller lets the child run
     * first, and false once all successors are handled.
     */
    private fun iterateSuccessors(currentItem: LoopIdentificationItem): Boolean {
        while (currentItem.iterator.hasNext()) {
            currentItem.successor = currentItem.iterator.next()
            if (!this.visited.contains(currentItem.successor)) {
                currentItem.state = State.NEW_SUCCESSOR
                val successorItem = LoopIdentificationItem(
                    State.START,
                    currentItem.successor,
                    currentItem.position + 1,
                )

                this.stack.push(successorItem)
                return true
            } else if (this.dfsPositions.getValue(currentItem.successor) > 0) {
                this.tagLoopHeader(currentItem.statement, currentItem.successor)
                currentItem.statement.tag(ControlTags.LOOP_TAIL)
                for (it in this.statementControlGraph.edgesConnecting(currentItem.statement, currentItem.successor)) {
                    if (it is ControlFlowEdge) {
                        it.tag(ControlTags.LOOP_BACKEDGE)
                    }
                }
            } else {
                // Successor was already finished; only its loop, if any, can affect the current
                // statement.
                if (this.loopHeaders[currentItem.successor] != null) {
                    var h = this.loopHeaders.getValue(currentItem.successor)
                    // That header is still on the path, so the current statement belongs to the
                    // same loop.
                    if (this.dfsPositions.getValue(h) > 0) {
                        this.tagLoopHeader(currentItem.statement, h)
                        continue
                    }

                    // The loop is entered other than through its header, which makes it
                    // irreducible.
                    currentItem.successor.tag(ControlTags.LOOP_REENTRY)
                    for (it in this.statementControlGraph.edgesConnecting(currentItem.statement, currentItem.successor)) {
                        if (it is ControlFlowEdge) {
                            it.tag(ControlTags.LOOP_REENTRY)
                        }
                    }
                    h.tag(ControlTags.LOOP_IRREDUCIBLE)

                    // Walks outward through enclosing headers until one on the path is found,
                    // marking each finished one irreducible.
                    while (this.loopHeaders[h] != null) {
                        h = this.loopHeaders.getValue(h)
                        if (this.dfsPositions.getValue(h) > 0) {
                            this.tagLoopHeader(currentItem.statement, h)
                            break
                        } else {
                            h.tag(ControlTags.LOOP_IRREDUCIBLE)
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Returns the live loopHeaders field, so later changes to this instance show through.
     */
    fun identifyLoopsIteratively(statement: BoneStatement): MutableMap<BoneStatement, BoneStatement> {
        // Every statement gets depth 0 up front so the later getValue calls find a key.
        for (it in this.statementControlGraph.nodes()) {
            if (it is BoneStatement) {
                this.dfsPositions[it] = 0
            }
        }

        var currentItem = LoopIdentificationItem(
            State.START,
            statement,
            1,
        )

        this.stack.push(currentItem)

        while (!this.stack.isEmpty()) {
            currentItem = this.stack.peek()

            when (currentItem.state) {
                State.START -> {
                    this.visited.add(currentItem.statement)
                    this.dfsPositions[currentItem.statement] = currentItem.position

                    // Successors that are not statements are skipped.
                    val sequence = this.statementControlGraph.successors(currentItem.statement)
                        .filterIsInstance<BoneStatement>()
                    currentItem.iterator = sequence.iterator()
                    currentItem.state = State.ITERATE_SUCCESSORS
                }
                State.NEW_SUCCESSOR -> {
                    this.tagLoopHeader(currentItem.statement, this.loopHeaders[currentItem.successor])
                    currentItem.state = State.ITERATE_SUCCESSORS
                }
                State.ITERATE_SUCCESSORS -> {
                    val continueIteration = iterateSuccessors(currentItem)
                    if (!continueIteration) {
                        // A finished statement drops to depth 0, which later visits read as "off
                        // the path".
                        this.dfsPositions[currentItem.statement] = 0
                        this.stack.pop()
                    }
                }
            }
        }

        // Every statement that has a header is a loop member.
        for (it in this.loopHeaders.keys) {
            it.tag(ControlTags.LOOP_MEMBER)
        }
        // distinct keeps a header shared by several members from being tagged more than once.
        for (it in this.loopHeaders.values.asSequence().distinct()) {
            it.tag(ControlTags.LOOP_HEAD)
        }

        return this.loopHeaders
    }
}
