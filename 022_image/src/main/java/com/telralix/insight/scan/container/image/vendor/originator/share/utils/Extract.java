package com.telralix.insight.scan.container.image.vendor.originator.share.utils;

import com.telralix.insight.scan.container.image.CustomUtils;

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

public class Extract
{

    /**
     * Extract all files to a destination directory (unpack). This method assumes that the specified file is a tar.gz
     * file.
     *
     * @param dst           the destination directory
     * @param tarFile       the tar.gz file
     * @param maxFileSize   the max_file_size in bytes
     * @throws IOException if anything occurs while unpacking the archive
     * @return the counted bytes
     */
    public static long extractAllArchive(String dst, File tarFile, long maxFileSize) throws IOException
    {
        long untarSize = 0;
        try (InputStream fileInputStream = Files.newInputStream(tarFile.toPath());
            GzipCompressorInputStream gzipCompressorInputStream = new GzipCompressorInputStream(fileInputStream);
            TarArchiveInputStream tarInputStream = new TarArchiveInputStream(gzipCompressorInputStream))
        {
            TarArchiveEntry entry;
            while ((entry = tarInputStream.getNextEntry()) != null)
            {
                // Path names are cleaned first, then each dot-prefixed segment gets a '_' prefix
                // before being joined under dst.
                String[] sanitizedName = sanitizeEntryName(CustomUtils.sanitizePathname(entry.getName()));
                final Path extractPath = Paths.get(dst, sanitizedName);

                // Check the extracted file size not to exceed the max_file_size you expected
                if (maxFileSize > 0 && entry.getSize() > maxFileSize)
                {
                    throw new IOException("Extracted file too big: " + entry.getSize());
                }
                // The total counts the header size of every entry, directories included, so it can
                // differ from the bytes written to disk.
                untarSize += entry.getSize();

                if (entry.isDirectory())
                {
                    // An existing directory is kept and its permissions are still reset below.
                    if (!Files.exists(extractPath))
                    {
                        Files.createDirectories(extractPath);
                    }
                    // Set directory permissions (rwxr-xr-x)
                    if (Files.getFileAttributeView(extractPath, PosixFileAttributeView.class) != null)
                    {
                        Files.setPosixFilePermissions(extractPath, PosixFilePermissions.fromString("rwxr-xr-x"));
                    }
                }
                else
                {
                    ensureBaseDir(extractPath);
                    // Copies only the current entry's bytes from the tar stream and overwrites any
                    // earlier entry at the same path, so later layers' entries win.
                    Files.copy(tarInputStream, extractPath, StandardCopyOption.REPLACE_EXISTING);
                    // Set file permissions (r--r--r--)
                    if (Files.getFileAttributeView(extractPath, PosixFileAttributeView.class) != null)
                    {
                        // Read-only files will block a later REPLACE_EXISTING only where the file
                        // system enforces it; permissions are applied after writing.
                        Files.setPosixFilePermissions(extractPath, PosixFilePermissions.fromString("r--r--r--"));
                    }
                }
            }
        }
        return untarSize;
    }

    /**
     * Add '_' before the file name starting with '.'
     *
     * @param entryName the entry file name
     * @return the sanitized entry file name
     */
    static String[] sanitizeEntryName(final String entryName)
    {
        // Some files inside the folder can have an annoying '.' prefix (like the
        // .wh..wh..opq files), thus they are renamed to _.wh..wh..opq
        String[] elements = entryName.split("/");
        for (int i =0; i < elements.length; i++)
        {
            // A lone "." segment is left alone because its length is 1; ".." becomes "_.." and so
            // never resolves to a parent directory.
            if (elements[i].length() > 1 && elements[i].charAt(0) == '.')
            {
                elements[i] = "_" + elements[i];
            }
        }
        return elements;
    }

    /**
     * Checks whether the directories leading to the specified path have already been created, and creates them if not.
     *
     * @param path the file path
     * @throws IOException if an I/O error occurs
     */
    private static void ensureBaseDir(final Path path) throws IOException
    {
        Path basePath = path.getParent();
        if (basePath != null && !Files.exists(basePath))
        {
            Files.createDirectories(basePath);
        }
    }

}
