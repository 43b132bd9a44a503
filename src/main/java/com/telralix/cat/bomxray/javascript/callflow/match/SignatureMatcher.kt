/*
 * Common contract for matchers: return the query signatures judged reachable in the callflow,
 * using the workspace and option as each implementation needs.
 */
package com.telralix.cat.bomxray.javascript.callflow.match

import com.telralix.cat.bomxray.javascript.callflow.Callflow
import com.telralix.cat.bomxray.javascript.callflow.signature.Signature
import com.telralix.cat.bomxray.javascript.callflow.workspace.Workspace

interface SignatureMatcher {
    fun match(query: Set<Signature>, workspace: Workspace, callflow: Callflow, matchOption: SignatureMatchOption): Set<Signature>
}
