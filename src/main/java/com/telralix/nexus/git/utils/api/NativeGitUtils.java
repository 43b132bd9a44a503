/*
 * Runs a git executable as a child process through the platform shell to test whether native git
 * works on this host. The public check runs the version subcommand and then the exec-path
 * subcommand, each through exec, which builds a single shell command string with createCommandList
 * and fails on a nonzero exit or a timeout. Only failures from the version run make the check
 * return false, because the exec-path run logs its own failures. Arguments containing spaces are
 * quoted, arguments with embedded quotes are rejected, and on Windows the whole string gets an
 * extra outer pair of quotes.
 */
package com.telralix.nexus.git.utils.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.exec.InvalidExitValueException;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;

/**
 * Common Native Git utils.
 */
public class NativeGitUtils
{
  public static final int DEFAULT_TIMEOUT_IN_SECONDS = 60;

  /**
   * Read once at class load, while createCommandList takes the flag as a parameter, so either
   * shell form can be built on any host.
   */
  static final boolean IS_OS_WINDOWS = System.getProperty("os.name").startsWith("Windows");

  private static final Logger log = LoggerFactory.getLogger(NativeGitUtils.class);

  private static final List<String> WINDOWS_SHELL =
      Arrays.asList("cmd.exe", "/c");

  private static final List<String> LINUX_SHELL =
      Arrays.asList("/bin/sh", "-c");

  private NativeGitUtils() {
    // do nothing
  }

  /**
   * Check to see if native git is available on this host.
   *
   * @return whether native git is available
   */
  public static boolean isNativeGitAvailable(final String gitExecutable) {
    // A null executable falls back to "git", leaving the shell to locate it.
    return isNativeGitAvailable(DEFAULT_TIMEOUT_IN_SECONDS, Optional.ofNullable(gitExecutable).orElse("git"));
  }

  /**
   * Check to see if native git is available on this host.
   *
   * @param timeoutInSeconds timeout in seconds
   *
   * @return whether native git is available
   */
  public static boolean isNativeGitAvailable(final int timeoutInSeconds, final String gitExecutable) {
    try {
      // A nonzero exit surfaces as InvalidExitValueException and is logged at debug level; other
      // failures, such as a timeout, are logged as warnings and also give false.
      exec(timeoutInSeconds, gitExecutable, NativeGitCommands.VERSION.getCommands());
      // determineExecPath logs its own failures and never rethrows them, so this call cannot turn
      // the result into false.
      determineExecPath(timeoutInSeconds, gitExecutable);
      return true;
    }
    catch (InvalidExitValueException e) {
      log.debug("Check for native git failed: {}", e.getMessage());
      return false;
    }
    catch (Exception e) {
      log.warn("Unable to determine if native git is available", e);
      return false;
    }
  }

  private static void determineExecPath(final int timeoutInSeconds, final String gitExecutable) {
    try {
      exec(timeoutInSeconds, gitExecutable, NativeGitCommands.EXEC_PATH.getCommands());
    }
    catch (InvalidExitValueException e) {
      log.error("Unexpected exit value ascertaining git exec path", e);
    }
    catch (IOException | InterruptedException | TimeoutException e) {
      log.error("Unable to determine exec path of git", e);
    }
  }

  private static void exec(final int timeoutInSeconds,
                           final String gitExecutable,
                           final List<String> gitArgs)
      throws IOException, InterruptedException, TimeoutException
  {
    List<String> command = createCommandList(IS_OS_WINDOWS, gitExecutable, gitArgs);

    // exitValue(0) makes any other exit code throw InvalidExitValueException, and the timeout
    // throws TimeoutException once the limit passes; the output is read only for the debug log
    // below.
    ProcessResult result = new ProcessExecutor()
        .command(command)
        .timeout(timeoutInSeconds, TimeUnit.SECONDS)
        .exitValue(0)
        .readOutput(true)
        .execute();

    log.debug("output of '{}': {}", String.join(" ", command), result.outputUTF8().trim());
  }

  /**
   * For gitExecutable "/opt/my git/git" and args [--version] on Linux this gives [/bin/sh, -c,
   * "/opt/my git/git" --version]. On Windows, with exe git, the result is [cmd.exe, /c, "git
   * --version"].
   */
  static List<String> createCommandList(final boolean isOSWindows,
                                        final String gitExecutable,
                                        final List<String> gitArgs) {
    // ensure arguments are wrapped in quotes if supplied with spaces in any path elements
    String exe = (gitExecutable != null ? gitExecutable : "git");
    // On Windows the joined string is enclosed in one more pair of quotes; on other systems the
    // prefix and suffix are empty.
    StringJoiner joiner = new StringJoiner(" ", wrap(isOSWindows), wrap(isOSWindows));

    joiner.add(wrapQuotesIfNeeded(exe));
    for (String arg : gitArgs) {
      joiner.add(wrapQuotesIfNeeded(arg));
    }

    // copy the shell prefix so the shared constant list is not modified
    List<String> commandParts = new ArrayList<>(isOSWindows ? WINDOWS_SHELL : LINUX_SHELL);
    // The whole git invocation is one shell argument, so the shell, not ProcessExecutor, splits it
    // into words.
    commandParts.add(joiner.toString());

    return commandParts;
  }

  /**
   * Blank strings and strings already enclosed in quotes are returned unchanged. A lone quote
   * character has length 1, so it fails the enclosed test, reaches the embedded-quote check and is
   * rejected.
   */
  private static String wrapQuotesIfNeeded(final String s) {
    if (StringUtils.isBlank(s)) {
      return s;
    }
    else if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
      return s;
    }
    else if (s.contains("\"")) {
      // do not attempt to escape embedded quotes
      throw new IllegalArgumentException("Command arguments cannot contain double quotes: " + s);
    }
    else if (s.contains(" ")) {
      // For example, my repo becomes "my repo".
      return new StringBuilder().append('"').append(s).append('"').toString();
    }
    else {
      return s;
    }
  }

  private static String wrap(final boolean isOsWindows) {
    return (isOsWindows) ? "\"" : "";
  }
}
