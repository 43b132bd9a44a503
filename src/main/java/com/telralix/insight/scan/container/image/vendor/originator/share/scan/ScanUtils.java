/*
 * Holds constants and static helpers used while scanning image contents. These cover the relative
 * paths of OS release and package database files, display text for each scan error code,
 * normalization of image history commands with a root-user check, and extraction of dpkg status
 * data. normalizeImageCmd is applied to each history command before parseImageCmds runs.
 * getDpkgStatus calls getDpkgKernelVersion on each Package line to drop kernel packages built for
 * a different kernel.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import com.telralix.insight.scan.container.image.CustomUtils;
import com.telralix.insight.scan.container.image.vendor.originator.share.ScanResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScanUtils {
    private static final Logger log = LoggerFactory.getLogger(ScanUtils.class);
    /** dpkg status file, Debian OS */
    public static final String DPKG_STATUS_DIR = CustomUtils.normalizePathSeparators("var/lib/dpkg/status.d/");
    public static final String DPKG_STATUS = CustomUtils.normalizePathSeparators("var/lib/dpkg/status");

    private static final String APK_PACKAGES = CustomUtils.normalizePathSeparators("lib/apk/db/installed");

    /**
     * Covers both the var/lib/rpm and usr/lib/sysimage/rpm locations, each with the Packages,
     * Packages.db and rpmdb.sqlite file names.
     */
    public static final Set<String> RPM_PKG_Files = new HashSet<>(Arrays.asList(
            CustomUtils.normalizePathSeparators( "var/lib/rpm/Packages"),
            CustomUtils.normalizePathSeparators("usr/lib/sysimage/rpm/Packages"),
            CustomUtils.normalizePathSeparators( "var/lib/rpm/Packages.db"),
            CustomUtils.normalizePathSeparators("usr/lib/sysimage/rpm/Packages.db"),
            CustomUtils.normalizePathSeparators("var/lib/rpm/rpmdb.sqlite"),
            CustomUtils.normalizePathSeparators("usr/lib/sysimage/rpm/rpmdb.sqlite")
            ));


    public static final Set<String> OSPKG_FILES = new HashSet<>(Arrays.asList(
            DPKG_STATUS,
            DPKG_STATUS_DIR,
            APK_PACKAGES,
            CustomUtils.normalizePathSeparators("etc/lsb-release"),
            CustomUtils.normalizePathSeparators("etc/os-release"),
            CustomUtils.normalizePathSeparators("usr/lib/os-release"),
            CustomUtils.normalizePathSeparators("etc/centos-release"),
            CustomUtils.normalizePathSeparators("etc/redhat-release"),
            CustomUtils.normalizePathSeparators("etc/system-release"),
            CustomUtils.normalizePathSeparators("etc/fedora-release"),
            CustomUtils.normalizePathSeparators("etc/apt/sources.list")
            ));

    static {
        // Depends on RPM_PKG_Files being declared and initialized above, since static initializers
        // run in textual order.
        OSPKG_FILES.addAll(RPM_PKG_Files);
    }

    /**
     * 扫描错误码与描述的映射
     */
    private static final Map<ScanResult.ScanErrorCode, String> SCAN_ERR_STRING_MAP = new HashMap<>();
    static {
        // Any code without an entry here falls back to the generic text built in scanErrorToStr.
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_NONE, "succeeded");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_NETWORK, "network error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_NOT_SUPPORT, "unsupported OS");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_SIZE_OVER_LIMIT, "file size over limit");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_PACKAGE, "package error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_DATABASE, "database error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_TIMEOUT, "timeout");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_IN_PROGRESS, "scan in progress");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_REGISTRY_API, "registry API error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, "access file system error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CONTAINER_API, "container API call error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_XRAY_API, "Xray API call error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CONTAINER_EXIT, "container exit");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_AUTHENTICATION, "authentication error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CERTIFICATE, "certificate error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_CANCELED, "scan canceled");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_DRIVER_API_NOT_SUPPORT, "driver API not supported");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_IMAGE_NOT_FOUND, "Image not found");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_AWS_DOWNLOAD_ERR, "Aws Resource download error");
        SCAN_ERR_STRING_MAP.put(ScanResult.ScanErrorCode.SCAN_ERR_ARGUMENT, "invalid input arguments");
    }


    /**
     * Returns null for a null code; a code missing from the map yields "unknown error: " followed
     * by the code's toString text.
     */
    public static String scanErrorToStr(ScanResult.ScanErrorCode e) {
        if (e != null) {
            return SCAN_ERR_STRING_MAP.getOrDefault(e, String.format("unknown error: %s", e));
        }
        return null;
    }

    private static final Pattern SH_C_PATTERN = Pattern.compile("/bin/sh -c ");
    private static final Pattern NOP_PATTERN = Pattern.compile("#\\(nop\\) ");
    /**
     * Captures a user name made of letters, digits, underscore, dash or dot; for "USER app:staff"
     * group 1 is "app", because the colon ends the match.
     */
    private static final Pattern USER_PATTERN = Pattern.compile("USER ([a-zA-Z0-9_\\-.]+)");

    /**
     * 解析 docker 镜像命令
     * @param cmd 镜像历史中的命令
     * @return String
     */
    public static String normalizeImageCmd(String cmd){
        if(cmd == null) {
            return null;
        }

        // find matches the prefix anywhere in the string, and any text before it is dropped by the
        // substring. For example, "/bin/sh -c #(nop)  CMD [bash]" becomes "CMD [bash]", and
        // "/bin/sh -c apt-get update" becomes "RUN apt-get update". Commands without the prefix
        // are returned unchanged.
        Matcher shMatcher = SH_C_PATTERN.matcher(cmd);
        if(shMatcher.find()){
            // shell command
            cmd = cmd.substring(shMatcher.end()).trim();

            Matcher nopMatcher = NOP_PATTERN.matcher(cmd);
            if(nopMatcher.find()){
                // nop command
                cmd = cmd.substring(nopMatcher.end()).trim();
            }else {
                cmd = "RUN " + cmd;
            }
        }
        return cmd;
    }

    /**
     * The first command containing a USER instruction decides the result, and later USER lines are
     * ignored. "USER root" or "USER 0" gives true, "USER 1000" gives false, and a list with no
     * USER instruction, including an empty list, gives true. Every element must be non-null.
     */
    public static boolean parseImageCmds(List<String> cmds){
        for (String cmd : cmds) {
            Matcher matcher = USER_PATTERN.matcher(cmd);
            if (matcher.find()) {
                String user = matcher.group(1);
                return user.equals("root") || user.equals("0");
            }
        }
        return true;
    }

    /**
     * 获取DpkgStatus文件内容
     * @param fullpath fullpath of status file
     * @param kernel kernel argument (Debian only)
     * @return filtered DPKG_STATUS content, empty if the file is missing, null if reading fails
     */
    public static byte[] getDpkgStatus(String fullpath, String kernel) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Path path = Paths.get(fullpath);
        // A missing file gives an empty array, which differs from the null returned when reading
        // fails.
        if(!Files.exists(path)) {
            log.error("File not found: {}", fullpath);
            return buffer.toByteArray();
        }

        log.info("File: {}, Kernel: {}", fullpath, kernel);
        boolean skipPackage = false;

        try (BufferedReader reader = Files.newBufferedReader(path)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed first, so a whitespace-only line counts as the blank stanza
                // separator that is kept below.
                line = line.trim();

                // kernel must be non-null, and an empty kernel turns filtering off. Each Package
                // line starts a new stanza and resets skipPackage. For example, with kernel
                // 5.4.0-42-generic, "Package: linux-image-5.4.0-26-generic" yields
                // 5.4.0-26-generic and its stanza is dropped, while "Package: linux-image-virtual"
                // yields "" and is kept.
                if (line.startsWith("Package: ") && !kernel.isEmpty()){
                    String kpkg = getDpkgKernelVersion(line);
                    if (kpkg.isEmpty()) {
                        skipPackage = false;
                    } else if (!kpkg.equals(kernel)) {
                        skipPackage = true;
                        continue;
                    } else {
                        // Don't skip this
                        skipPackage = false;
                    }
                } else if (skipPackage) {
                    continue;
                }

                // Only the Package, Status, Source and Version fields and blank lines are written,
                // each ended with the platform line separator; the blank lines keep the stanza
                // boundaries.
                if (line.startsWith("Package: ") || line.startsWith("Status: ") ||
                        line.startsWith("Source: ") || line.startsWith("Version: ") ||
                        line.isEmpty()
                ) {
                    buffer.write(line.getBytes());
                    buffer.write(System.lineSeparator().getBytes());
                }
            }
        } catch (IOException e) {
            log.error("Error reading dpkg status file", e);
            return null;
        }
        return buffer.toByteArray();
    }

    /**
     * Returns the kernel version for package name.
     *
     * This function will return an empty string if the line indicates that
     * this is not a kernel image, headers, or extensions, or if it
     * indicates a virtual kernel.
     *
     * Otherwise it returns the kernel version.
     * @param line input line from dpkg status file
     * @return kernel version
     */
    static String getDpkgKernelVersion(String line) {
        // Callers must pass a line that starts with "Package: " after trimming; a shorter line
        // makes substring throw.
        String pkg = line.trim().substring("Package: ".length());

        // The -virtual check comes first, so a metapackage such as linux-image-virtual yields "".
        // linux-image-extra- is tested before linux-image-, so linux-image-extra-5.4.0-42-generic
        // gives 5.4.0-42-generic rather than extra-5.4.0-42-generic.
        if (pkg.endsWith("-virtual")) {
            return "";
        } else if (pkg.startsWith("linux-headers-")) {
            return pkg.substring("linux-headers-".length());
        } else if (pkg.startsWith("linux-image-extra-")) {
            return pkg.substring("linux-image-extra-".length());
        } else if (pkg.startsWith("linux-image-")) {
            return pkg.substring("linux-image-".length());
        }

        return "";
    }
}
