/*
 * Parses class-file bytes into an AsmClassNode, using one of three bundled ASM reader and tree
 * generations chosen by the class file's major version. Both public entry points read the major
 * version from the header. Each then dispatches to a per-range helper that supplies an empty tree
 * node, either a plain one or a relocation one. That helper passes the node to an
 * anAsm…ClassNodeFrom method, which builds the matching ClassReader, fills the node through accept
 * with that generation's read flags, and wraps it. Versions above the supported maximum throw
 * instead of falling back to the newest reader.
 */
package com.telralix.insight.scan.hash.internal.asm;

import org.objectweb.asm.Asm90ClassReader;
import org.objectweb.asm.v60.ClassReader;
import org.objectweb.asm.v60.tree.ClassNode;
import org.objectweb.asm.v71.Asm71ClassReader;

public class AsmClassFactory
{

  // ASM API version in the upper bits, SKIP_DEBUG | SKIP_FRAMES in the lower bits
  static final int ASM_CLASS_READ_FLAGS = 589830;

  /**
   * Read flags passed to the ASM 6 reader in anAsm60ClassNodeFrom, which serves majors up to 53.
   */
  static final int ASM_6_CLASS_READ_FLAGS = 393222;

  /**
   * Read flags passed to the ASM 7.1 reader in anAsm71ClassNodeFrom, which serves majors 54
   * through 57.
   */
  static final int ASM_7_1_CLASS_READ_FLAGS = 458758;


  private static final String UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE = "Hashing for Java 21 and beyond is not supported yet";

  private static final int JAVA_9_MAJOR_VERSION = 53;

  private static final int JAVA_13_MAJOR_VERSION = 57;

  /**
   * The upper bound of the newest range; 64 is the Java 20 major, which is why the error message
   * starts at Java 21.
   */
  private static final int JAVA_SUPPORTED_MAJOR_VERSION = 64;

  /**
   * The ranges are checked in ascending order, so each branch covers everything above the previous
   * bound. For example, a Java 17 class with major 61 fails the 53 and 57 checks, passes the 64
   * check, and is read by the ASM 9 reader.
   */
  public static AsmClassNode newClassNode(final byte[] data, final int offset, final int length) {
    int version = majorVersion(data, offset, length);
    if (version <= JAVA_9_MAJOR_VERSION) {
      return newClassNodeForJava9minus(data, offset, length);
    } else if (version <= JAVA_13_MAJOR_VERSION) {
      return newClassNodeForJava10to13(data, offset, length);
    } else if (version <= JAVA_SUPPORTED_MAJOR_VERSION) {
      return newClassNodeForJava14plus(data, offset, length);
    }
    // Reached for any major above 64, such as 65 for Java 21.
    throw new UnsupportedOperationException(UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE);
  }

  private static AsmClassNode newClassNodeForJava9minus(final byte[] data, final int offset, final int length) {
    return anAsm60ClassNodeFrom(new ClassNode(), data, offset, length);
  }

  /**
   * Serves majors 54 through 57.
   */
  static AsmClassNode newClassNodeForJava10to13(final byte[] data, final int offset, final int length) {
    return anAsm71ClassNodeFrom(new org.objectweb.asm.v71.tree.ClassNode(), data, offset, length);
  }

  /**
   * Serves majors 58 through 64.
   */
  static AsmClassNode newClassNodeForJava14plus(final byte[] data, final int offset, final int length) {
    return anAsm90ClassNodeFrom(new org.objectweb.asm.tree.ClassNode(), data, offset, length);
  }

  /**
   * Uses the same version ranges as newClassNode but fills relocation node types; keep both
   * dispatchers' bounds in step.
   */
  public static AsmClassNode newRelocationClassNode(final byte[] data, final int offset, final int length) {
    int version = majorVersion(data, offset, length);
    if (version <= JAVA_9_MAJOR_VERSION) {
      return newRelocationClassNodeForJava9minus(data, offset, length);
    } else if (version <= JAVA_13_MAJOR_VERSION) {
      return newRelocationClassNodeForJava10to13(data, offset, length);
    } else if (version <= JAVA_SUPPORTED_MAJOR_VERSION) {
      return newRelocationClassNodeForJava14plus(data, offset, length);
    }
    throw new UnsupportedOperationException(UNSUPPORTED_JAVA_VERSION_ERROR_MESSAGE);
  }

   static AsmClassNode newRelocationClassNodeForJava14plus(final byte[] data,
                                                          final int offset,
                                                          final int length) {
    return anAsm90ClassNodeFrom(new Asm90RelocationClassNode(), data, offset, length);
  }

  static AsmClassNode newRelocationClassNodeForJava10to13(final byte[] data, final int offset, final int length) {
    return anAsm71ClassNodeFrom(new Asm71RelocationClassNode(), data, offset, length);
  }

  private static AsmClassNode newRelocationClassNodeForJava9minus(final byte[] data,
                                                                  final int offset,
                                                                  final int length) {
    return anAsm60ClassNodeFrom(new Asm60RelocationClassNode(), data, offset, length);
  }

  /**
   * Gets the major version of the class file stored in the data byte array, starting at offset.
   * @param data class file bytes
   * @param offset initial offset in the byte array
   * @param length length of the class data
   * @return the major version of the class file
   */
  private static int majorVersion(final byte[] data, final int offset, final int length){
    // A class file starts with a 4-byte magic number and a 2-byte minor version, so the major
    // version sits at bytes 6 and 7. Requiring more than 8 bytes keeps both indices inside the
    // slice. Only the length is checked here, not the magic number.
    if (length > 8) {
      // Masking with 0xFF stops Java's signed bytes from sign-extending before the big-endian
      // combine; for example, bytes 0x00 and 0x41 give 65.
      return ((data[6+offset] & 0xFF ) << 8 ) | (data[7+ offset] & 0xFF);
    }
    throw new IllegalArgumentException("Invalid class file");
  }



  @SuppressWarnings("squid:S1199")
  private static AsmClassNode anAsm60ClassNodeFrom(ClassNode n, byte[] data, int offset, int length) {
    // The reader sees only data[offset, offset + length), so the caller's slice bounds must
    // describe exactly one class file.
    ClassReader r = new ClassReader(data, offset, length);
    // accept pushes the parsed class into n in place, so the node is fully populated before it is
    // wrapped.
    r.accept(n, ASM_6_CLASS_READ_FLAGS);
    return new Asm60ClassNode(n);
  }

  @SuppressWarnings("squid:S1199")
  private static AsmClassNode anAsm71ClassNodeFrom(org.objectweb.asm.v71.tree.ClassNode n,
                                                   byte[] data,
                                                   int offset,
                                                   int length) {
    org.objectweb.asm.v71.ClassReader r = new Asm71ClassReader(data, offset, length);
    // The caller's node, plain or relocation, is filled the same way; only the node type differs
    // between the two dispatchers.
    r.accept(n, ASM_7_1_CLASS_READ_FLAGS);
    return new Asm71ClassNode(458752, n);
  }

  @SuppressWarnings("squid:S1199")
  private static AsmClassNode anAsm90ClassNodeFrom(org.objectweb.asm.tree.ClassNode n,
                                                   byte[] data,
                                                   int offset,
                                                   int length) {
    org.objectweb.asm.ClassReader r = new Asm90ClassReader(data, offset, length);
    // A malformed class body surfaces here from the ASM reader, after the header check has already
    // passed.
    r.accept(n, ASM_CLASS_READ_FLAGS);
    return new Asm90ClassNode(589824, n);
  }
}
