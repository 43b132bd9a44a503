/*
 * Static helpers for the file scanner: unmounting archives, recording scan errors, filling a
 * ScanItem's hashes and computing relative paths. setHash reads a file through SHA-256 and SHA-512
 * digest streams into the Digester and copies each returned hash type onto the item. For names
 * AiModelUtils knows as model weight files, it may then replace the SHA-256 with one read from a
 * git-lfs pointer. Errors are counted in the shared Stats and logged, with encrypted-archive
 * failures downgraded to warnings.
 */
package com.telralix.insight.scan.file;

import com.telralix.data.commons.ai.utils.AiModelUtils;
import com.telralix.insight.scan.archive.TFileUtils;
import com.telralix.insight.scan.hash.Digester;
import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import com.telralix.insight.scan.model.ScanItem;
import com.telralix.insight.scan.util.HashUtils;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.zip.ZipCryptoException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScanUtils
{
  
  private static final Logger log = LoggerFactory.getLogger(ScanUtils.class);
  
  private static final Pattern SHA256_PATTERN = Pattern.compile("^[0-9a-fA-F]{64}$");
  
  /**
   * Only archive files are unmounted; an IOException is logged with the given path and swallowed,
   * so callers never see unmount failures.
   */
  public static void unmount(final TFile file, final Logger log, final String path) {
    if (file.isArchive()) {
      try {
        TVFS.umount(file);
      }
      catch (final IOException e) {
        log.warn("Failed to unmount {}: {}", path, e.getMessage());
        log.debug("Errors details", e);
      }
    }
  }
  
  public static void handleError(final Stats stats,
                                 final Exception e,
                                 final ScanItem item,
                                 final String path,
                                 final Logger log)
  {
    // Counted before the crypto check, so encrypted files still add to the error total even though
    // they are only logged as warnings.
    stats.errorCount.incrementAndGet();
    
    // Encrypted files only get a warning instead of an error
    if (isCryptoError(e)) {
      log.warn("Skipping encrypted file {}", path);
      log.debug("Error details:", e); // Expose error in debug mode
    }
    
    else {
      log.error("Error for '{}': {}", path, e.getMessage());
      log.error("Error details:", e); // Log complete exception
    }
    
    // A null item is allowed; then only the count and the log change.
    if (item != null) {
      item.setHasError();
    }
  }
  
  /**
   * Walks the whole cause chain, so a ZipCryptoException wrapped at any depth counts; the loop
   * ends when getCause returns null.
   */
  private static boolean isCryptoError(final Exception e) {
    // Check if exception or subsequent cause is ZipCryptoException with exception chaining
    Throwable current = e;
    while (current != null) {
      if (current instanceof ZipCryptoException) {
        return true;
      }
      current = current.getCause();
    }
    
    return false;
  }
  
  public static void setHash(final ScanItem item,
                             final TFile file,
                             final Digester digester,
                             final Config config) throws Exception
  {
    boolean potentialAIModelFile = isPotentialAIModelFile(file);
    // The Digester reads through the SHA-512 stream, which reads through the SHA-256 stream, so
    // both digests see exactly the bytes the Digester consumes and cover the whole file only if it
    // reads to the end.
    try (InputStream is = TFileUtils.openInputStream(file)) {
      MessageDigest sha256MessageDigest = MessageDigest.getInstance("SHA-256");
      InputStream digestInputStream = new DigestInputStream(is, sha256MessageDigest);
      
      final MessageDigest sha512MessageDigest = MessageDigest.getInstance("SHA-512");
      digestInputStream = new DigestInputStream(digestInputStream, sha512MessageDigest);
      
      final Map<HashType, IMatchable> digests =
          digester.digest(digestInputStream, file.getName(), config.hashTypes);
      
      // Hash types missing from the map leave null fields; single-valued types go through
      // toHexString, multi-valued ones through toHexStrings.
      final String sha1 = toHexString(digests.get(HashType.CONTENT));
      item.setSha1(sha1);
      item.setSha1JA001(toHexString(digests.get(HashType.BYTECODE)));
      item.setSha1JB001(toHexString(digests.get(HashType.SIGNATURE)));
      item.setSha1JC001(toHexString(digests.get(HashType.NOPKG_BYTECODE)));
      item.setSha1JD001(toHexString(digests.get(HashType.NOPKG_SIGNATURE)));
      item.setSha1KA001(toHexString(digests.get(HashType.TYPE)));
      item.setSha1KB001(toHexStrings(digests.get(HashType.FIELD)));
      item.setSha1KC001(toHexStrings(digests.get(HashType.METHOD_SIGNATURE)));
      item.setSha1KD001(toHexStrings(digests.get(HashType.METHOD)));
      item.setSha1LA001(toHexString(digests.get(HashType.NOPKG_TYPE)));
      item.setSha1LB001(toHexStrings(digests.get(HashType.NOPKG_FIELD)));
      item.setSha1LC001(toHexStrings(digests.get(HashType.NOPKG_METHOD_SIGNATURE)));
      item.setSha1LD001(toHexStrings(digests.get(HashType.NOPKG_METHOD)));
      
      item.setSha512(HashUtils.toHex(sha512MessageDigest.digest()));
      // SHA-256 is always computed but stored only when configured or for model weight files; for
      // those, the computed value stays unless the pointer check below replaces it.
      if (config.includeSha256 || potentialAIModelFile) {
        item.setSha256(HashUtils.toHex(sha256MessageDigest.digest()));
      }
      
      if (potentialAIModelFile) {
        // indicate that the item is an AI model
        item.setAIModel(true);
      }
    }
    
    // Runs after the first stream is closed, because the pointer check opens the file again and
    // reads it from the start.
    if (potentialAIModelFile) {
      swapSha256WithLfsPointerIfNecessary(item, file);
    }
  }
  
  private static void swapSha256WithLfsPointerIfNecessary(ScanItem item, TFile file)
      throws IOException
  {
    String sha256FromLfs = getSha256FromLfsPointer(file);
    if (sha256FromLfs != null) {
      item.setSha256(sha256FromLfs);
    }
  }
  
  private static String getSha256FromLfsPointer(final TFile file) throws IOException
  {
    long fileLength = file.length();
    
    // files of 1024 bytes or more are too large to be git-lfs pointers
    if (fileLength >= 1024) {
      return null;
    }
    
    try (InputStream is = TFileUtils.openInputStream(file);
         BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
      String curLine = reader.readLine();
      
      // A first line not starting with "version" means the file is ordinary content and the
      // computed SHA-256 is kept.
      if (curLine == null || !curLine.startsWith("version")) {
        return null;
      }
      
      // Only the first "oid sha256:" line decides: a valid value is returned, an invalid one is
      // logged and null returned without looking at later lines.
      while ((curLine = reader.readLine()) != null) {
        if (curLine.startsWith("oid sha256:")) {
          // "oid sha256:" is 11 characters, so the rest of the line is the candidate; it must be
          // exactly 64 hex digits, so trailing spaces make it invalid.
          final String sha256 = curLine.substring(11);
          
          final boolean isSha256 = SHA256_PATTERN.matcher(sha256).matches();
          
          if (isSha256) {
            return sha256;
          }
          else {
            log.warn("Invalid sha256 hash '{}' in git-lfs pointer file: {}",
                sha256, file.getAbsolutePath());
            return null;
          }
        }
      }
    }
    
    return null;
  }
  
  private static boolean isPotentialAIModelFile(final TFile file) {
    return AiModelUtils.isKnownAiModelWeightFile(file.getName());
  }
  
  private static String toHexString(final IMatchable hash) {
    // The cast requires single-valued hash types to arrive as Hash instances; any other IMatchable
    // throws ClassCastException.
    return hash != null ? ((Hash) hash).toHexString() : null;
  }
  
  /**
   * Returns null, not an empty array, both for a missing hash and an empty collection; array order
   * follows the collection's iteration order.
   */
  private static String[] toHexStrings(final IMatchable hash) {
    String[] result = null;
    if (hash != null) {
      final Collection<Hash> hashes = hash.getHashes();
      if (!hashes.isEmpty()) {
        result = new String[hashes.size()];
        int i = 0;
        for (final Hash h : hashes) {
          result[i++] = h.toHexString();
        }
      }
    }
    return result;
  }
  
  /**
   * Relative files and a null basedir return getPath() unchanged; otherwise the absolute file is
   * walked up until it equals basedir, prepending each name with '/'. Example: basedir /a and file
   * /a/b/c.txt give "c.txt", then "b/c.txt". A file equal to basedir yields "", and reaching the
   * root first yields null.
   */
  public static String getRelativePath(File file, File basedir) {
    if (file == null) {
      return null;
    }
    if (basedir != null && file.isAbsolute()) {
      if (!basedir.isAbsolute()) {
        basedir = basedir.getAbsoluteFile();
      }
      String path = "";
      File current = file.getAbsoluteFile();
      while (!basedir.equals(current)) {
        String filename = current.getName();
        current = current.getParentFile();
        if (current == null) {
          return null;
        }
        if (path.isEmpty()) {
          path = filename;
        }
        else {
          path = filename + '/' + path;
        }
      }
      return path;
    }
    return file.getPath();
  }
}
