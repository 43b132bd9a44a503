/*
 * Reads an ELF executable through the jelf parser and maps virtual addresses to file offsets using
 * the program headers. The file is parsed once in the constructor, and each readData call reopens
 * it by path to read only the requested range. dataStart prefers the .go.buildinfo section address
 * and otherwise falls back to a loadable segment. Closing the object deletes the file from disk.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import net.fornwall.jelf.ElfFile;
import net.fornwall.jelf.ElfSection;
import net.fornwall.jelf.ElfSegment;

public class ElfExe implements Exe {

    private final File file;
    private final ElfFile elfFile;

    public ElfExe(File file) throws IOException {
        this.file = file;

        // The stream is closed as soon as parsing ends, so later reads reopen the file by path.
        try (FileInputStream fis = new FileInputStream(file)) {
            this.elfFile = ElfFile.from(fis);
        }
    }

    @Override
    public void close() throws IOException {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    @Override
    public byte[] readData(long addr, long size) throws IOException {

        if (size < 0) {
            throw new IOException("Invalid data size");
        }

        List<ElfSegment> segments = new ArrayList<>();
        for (int i = 0; i < elfFile.e_phnum; ++i) {
            segments.add(elfFile.getProgramHeader(i));
        }

        for (ElfSegment segment: segments) {
            // Only bytes stored in the file count, so a segment with p_filesz 0 never matches, and
            // the first matching header wins.
            if (segment.p_vaddr <= addr && addr <= segment.p_vaddr + segment.p_filesz - 1) {
                long length = segment.p_vaddr + segment.p_filesz - addr;
                if (length > size) {
                    length = size;
                }

                // With p_vaddr 0x1000, p_filesz 0x200 and p_offset 0x800, addr 0x1100 with size
                // 0x400 gives length 0x100 and position 0x900, so fewer bytes than asked can come
                // back.
                long position = segment.p_offset + (addr - segment.p_vaddr);
                if (position < 0) {
                    throw new IOException("Invalid data offset");
                }

                byte[] data;

                try (FileInputStream fileInputStream = new FileInputStream(file);
                     FileChannel fileChannel = fileInputStream.getChannel()) {
                    long available = Math.max(0L, fileChannel.size() - position);
                    if (length > available) {
                        length = available;
                    }
                    if (length > Integer.MAX_VALUE) {
                        throw new IOException("Invalid data size");
                    }
                    data = new byte[(int) length];
                    fileChannel.position(position);
                    fileChannel.read(ByteBuffer.wrap(data));
                }

                return data;
            }
        }

        throw new IOException("Address not mapped");
    }

    @Override
    public long dataStart() {

        List<ElfSection> sections = new ArrayList<>();
        for (int i = 0; i < elfFile.e_shnum; ++i) {
            sections.add(elfFile.getSection(i));
        }

        for (ElfSection section: sections) {
            if (".go.buildinfo".equals(section.header.getName())) {
                return section.header.sh_addr;
            }
        }

        // The binary can be stripped. So we return the heuristically discovered
        // beginning of "data" section.

        List<ElfSegment> segments = new ArrayList<>();
        for (int i = 0; i < elfFile.e_phnum; ++i) {
            segments.add(elfFile.getProgramHeader(i));
        }

        for (ElfSegment segment: segments) {
            // p_type 1 is PT_LOAD, and the first writable, non-executable loadable segment is
            // taken as the data region; 0 is returned when there is none.
            if (segment.p_type == 1 && segment.isWriteable() && !segment.isExecutable()) {
                return segment.p_vaddr;
            }
        }

        return 0;
    }
}
