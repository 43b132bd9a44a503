/*
 * Collects the email addresses of people who authored, committed or tagged in a git repository
 * within a recent number of days, each mapped to the set of timestamps at which they did so.
 * tryGetRecentCommitters opens the repository, walks the commits reachable from all refs and then
 * the annotated tags, and passes each qualifying identity to one shared consumer that fills the
 * map. Any failure in either pass is wrapped in GitException, and the repository is closed whether
 * or not a pass fails.
 */
package com.telralix.nexus.git.utils.repository;

import com.telralix.nexus.git.utils.api.GitException;
import com.telralix.nexus.git.utils.common.BaseJGitFinder;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefDatabase;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.CommitTimeRevFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JGitRecentCommitterFinder
    extends BaseJGitFinder
{
  private static final Logger log = LoggerFactory.getLogger(JGitRecentCommitterFinder.class);

  /**
   * The days-only constructor leaves this null, and it is passed to getJGitRepository as is.
   */
  private String repositoryPath;

  private final int daysPeriod;

  public JGitRecentCommitterFinder(String repositoryPath, int daysPeriod) {
    this.repositoryPath = repositoryPath;
    this.daysPeriod = daysPeriod;
  }

  public JGitRecentCommitterFinder(int daysPeriod) {
    this.daysPeriod = daysPeriod;
  }

  /**
   * Returns a map of {@code git} committers in the last x period of days where k is the email, and v is a {@code Set<Instant>} for the commits
   */
  public Map<String, Collection<Instant>> tryGetRecentCommitters() throws GitException {

    Map<String, Collection<Instant>> recentCommittersMap = new HashMap<>();

    // The cutoff is the current time minus daysPeriod whole days; a value of 30 gives the instant
    // 720 hours ago. Identities must be strictly after it.
    Instant periodAgo = Instant.now().minus(daysPeriod, ChronoUnit.DAYS);

    // Identities with a blank email are skipped. Timestamps go into a HashSet per email, so two
    // actions by one person at the same instant count once.
    Consumer<PersonIdent> addToCommittersMap = personIdent -> {
      String email = personIdent.getEmailAddress();
      if (StringUtils.isNotBlank(email)) {
        Instant timestamp = personIdent.getWhen().toInstant();
        recentCommittersMap
            .computeIfAbsent(email, k -> new HashSet<>())
            .add(timestamp);
      }
      else {
        log.debug("Found PersonIdent with a missing email: {}", personIdent);
      }
    };

    // Declared outside the try so that the finally block can close it even when a pass throws.
    Repository repository = null;
    try {
      repository = getJGitRepository(repositoryPath);
      // Both passes feed the same map, so one email can collect timestamps from commits and from
      // tags.
      forCommitAuthorsAndCommitters(repository, periodAgo, addToCommittersMap);
      forTaggers(repository, periodAgo, addToCommittersMap);
    }
    catch (Exception e) {
      throw new GitException("Failed to get all committers, authors, and/or taggers", e);
    }
    finally {
      if (repository != null) {
        repository.close();
      }
    }

    return recentCommittersMap;
  }

  private void forCommitAuthorsAndCommitters(Repository repository, Instant since, Consumer<PersonIdent> consumer)
      throws GitException
  {
    Git git;
    LogCommand logCommand;
    PersonIdent author;
    PersonIdent committer;
    try {
      git = new Git(repository);
      // all() walks from every ref, and the filter keeps only commits whose commit time is after
      // the cutoff, so the committer identity needs no further check.
      logCommand = git.log().all().setRevFilter(CommitTimeRevFilter.after(Date.from(since)));
      for (RevCommit commit : logCommand.call()) {
        author = commit.getAuthorIdent();
        committer = commit.getCommitterIdent();
        consumer.accept(committer);
        // The author time can be earlier than the commit time. For example, a commit authored 40
        // days ago and rebased yesterday passes a 30-day filter, but its author is left out.
        if (isAfter(author, since)) consumer.accept(author);
      }
    }
    catch (Exception e) {
      throw new GitException("An error occurred while processing commits", e);
    }
  }

  private void forTaggers(Repository repository, Instant since, Consumer<PersonIdent> consumer) throws GitException {
    Git git;
    Collection<Ref> tagRefs;
    RevWalk revWalk;
    RefDatabase refDb;
    Ref peeledRef;
    RevTag tag;
    PersonIdent tagger;

    try {
      git = new Git(repository);
      tagRefs = git.tagList().call();
      revWalk = new RevWalk(repository);
      refDb = repository.getRefDatabase();

      for (Ref ref : tagRefs) {
        peeledRef = refDb.peel(ref);
        // Only annotated tags peel to a different object. A lightweight tag that points straight
        // at a commit has no peeled id and no tagger, so it is skipped.
        if (peeledRef.getPeeledObjectId() != null) {
          // getObjectId is the id of the tag object itself, which parseTag needs; the peeled id
          // would be the id of the tagged target.
          tag = revWalk.parseTag(peeledRef.getObjectId());
          tagger = tag.getTaggerIdent();
          if (isAfter(tagger, since)) {
            consumer.accept(tagger);
          }
        }
      }
    }
    catch (Exception e) {
      throw new GitException("An error occurred while processing taggers", e);
    }
  }

  /**
   * The comparison is strict, so an identity timestamped exactly at the cutoff is excluded.
   */
  private boolean isAfter(PersonIdent ident, Instant timeToBeAfter) {
    return ident.getWhen().toInstant().isAfter(timeToBeAfter);
  }

}
