/*
 * Checks the recent-committer lookup over a local repository built with JGit in a temp directory,
 * and the probe for a native git executable. person makes an identity dated a number of days back
 * in UTC, and commit writes a file and commits it with a chosen author and committer, so every
 * date in the history is set by the test. With a 30-day window the lookup is expected to return
 * recent committers and recent annotated-tag taggers, but not old authors, old taggers or
 * lightweight tags.
 */
package com.telralix.nexus.git.utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import com.telralix.nexus.git.utils.api.GitException;
import com.telralix.nexus.git.utils.api.NativeGitUtils;
import com.telralix.nexus.git.utils.repository.JGitRecentCommitterFinder;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GitJobsTest
{
  @TempDir
  Path dir;

  private static PersonIdent person(final String name, final long daysAgo) {
    return new PersonIdent(name, name + "@example.com", Date.from(Instant.now().minus(daysAgo, ChronoUnit.DAYS)),
        TimeZone.getTimeZone("UTC"));
  }

  private static void commit(final Git git, final File file, final PersonIdent author, final PersonIdent committer)
      throws Exception
  {
    // The content joins the author and committer names, so each of the three commits changes the
    // file.
    Files.writeString(file.toPath(), author.getName() + committer.getName());
    git.add().addFilepattern(file.getName()).call();
    git.commit().setMessage("change").setAuthor(author).setCommitter(committer).call();
  }

  @Test
  void recentCommittersOfALocalRepository(@TempDir final Path noRepository) throws Exception {
    try (Git git = Git.init().setDirectory(dir.toFile()).call()) {
      File file = dir.resolve("file.txt").toFile();
      commit(git, file, person("old", 60), person("old", 60));
      // rebased today: the committer is recent, its author is not
      commit(git, file, person("author", 60), person("rebaser", 0));
      commit(git, file, person("recent", 1), person("recent", 1));
      // v1's tagger is 2 days old and falls inside the 30-day window; v0's tagger is 90 days old
      // and does not, and the lightweight light tag has no tagger at all.
      git.tag().setName("v1").setAnnotated(true).setMessage("v1").setTagger(person("tagger", 2)).call();
      git.tag().setName("v0").setAnnotated(true).setMessage("v0").setTagger(person("oldtagger", 90)).call();
      git.tag().setName("light").setAnnotated(false).call();
    }

    // The result is keyed by e-mail address.
    Set<String> committers = new JGitRecentCommitterFinder(dir.toString(), 30).tryGetRecentCommitters().keySet();

    assertEquals(Set.of("rebaser@example.com", "recent@example.com", "tagger@example.com"), committers);
    // A directory that is not a repository raises GitException instead of returning an empty map.
    assertThrows(GitException.class,
        () -> new JGitRecentCommitterFinder(noRepository.toString(), 30).tryGetRecentCommitters());
  }

  @Test
  void nativeGitIsFoundAndAMissingExecutableIsNot() {
    // Needs a git executable on the PATH of the machine running the test.
    assertTrue(NativeGitUtils.isNativeGitAvailable("git"));
    // An executable that cannot be run gives false rather than an exception.
    assertFalse(NativeGitUtils.isNativeGitAvailable(10, "no-such-git"));
  }
}
