/*
 * Reads an executable's bytes by virtual address and locates where its data starts.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.io.IOException;

public interface Exe extends AutoCloseable {

    byte[] readData(long addr, long size) throws IOException;

    long dataStart() throws IOException;

}
