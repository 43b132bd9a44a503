package com.telralix.insight.scan.container.image.vendor.originator.share.utils;

import com.telralix.insight.scan.container.image.CustomUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream;

public class Extract {

    /**
     * Unpack a gzip or zstd compressed tar onto a target directory. If maxFileSize is <= 0 there is no
     * limit on the decompressed size of each file in the archive.
     * @return the total decompressed size of all entries
     */
    public static long extractAllArchive(String dst, File tarFile, long maxFileSize) throws IOException {
        TarArchiveEntry tarEntry;
        long untarSize = 0;

        try (InputStream fi = Files.newInputStream(tarFile.toPath());
             BufferedInputStream bi = new BufferedInputStream(fi);
             InputStream decompressorStream = createDecompressorInputStream(bi);
             TarArchiveInputStream ti = new TarArchiveInputStream(decompressorStream)) {
            while ((tarEntry = ti.getNextEntry()) != null) {
                String relativePath = CustomUtils.sanitizePathname(tarEntry.getName());
                String[] split = sanitizeEntryName(relativePath);
                // Paths.get ignores empty segments, so a leading "/" or a "//" in the entry name
                // adds no extra level under dst.
                Path targetPath = Paths.get(dst, split);

                // check the size of each entry and sum up the total decompressed size
                if (maxFileSize > 0 && tarEntry.getSize() > maxFileSize) {
                    // max size exceeded just abort
                    throw new IOException("Extracted file too big: " + tarEntry.getSize());
                }
                // Each entry is checked against maxFileSize before any of its bytes are written.
                // Entries already extracted stay on disk when a later one aborts the run.
                untarSize += tarEntry.getSize();

                if (tarEntry.isDirectory()) {
                    if (!Files.exists(targetPath)) {
                        Files.createDirectories(targetPath);
                    }
                    // Permissions are set only where the file system offers a POSIX view.
                    // Elsewhere the defaults remain.
                    if (Files.getFileAttributeView(targetPath, PosixFileAttributeView.class) != null) {
                        Files.setPosixFilePermissions(targetPath, PosixFilePermissions.fromString("rwxr-xr-x"));
                    }
                } else {
                    ensureBaseDir(targetPath);
                    // ti yields only the current entry's bytes. REPLACE_EXISTING lets a later
                    // entry with the same path overwrite an earlier one.
                    Files.copy(ti, targetPath, StandardCopyOption.REPLACE_EXISTING);

                    if (Files.getFileAttributeView(targetPath, PosixFileAttributeView.class) != null) {
                        // Read-only, keeping the executable bit so executables can be told apart
                        Files.setPosixFilePermissions(targetPath, PosixFilePermissions.fromString(
                                (tarEntry.getMode() & 0100) != 0 ? "r-xr-xr-x" : "r--r--r--"));
                    }
                }
            }
            return untarSize;
        }
    }

    // Splits the path into its segments and prefixes every segment starting with '.'
    // (other than a lone ".") with '_' (e.g. .ssh/config becomes _.ssh/config).
    static String[] sanitizeEntryName(String entry) {
        String[] split = entry.split("/");
        for (int i = 0; i < split.length; i++) {
            // ".." is prefixed too and becomes "_..", so it no longer names a parent directory. A
            // lone "." is left as is.
            if (split[i].length() > 1 && split[i].charAt(0) == '.') {
                split[i] = "_" + split[i];
            }
        }
        return split;
    }

    // Decompressed byte stream depending on the compression method
    private static InputStream createDecompressorInputStream(BufferedInputStream bufferedInputStream) throws IOException {
        // The mark limit matches the 8-byte probe below, so reset() rewinds and the decompressor
        // still sees the magic bytes.
        bufferedInputStream.mark(8); // Mark the current position and make sure our stream supports at least 8 bytes before the mark.

        // Read bytes for header detection (for GZIP and Zstd)
        byte[] magicBytes = new byte[8];
        // One read may return fewer than 8 bytes. Only 2 are needed for gzip and 4 for zstd.
        int bytesRead = bufferedInputStream.read(magicBytes);

        // Reset stream after reading to allow further reads to start from the beginning if needed
        bufferedInputStream.reset();

        // An empty file makes read return -1, so it fails here.
        if (bytesRead < 2) {
            throw new IOException("Unable to read compression format magic bytes");
        }

        // Detect compression format based on magic bytes
        if (magicBytes[0] == (byte) 0x1F && magicBytes[1] == (byte) 0x8B) {
            // GZIP format detected
            return new GzipCompressorInputStream(bufferedInputStream);
        } else if (bytesRead >= 4 && magicBytes[0] == (byte) 0x28 && magicBytes[1] == (byte) 0xB5 &&
                magicBytes[2] == (byte) 0x2F && magicBytes[3] == (byte) 0xFD) {
            // Zstandard format detected
            return new ZstdCompressorInputStream(bufferedInputStream);
        } else {
            /*
             * If the data is not compressed, we treat it as an error, as the provided
             * stream is expected to be compressed using GZIP or Zstandard.
             */
            throw new IOException("Unsupported compression format. Expected gzip or zstd, but magic bytes were: " + bytesToHex(magicBytes, Math.min(4, bytesRead)));
        }
    }

    // Convert bytes to hex for the error message
    private static String bytesToHex(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops sign extension, so (byte) 0x8B prints as 0x8b. Bytes 0x50
            // and 0x4B give "0x50, 0x4b".
            sb.append(String.format("0x%02x", bytes[i] & 0xFF));
            if (i < length - 1) sb.append(", ");
        }
        return sb.toString();
    }

    // Make sure any directories that are required exist so files can be created within them
    private static void ensureBaseDir(Path path) throws IOException {
        Path parent = path.getParent();
        if (parent != null && !Files.exists(parent)) {
            Files.createDirectories(parent);
        }
    }

}
