/*
 * Checked exception whose message Main prints as is. The two-argument form keeps the underlying
 * failure, whose message Main prints too.
 */
package com.telralix.nexus.api.exception;

/**
 * A failure of the policy-server client, with a message meant for its user.
 */
public class IqClientException
    extends Exception
{
  public IqClientException(final String message) {
    super(message);
  }

  public IqClientException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
