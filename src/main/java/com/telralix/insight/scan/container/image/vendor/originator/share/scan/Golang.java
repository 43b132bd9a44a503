/*
 * Finds and decodes the build-information header that Go embeds in executables, opening the file
 * as ELF or PE according to its leading magic bytes. readRawBuildInfo reads up to 64 KiB from the
 * data start, looks for the marker on a 16-byte boundary, and then reads the Go version and main
 * module string. These strings are either stored inline after the 32-byte header or reached
 * through pointers into the executable.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class Golang {

    private static final byte[] BUILD_INFO_MAGIC = new byte[] {
            (byte) 0xff, ' ', 'G', 'o', ' ', 'b', 'u', 'i', 'l', 'd', 'i', 'n', 'f', ':'
    };
    private static final int BUILD_INFO_ALIGN = 16;
    private static final int BUILD_INFO_SIZE = 32;

    public static class RawBuildInfo {
        private final String version;
        private String module;

        public RawBuildInfo(String version, String module) {
            this.version = version;
            this.module = module;
        }

        public String getVersion() {
            return version;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }
    }

    public static RawBuildInfo readRawBuildInfo(Path path, boolean checkOnly) throws IOException {

        Exe exe = openExe(path);

        long dataStart = exe.dataStart();
        // readData clips the request to the containing segment or section and to the end of the
        // file, so data may hold fewer than 65536 bytes.
        byte[] data = exe.readData(dataStart, 65536);

        while (true) {
            int i = indexOf(data, BUILD_INFO_MAGIC);
            if (i < 0 || data.length - i < BUILD_INFO_SIZE) {
                throw new IOException("Not a Go executable");
            }

            if (i % BUILD_INFO_ALIGN == 0 && data.length - i >= BUILD_INFO_SIZE) {
                data = Arrays.copyOfRange(data, i, data.length);
                break;
            }

            // Rounds up to the next multiple of 16 and drops everything before that point, so an
            // unaligned hit is skipped: i = 5 becomes 16 and i = 20 becomes 32, and the search
            // restarts on the shorter array.
            i = (i + BUILD_INFO_ALIGN - 1) & ~(BUILD_INFO_ALIGN - 1);
            if (i >= data.length) {
                throw new IOException("Not a Go executable");
            }

            data = Arrays.copyOfRange(data, i, data.length);
        }

        if (checkOnly) {
            return null;
        }

        String vers = "";
        String mod = "";

        // Header bytes 14 and 15 give the pointer size and a flags byte. Bit 0x2 selects inline
        // strings; otherwise any nonzero value means big-endian pointers.
        int ptrSize = (int) data[14] & 0xff;
        byte endianByte = data[15];

        if ((endianByte & 0x2) != 0) {
            // strings are stored inline right after the header
            DecodeStringResult res = decodeString(data, BUILD_INFO_SIZE);
            vers = res.str;

            // The module string starts right after the version's length prefix and bytes. A failed
            // version decode leaves vers empty, and that is rejected below.
            res = decodeString(data, BUILD_INFO_SIZE + res.consumed);
            mod = res.str;
        } else {
            boolean bigEndian = (endianByte != 0);
            ByteOrder bo = bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;

            // With 4-byte pointers, the version and module pointers sit at offsets 16 and 20; with
            // 8-byte pointers they sit at 16 and 24. Each one points to a string header that
            // readString follows.
            if (ptrSize == 4) {
                long addrVers = readPtr32(data, 16, bo);
                long addrMod = readPtr32(data, 20, bo);
                vers = readString(exe, ptrSize, bo, addrVers);
                mod = readString(exe, ptrSize, bo, addrMod);
            } else if (ptrSize == 8) {
                long addrVers = readPtr64(data, 16, bo);
                long addrMod = readPtr64(data, 24, bo);
                vers = readString(exe, ptrSize, bo, addrVers);
                mod = readString(exe, ptrSize, bo, addrMod);
            } else {
                // unsupported pointer size
                throw new IOException("Not a Go executable");
            }
        }

        if (vers.isEmpty()) {
            throw new IOException("Not a Go executable");
        }
        // The module text has 16 bytes of framing on each side and a newline 17 characters from
        // the end; a 40-character value keeps characters 16 to 23. Anything shorter than 33
        // characters, or without that newline, gives an empty module.
        if (mod.length() >= 33 && mod.charAt(mod.length() - 17) == '\n')  {
            mod = mod.substring(16, mod.length() - 16);
        } else {
            mod = "";
        }
        return new RawBuildInfo(vers, mod);
    }

    private static class DecodeStringResult {
        String str;
        int consumed;

        DecodeStringResult(String str, int consumed) {
            this.str = str;
            this.consumed = consumed;
        }
    }

    /**
     * Reads an unsigned base-128 varint, low 7 bits first, then that many bytes. The bytes 0x96
     * 0x01 give n = 1 and u = 22 + 128 = 150, so the string starts two bytes in and consumed is
     * 152. A bad or truncated input gives an empty string with consumed 0.
     */
    private static DecodeStringResult decodeString(byte[] data, int offset) {
        // varint length followed by length bytes of data.
        int n;
        long u = 0;
        int shift = 0;
        for (n = 0; n < 10; ++n) {
            if (offset + n >= data.length) {
                break;
            }
            int b = (int) data[offset + n] & 0xff;
            u |= ((long) (b & 0x7f)) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
            shift += 7;
        }

        if (n == 10 || u < 0 || u > (long) data.length - offset - n - 1) {
            // bad varint or truncated data
            return new DecodeStringResult("", 0);
        }

        int strStart = offset + n + 1;
        String s = new String(data, strStart, (int) u);
        return new DecodeStringResult(s, n + 1 + (int) u);
    }

    private static Exe openExe(Path file) throws IOException {
        try (FileChannel fileChannel = FileChannel.open(file, StandardOpenOption.READ)) {
            ByteBuffer buffer = ByteBuffer.allocate(16);
            fileChannel.read(buffer);
            buffer.flip();

            byte[] data = new byte[16];
            buffer.get(data, 0, buffer.remaining());
            if (Arrays.equals(Arrays.copyOfRange(data, 0, 4), new byte[]{0x7F,'E','L','F'})) {
                return new ElfExe(file.toFile());
            } else if (Arrays.equals(Arrays.copyOfRange(data, 0, 2), new byte[]{'M','Z'})) {
                return new PeExe(file.toFile());
            } else if (Arrays.equals(Arrays.copyOfRange(data, 0, 4), new byte[]{(byte)0xfe,(byte)0xed,(byte)0xfa,(byte)0xce}) ||
                    Arrays.equals(Arrays.copyOfRange(data, 1, 4), new byte[]{(byte)0xfa,(byte)0xed,(byte)0xfe})) {
                throw new IOException("Mach-O executables are not supported");
            } else {
                throw new IOException("Unrecognized file format");
            }
        }
    }

    private static int indexOf(byte[] data, byte[] target) {
        for (int i = 0; i <= data.length - target.length; ++i) {
            boolean found = true;
            for (int j = 0; j < target.length; ++j) {
                if (data[i + j] != target[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    private static long readPtr32(byte[] arr, int off, ByteOrder bo) {
        ByteBuffer bb = ByteBuffer.wrap(arr, off, 4).order(bo);
        return (long) bb.getInt() & 0xffffffffL;
    }

    private static long readPtr64(byte[] arr, int off, ByteOrder bo) {
        ByteBuffer bb = ByteBuffer.wrap(arr, off, 8).order(bo);
        return bb.getLong();
    }

    /**
     * Follows a Go string header at addr, made of a data pointer and a length, each ptrSize bytes
     * wide, and reads the bytes it names. A short read of either part returns an empty string,
     * while an unmapped address throws from readData.
     */
    private static String readString(Exe exe, int ptrSize, ByteOrder bo, long addr) throws IOException {
        byte[] hdr = exe.readData(addr, 2L * ptrSize);

        if (hdr == null || hdr.length < 2L * ptrSize) {
            return "";
        }

        long dataAddr, dataLen;

        if (ptrSize == 4) {
            dataAddr = readPtr32(hdr, 0, bo);
            dataLen = readPtr32(hdr, 4, bo);
        } else {
            dataAddr = readPtr64(hdr, 0, bo);
            dataLen = readPtr64(hdr, 8, bo);
        }

        byte[] strBytes = exe.readData(dataAddr, dataLen);

        if (strBytes == null || strBytes.length < dataLen) {
            return "";
        }

        return new String(strBytes, 0, (int)dataLen);
    }

}
