/*
 * Maps each update policy to the resolver's string constant, so configuration can name ALWAYS,
 * DAILY or NEVER.
 */
package com.telralix.cat.bomxray.maven

import org.eclipse.aether.repository.RepositoryPolicy

/**
 * Update policy of a remote repository; [value] is the resolver's policy name.
 */
enum class RepositoryUpdatePolicy(val value: String) {
  ALWAYS(RepositoryPolicy.UPDATE_POLICY_ALWAYS),
  DAILY(RepositoryPolicy.UPDATE_POLICY_DAILY),
  NEVER(RepositoryPolicy.UPDATE_POLICY_NEVER)
}
