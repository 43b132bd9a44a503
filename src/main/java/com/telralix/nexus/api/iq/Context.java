/*
 * Has a single constant, CLI, which is passed when asking for licensed stages.
 */
package com.telralix.nexus.api.iq;

/**
 * Where an evaluation runs. The constants match {@code ConfigurationClient.Context} by name.
 */
public enum Context
{
  CLI
}
