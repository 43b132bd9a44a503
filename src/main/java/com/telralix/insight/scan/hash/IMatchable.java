/*
 * Implemented by Hash, whose list holds only itself.
 */
package com.telralix.insight.scan.hash;

import java.util.Collection;

/**
 * One or more hashes that identify something.
 */
public interface IMatchable
{
  Collection<Hash> getHashes();
}
