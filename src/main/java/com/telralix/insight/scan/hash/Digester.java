/*
 * Reads the whole stream through a SHA-1 digest into a null sink, then returns a map that holds
 * the content hash if it was requested.
 */
package com.telralix.insight.scan.hash;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * Computes the requested hashes of a stream, reading it to its end. Only {@link HashType#CONTENT}
 * (SHA-1 of the bytes) is computed: the Java type and member hashes need
 * {@code AsmClassFactory}, which stays out of the build, so they are left out of the result.
 */
public class Digester
{
  public Map<HashType, IMatchable> digest(final InputStream in, final String name, final Set<HashType> types)
      throws IOException
  {
    final MessageDigest sha1;
    try {
      // Java platforms are required to support SHA-1, so this catch is not expected to run.
      sha1 = MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    // The stream is read to its end even when CONTENT is not requested; an empty type set returns
    // an empty map after the full read.
    new DigestInputStream(in, sha1).transferTo(OutputStream.nullOutputStream());
    final Map<HashType, IMatchable> hashes = new EnumMap<>(HashType.class);
    if (types.contains(HashType.CONTENT)) {
      // digest() is called once, after the whole stream has passed through.
      hashes.put(HashType.CONTENT, new Hash(sha1.digest()));
    }
    return hashes;
  }
}
