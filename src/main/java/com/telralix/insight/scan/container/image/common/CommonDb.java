/*
 * Fixed integer codes for the distribution vulnerability databases, numbered 0 through 9.
 */
package com.telralix.insight.scan.container.image.common;

public class CommonDb {
    public static final int DB_UBUNTU = 0;
    public static final int DB_DEBIAN = 1;
    public static final int DB_CENTOS = 2;
    public static final int DB_ALPINE = 3;
    public static final int DB_AMAZON = 4;
    public static final int DB_ORACLE = 5;
    public static final int DB_MARINER = 6;
    public static final int DB_SUSE = 7;
    public static final int DB_PHOTON = 8;
    public static final int DB_ROCKY = 9;
    /**
     * Set one past the highest code, so it equals the number of codes and must be raised when a
     * code is added.
     */
    public static final int DB_MAX = 10;
}
