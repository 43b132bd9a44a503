/*
 * Keys of the map that Digester returns; an EnumMap keeps its entries in this declaration order.
 */
package com.telralix.insight.scan.hash;

/**
 * Kinds of hash a {@link Digester} can compute: the file content, and hashes of the Java types and
 * members a class file declares (with and without their package).
 */
public enum HashType
{
  CONTENT,
  BYTECODE,
  SIGNATURE,
  NOPKG_BYTECODE,
  NOPKG_SIGNATURE,
  TYPE,
  FIELD,
  METHOD,
  METHOD_SIGNATURE,
  NOPKG_TYPE,
  NOPKG_FIELD,
  NOPKG_METHOD,
  NOPKG_METHOD_SIGNATURE
}
