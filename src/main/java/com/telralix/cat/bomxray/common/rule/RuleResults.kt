/*
 * A copy-on-write list lets results be added while others iterate it without locking.
 */
package com.telralix.cat.bomxray.common.rule

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Results of the rules applied by a [RulesTask]; runners add to it concurrently.
 */
internal class RuleResults {
    val results: MutableList<RuleResult> = CopyOnWriteArrayList()
}
