/*
 * Each constant carries the argument list for one native git invocation. The list is a fixed-size
 * view over the constructor's varargs array, so adding or removing elements throws.
 */
package com.telralix.nexus.git.utils.api;

import java.util.Arrays;
import java.util.List;

/**
 * Arguments of the native git commands that are run.
 */
public enum NativeGitCommands
{
  VERSION("--version"),
  EXEC_PATH("--exec-path");

  private final List<String> commands;

  NativeGitCommands(final String... commands) {
    this.commands = Arrays.asList(commands);
  }

  public List<String> getCommands() {
    return commands;
  }
}
