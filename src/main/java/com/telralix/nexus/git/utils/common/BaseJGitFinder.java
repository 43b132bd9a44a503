/*
 * Opens a JGit repository for subclasses. A null path falls back to the working directory, and
 * environment settings are read before the search walks up from the start directory. A failed
 * search becomes an IOException, so callers never get a builder without a git directory.
 */
package com.telralix.nexus.git.utils.common;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

/**
 * Base of the finders that read a git repository with JGit.
 */
public abstract class BaseJGitFinder
{
  /**
   * Opens the repository that holds the given path, or the working directory when the path is
   * {@code null}.
   *
   * @throws IOException when no repository is found
   */
  protected Repository getJGitRepository(final String path) throws IOException {
    File start = new File(path != null ? path : System.getProperty("user.dir"));
    FileRepositoryBuilder builder = new FileRepositoryBuilder().readEnvironment().findGitDir(start);
    if (builder.getGitDir() == null) {
      throw new IOException("No git repository found at: " + start);
    }
    return builder.build();
  }
}
