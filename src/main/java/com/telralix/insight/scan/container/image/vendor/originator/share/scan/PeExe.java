/*
 * Reads a Windows PE executable through the PELoader library and translates virtual addresses into
 * file offsets using the section table. Addresses passed to readData are absolute: the image base
 * from the optional header is subtracted first. dataStart adds the image base back, so its result
 * can go straight into readData. Each read reopens the file by path, and closing the object
 * deletes the file from disk.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.github.katjahahn.parser.PEData;
import com.github.katjahahn.parser.PELoader;
import com.github.katjahahn.parser.StandardField;
import com.github.katjahahn.parser.optheader.WindowsEntryKey;
import com.github.katjahahn.parser.sections.SectionCharacteristic;
import com.github.katjahahn.parser.sections.SectionHeader;
import com.github.katjahahn.parser.sections.SectionHeaderKey;
import com.github.katjahahn.parser.sections.SectionTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

public class PeExe implements Exe {

    private final File file;
    private final PEData peData;

    public PeExe(File file) throws IOException {
        this.file = file;
        this.peData = PELoader.loadPE(file);
    }

    @Override
    public void close() throws IOException {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Falls back to 0 when the optional header or its image base field is absent, which leaves
     * addresses unchanged.
     */
    private long imageBase() {
        if (peData.getOptionalHeader() != null) {
            StandardField imageBaseField = peData.getOptionalHeader().getField(WindowsEntryKey.IMAGE_BASE);
            if (imageBaseField != null) {
                return imageBaseField.getValue();
            }
        }

        return 0;
    }

    @Override
    public byte[] readData(long addr, long size) throws IOException {

        if (size < 0) {
            throw new IOException("Invalid data size");
        }

        addr = addr - imageBase();

        SectionTable sectionTable = peData.getSectionTable();
        List<SectionHeader> sections = sectionTable.getSectionHeaders();

        for (SectionHeader sect: sections) {

            long virtualAddress = sect.get(SectionHeaderKey.VIRTUAL_ADDRESS);
            long sizeOfRawData = sect.get(SectionHeaderKey.SIZE_OF_RAW_DATA);

            // Only raw data stored in the file counts, so a section with SizeOfRawData 0 never
            // matches, and the first matching section wins.
            if (virtualAddress <= addr && addr <= virtualAddress + sizeOfRawData - 1) {
                long length = virtualAddress + sizeOfRawData - addr;
                if (length > size) {
                    length = size;
                }

                // With image base 0x400000, addr 0x401050 becomes 0x1050. A section at 0x1000
                // holding 0x200 raw bytes at file offset 0x400 then gives length 0x1B0 and
                // position 0x450.
                long position = sect.get(SectionHeaderKey.POINTER_TO_RAW_DATA) + (addr - virtualAddress);
                if (position < 0) {
                    throw new IOException("Invalid data offset");
                }

                byte[] data;

                try (FileInputStream fis = new FileInputStream(file);
                     FileChannel fileChannel = fis.getChannel()){

                    // Clips the read to the bytes left in the file, so a section that claims more
                    // raw data than exists returns a shorter array.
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

        int IMAGE_SCN_CNT_INITIALIZED_DATA = 0x00000040;
        int IMAGE_SCN_MEM_READ = 0x40000000;
        int IMAGE_SCN_MEM_WRITE = 0x80000000;
        int IMAGE_SCN_ALIGN_32BYTES = 0x00600000;
        int EXPECTED_FLAGS = IMAGE_SCN_CNT_INITIALIZED_DATA | IMAGE_SCN_MEM_READ | IMAGE_SCN_MEM_WRITE;

        SectionTable sectionTable = peData.getSectionTable();
        List<SectionHeader> sections = sectionTable.getSectionHeaders();

        for (SectionHeader sect: sections) {
            long virtualAddress = sect.get(SectionHeaderKey.VIRTUAL_ADDRESS);
            long sizeOfRawData = sect.get(SectionHeaderKey.SIZE_OF_RAW_DATA);

            // The characteristics are ORed into one flag word, and the 32-byte alignment bits are
            // cleared so that alignment takes no part in the comparison with initialized,
            // readable, writable data.
            long combinedFlags = sect.getCharacteristics().stream().mapToLong(SectionCharacteristic::getValue).reduce(0L, (a, b) -> a | b);
            long maskedFlags = combinedFlags & ~(long)IMAGE_SCN_ALIGN_32BYTES;

            boolean matches = maskedFlags == EXPECTED_FLAGS;

            // Returns, as an absolute address, the first section with a nonzero address, raw data
            // and flags equal to that set; 0 means no such section was found.
            if (virtualAddress != 0 && sizeOfRawData != 0 && matches) {
                return virtualAddress + imageBase();
            }
        }

        return 0;
    }

}
