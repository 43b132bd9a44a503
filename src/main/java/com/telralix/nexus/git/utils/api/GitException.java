/*
 * Checked exception for failed git reads that keeps the message and the underlying cause together.
 */
package com.telralix.nexus.git.utils.api;

/**
 * A failure to read from a git repository.
 */
public class GitException
    extends Exception
{
  public GitException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
