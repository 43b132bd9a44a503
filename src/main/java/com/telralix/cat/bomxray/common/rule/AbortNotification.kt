package com.telralix.cat.bomxray.common.rule

import com.telralix.cat.bomxray.common.Notification

/**
 * Used to signal a [RuleRunner] that a [Rule] was aborted.
 *
 * @see RuleContext.abort
 * @see RuleContext.failAndAbort
 */
internal class AbortNotification : Notification()
