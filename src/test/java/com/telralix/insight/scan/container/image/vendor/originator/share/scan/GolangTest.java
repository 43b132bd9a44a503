/*
 * Synthesizes minimal Go executables in memory. It checks that the build-info reader finds the Go
 * version and module text in both ELF and PE files, and that the module parser splits that text
 * into path, main module, dependencies with replacements, and build settings. buildInfo produces
 * the bytes shared by both formats, and goElf and goPe each wrap them in just enough headers to be
 * located. goElf is public because the container image tests embed its output as a binary inside a
 * layer.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class GolangTest
{
  /** Module text as the Go linker writes it; a local replacement has no sum. */
  public static final String MOD_INFO = "path\texample.com/hello\n"
      + "mod\texample.com/hello\t(devel)\t\n"
      + "dep\tgolang.org/x/text\tv0.14.0\th1:ScX5w1eTa3QqT8oi6+ziP7dTV1S2+ALU0bI+0zXKWiQ=\n"
      + "dep\texample.com/lib\tv1.0.0\n"
      + "=>\t../lib\t(devel)\t\n"
      + "build\t-compiler=gc\n"
      + "build\tGOOS=linux\n";

  /** A Go build-info header in the inline format: version and module text as length-prefixed strings. */
  private static ByteArrayOutputStream buildInfo(final String goVersion, final String modInfo) {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    // The fixed 16-byte header is followed by 16 zero bytes, so the length-prefixed strings begin
    // at offset 32 of the data.
    data.writeBytes(new byte[]{(byte) 0xff, ' ', 'G', 'o', ' ', 'b', 'u', 'i', 'l', 'd', 'i', 'n', 'f', ':', 8, 2});
    data.writeBytes(new byte[16]);
    // The module text is wrapped in 16 characters on each side before being length-prefixed, so
    // its stored string is 32 bytes longer than modInfo.
    for (String s : new String[]{goVersion, "0123456789abcdef" + modInfo + "fedcba9876543210"}) {
      byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
      // Each length is written as an unsigned varint: seven bits per byte, low bits first, with
      // the high bit set on every byte but the last. For example, 300 becomes 0xAC then 0x02, and
      // any length under 128 takes one byte.
      for (int n = bytes.length; ; n >>>= 7) {
        data.write(n < 0x80 ? n : (n & 0x7f) | 0x80);
        if (n < 0x80) {
          break;
        }
      }
      data.writeBytes(bytes);
    }
    return data;
  }

  /**
   * A 64-bit little-endian ELF file whose writable PT_LOAD segment and .go.buildinfo section start
   * with a Go build-info header.
   */
  public static byte[] goElf(final String goVersion, final String modInfo) {
    ByteArrayOutputStream data = buildInfo(goVersion, modInfo);
    byte[] names = "\0.shstrtab\0.go.buildinfo\0".getBytes(StandardCharsets.US_ASCII);
    int size = data.size();
    // The section headers go after the 128-byte prefix, the build info and the 25-byte name table,
    // rounded up to a multiple of 8. For example, 300 bytes of data give 128 + 300 + 25 = 453,
    // which rounds to 456.
    int shoff = (128 + size + names.length + 7) & ~7;
    // This leaves room for three 64-byte section headers after shoff. The first one is left all
    // zero.
    ByteBuffer elf = ByteBuffer.allocate(shoff + 3 * 64).order(ByteOrder.LITTLE_ENDIAN);
    elf.put(new byte[]{0x7f, 'E', 'L', 'F', 2, 1, 1}).position(16);
    // The 64-byte file header points at a program header right behind it at offset 64, and at the
    // section headers at shoff.
    elf.putShort((short) 2).putShort((short) 0x3e).putInt(1).putLong(0).putLong(64).putLong(shoff).putInt(0)
        .putShort((short) 64).putShort((short) 56).putShort((short) 1).putShort((short) 64)
        .putShort((short) 3).putShort((short) 1);
    // The single load segment maps the build info from file offset 128 to address 0x10000, with
    // file and memory sizes both equal to its length.
    elf.putInt(1).putInt(6).putLong(128).putLong(0x10000).putLong(0x10000).putLong(size).putLong(size).putLong(16);
    elf.position(128);
    // The name table follows the build info directly, at 128 + size, which is the offset the
    // second section header gives for it.
    elf.put(data.toByteArray()).put(names).position(shoff + 64);
    // Name offset 1 points at ".shstrtab" within names.
    elf.putInt(1).putInt(3).putLong(0).putLong(0).putLong(128 + size).putLong(names.length).putLong(0).putLong(1).putLong(0);
    // Name offset 11 points at ".go.buildinfo". This section's address and file offset match the
    // segment's, so both views locate the same bytes.
    elf.putInt(11).putInt(1).putLong(3).putLong(0x10000).putLong(128).putLong(size).putLong(0).putLong(16).putLong(0);
    return elf.array();
  }

  /** A PE32+ file whose one section, initialized, readable and writable data, starts with a Go build-info header. */
  private static byte[] goPe(final String goVersion, final String modInfo) {
    byte[] data = buildInfo(goVersion, modInfo).toByteArray();
    // The raw section size rounds the data up to a multiple of 512, so 300 bytes become 512. The
    // file is one 0x200 header block plus that.
    int raw = (data.length + 0x1ff) & ~0x1ff;
    ByteBuffer pe = ByteBuffer.allocate(0x200 + raw).order(ByteOrder.LITTLE_ENDIAN);
    // The 32-bit value at 0x3c points at the PE signature written at 0x40.
    pe.put(new byte[]{'M', 'Z'}).putInt(0x3c, 0x40).position(0x40);
    // The 20-byte file header after the 4-byte signature ends at 0x58, where the optional header
    // starts. It declares one section and a 240-byte optional header.
    pe.put(new byte[]{'P', 'E', 0, 0}).putShort((short) 0x8664).putShort((short) 1).putInt(0).putInt(0).putInt(0)
        .putShort((short) 240).putShort((short) 0x22);
    pe.putShort((short) 0x20b).position(0x58 + 24);
    pe.putLong(0x140000000L).putInt(0x1000).putInt(0x200).position(0x58 + 56);
    pe.putInt(0x1000 + raw).putInt(0x200).position(0x58 + 108);
    pe.putInt(16).position(0x58 + 240);
    // The section table starts right after the 240-byte optional header. Its one section maps the
    // data at virtual address 0x1000 from file offset 0x200.
    pe.put(".data\0\0\0".getBytes(StandardCharsets.US_ASCII)).putInt(data.length).putInt(0x1000).putInt(raw).putInt(0x200)
        .putInt(0).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0xc0000040);
    // The absolute put places the data at 0x200, the start of the section's raw bytes, without
    // depending on the buffer's position.
    pe.put(0x200, data);
    return pe.array();
  }

  @Test
  void readsGoVersionModulesAndSettingsFromElfAndPeBinaries(@TempDir final Path dir) throws Exception {
    Path exe = Files.write(dir.resolve("hello"), goElf("go1.22.1", MOD_INFO));

    Golang.RawBuildInfo raw = Golang.readRawBuildInfo(exe, false);
    assertEquals("go1.22.1", raw.getVersion());
    GoBuild.BuildInfo info = GoBuild.parseBuildInfo(raw.getModule());
    assertEquals("example.com/hello", info.path);
    assertEquals("(devel)", info.main.version);
    // The "=>" line attaches to the dependency just above it, so example.com/lib keeps its own
    // version and gains ../lib (devel) as its replacement.
    assertEquals(List.of("golang.org/x/text v0.14.0", "example.com/lib v1.0.0 => ../lib (devel)"),
        info.deps.stream().map(m -> m.path + " " + m.version + (m.replace == null ? ""
            : " => " + m.replace.path + " " + m.replace.version)).collect(Collectors.toList()));
    assertEquals(List.of("-compiler=gc", "GOOS=linux"),
        info.settings.stream().map(s -> s.key + "=" + s.value).collect(Collectors.toList()));

    // For PE, matching the version and module path shows that the same module text is reached
    // through the section table.
    Golang.RawBuildInfo pe = Golang.readRawBuildInfo(Files.write(dir.resolve("hello.exe"), goPe("go1.21.0", MOD_INFO)), false);
    assertEquals("go1.21.0", pe.getVersion());
    assertEquals("example.com/hello", GoBuild.parseBuildInfo(pe.getModule()).path);

    // A shell script is neither ELF nor PE, so reading it must throw an IOException.
    assertThrows(IOException.class, () -> Golang.readRawBuildInfo(Files.write(dir.resolve("run.sh"), "#!/bin/sh\necho hello\n".getBytes()), true));
  }
}
