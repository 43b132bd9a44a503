/*
 * Maps each checksum policy to the resolver's string constant, so configuration can name FAIL,
 * WARN or IGNORE and pass on the value.
 */
package com.telralix.cat.bomxray.maven

import org.eclipse.aether.repository.RepositoryPolicy

/**
 * Checksum policy of a remote repository; [value] is the resolver's policy name.
 */
enum class RepositoryChecksumPolicy(val value: String) {
  FAIL(RepositoryPolicy.CHECKSUM_POLICY_FAIL),
  WARN(RepositoryPolicy.CHECKSUM_POLICY_WARN),
  IGNORE(RepositoryPolicy.CHECKSUM_POLICY_IGNORE)
}
