/*
 * Jackson-bound model of one image scan outcome under PascalCase JSON keys. It holds image
 * identity (registry, repository, tag, digest, image ID), results found image-wide and per layer,
 * module findings, secret and set-id findings, signature details and the kinds of scan requested.
 * Nested static classes describe each part, and three enums fix the allowed values for error
 * codes, provider and module vulnerability status. ScanErrorCode appears at the top level and
 * again inside the secret result and the signature info, so each part can carry its own code. No
 * member holds logic; each value is set by Jackson or by a setter.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * This class is the image scan result report.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScanResult {

    @JsonProperty("Version")
    private String version;

    /**
     * This is read by constant name. With default Jackson settings, a string that is not a
     * ScanErrorCode name fails the read, because ignoreUnknown covers only unknown keys, not
     * unknown enum values.
     */
    @JsonProperty("Error")
    private ScanErrorCode error;

    @JsonProperty("Namespace")
    private String namespace;

    /**
     * This is the image-wide list, and each ScanLayerResult carries its own list under the same
     * Vuls key.
     */
    @JsonProperty("Vuls")
    private List<ScanVulnerability> vuls;

    @JsonProperty("ContainerID")
    private String containerID;

    @JsonProperty("HostID")
    private String hostID;

    @JsonProperty("Registry")
    private String registry;

    @JsonProperty("Repository")
    private String repository;

    @JsonProperty("Tag")
    private String tag;

    @JsonProperty("Digest")
    private String digest;

    @JsonProperty("ImageID")
    private String imageID;

    /**
     * There is one entry per layer, each with its own digest, commands, size, vulnerabilities and
     * secrets. The field is null when the key is absent.
     */
    @JsonProperty("Layers")
    private List<ScanLayerResult> layers;

    @JsonProperty("Envs")
    private List<String> envs;

    @JsonProperty("Labels")
    private Map<String, String> labels;

    @JsonProperty("Platform")
    private String platform;

    @JsonProperty("PlatformVersion")
    private String platformVersion;

    @JsonProperty("Author")
    private String author;

    /**
     * The Java name is cveDBCreateTime and the JSON key is CVEDBCreateTime. The time is kept as an
     * unparsed string.
     */
    @JsonProperty("CVEDBCreateTime")
    private String cveDBCreateTime;

    @JsonProperty("Modules")
    private List<ScanModule> modules;

    /**
     * This is a single object holding an error code and a list of logs, not a bare list, so the
     * secret scan can report its own ScanErrorCode apart from the top-level Error.
     */
    @JsonProperty("Secrets")
    private ScanSecretResult secrets;

    /**
     * At the image level this is a list of strings, while a layer's Cmds is a single string.
     */
    @JsonProperty("Cmds")
    private List<String> cmds;

    @JsonProperty("SetIdPerms")
    private List<ScanSetIdPermLog> setIdPerms;

    /**
     * The JSON value must match a ScanProvider constant name exactly, including its mixed case.
     */
    @JsonProperty("Provider")
    private ScanProvider provider;

    /**
     * This is a primitive long, so a missing Size reads as 0.
     */
    @JsonProperty("Size")
    private long size;

    @JsonProperty("SignatureInfo")
    private ScanSignatureInfo signatureInfo;

    @JsonProperty("Created")
    private String created;

    /**
     * This holds two booleans saying which scan kinds were asked for, and it stays null when the
     * key is missing.
     */
    @JsonProperty("ScanTypesRequested")
    private ScanTypeMap scanTypesRequested;

    /**
     * Jackson needs this constructor because the two-argument constructor at the end of the class
     * removes Java's implicit default one.
     */
    public ScanResult() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ScanErrorCode getError() {
        return error;
    }

    public void setError(ScanErrorCode error) {
        this.error = error;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * This returns the stored list itself, so adding to it changes this result.
     */
    public List<ScanVulnerability> getVuls() {
        return vuls;
    }

    public void setVuls(List<ScanVulnerability> vuls) {
        this.vuls = vuls;
    }

    public String getContainerID() {
        return containerID;
    }

    public void setContainerID(String containerID) {
        this.containerID = containerID;
    }

    public String getHostID() {
        return hostID;
    }

    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    public String getRegistry() {
        return registry;
    }

    public void setRegistry(String registry) {
        this.registry = registry;
    }

    public String getRepository() {
        return repository;
    }

    public void setRepository(String repository) {
        this.repository = repository;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public List<ScanLayerResult> getLayers() {
        return layers;
    }

    public void setLayers(List<ScanLayerResult> layers) {
        this.layers = layers;
    }

    public List<String> getEnvs() {
        return envs;
    }

    public void setEnvs(List<String> envs) {
        this.envs = envs;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCveDBCreateTime() {
        return cveDBCreateTime;
    }

    public void setCveDBCreateTime(String cveDBCreateTime) {
        this.cveDBCreateTime = cveDBCreateTime;
    }

    public List<ScanModule> getModules() {
        return modules;
    }

    public void setModules(List<ScanModule> modules) {
        this.modules = modules;
    }

    public ScanSecretResult getSecrets() {
        return secrets;
    }

    public void setSecrets(ScanSecretResult secrets) {
        this.secrets = secrets;
    }

    public List<String> getCmds() {
        return cmds;
    }

    public void setCmds(List<String> cmds) {
        this.cmds = cmds;
    }

    public List<ScanSetIdPermLog> getSetIdPerms() {
        return setIdPerms;
    }

    public void setSetIdPerms(List<ScanSetIdPermLog> setIdPerms) {
        this.setIdPerms = setIdPerms;
    }

    public ScanProvider getProvider() {
        return provider;
    }

    public void setProvider(ScanProvider provider) {
        this.provider = provider;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public ScanSignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(ScanSignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public ScanTypeMap getScanTypesRequested() {
        return scanTypesRequested;
    }

    public void setScanTypesRequested(ScanTypeMap scanTypesRequested) {
        this.scanTypesRequested = scanTypesRequested;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanVulnerability {
        @JsonProperty("Name")
        private String name;

        /**
         * This is a primitive float, so a missing Score reads as 0.0 and matches an explicit score
         * of zero.
         */
        @JsonProperty("Score")
        private float score;

        @JsonProperty("Severity")
        private String severity;

        @JsonProperty("Description")
        private String description;

        /**
         * This is kept alongside PackageName; the two keys are bound independently, and neither
         * one fills the other.
         */
        @JsonProperty("PackageNameDeprecated")
        private String packageNameDeprecated;

        @JsonProperty("PackageVersion")
        private String packageVersion;

        @JsonProperty("FixedVersion")
        private String fixedVersion;

        @JsonProperty("Link")
        private String link;

        @JsonProperty("Vectors")
        private String vectors;

        /**
         * ScoreV3 and VectorsV3 are separate keys from Score and Vectors, so one pair can be set
         * while the other is empty.
         */
        @JsonProperty("ScoreV3")
        private float scoreV3;

        @JsonProperty("VectorsV3")
        private String vectorsV3;

        /**
         * Both dates stay as strings, so ordering or comparing them needs parsing elsewhere.
         */
        @JsonProperty("PublishedDate")
        private String publishedDate;

        @JsonProperty("LastModifiedDate")
        private String lastModifiedDate;

        @JsonProperty("CPEs")
        private List<String> cpes;

        @JsonProperty("CVEs")
        private List<String> cves;

        @JsonProperty("FeedRating")
        private String feedRating;

        /**
         * A missing InBase key reads as false.
         */
        @JsonProperty("InBase")     /* This vul exists in base image */
        private boolean inBase;

        @JsonProperty("DBKey")
        private String dbKey;

        @JsonProperty("FileName")       /* Path of the vulnerable file */
        private String fileName;

        @JsonProperty("PackageName")
        private String packageName;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * This is a per-layer result. Vuls has only a getter and Secrets has no accessor, so Jackson
     * fills both through the annotated fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanLayerResult {
        @JsonProperty("Digest")
        private String digest;

        @JsonProperty("Vuls")
        private List<ScanVulnerability> vuls;

        /**
         * This is one string per layer, unlike the list of commands kept for the whole image.
         */
        @JsonProperty("Cmds")
        private String cmds;

        @JsonProperty("Size")
        private long size;

        /**
         * This uses the same ScanSecretResult type as the image-level Secrets, with its own error
         * code and logs.
         */
        @JsonProperty("Secrets")
        private ScanSecretResult secrets;

        public String getDigest() {
            return digest;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public List<ScanVulnerability> getVuls() {
            return vuls;
        }

        public long getSize() {
            return size;
        }

        public String getCmds() {
            return cmds;
        }

        public void setCmds(String cmds) {
            this.cmds = cmds;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }

    /**
     * This describes one module found in the image: its name, version, source, CPE list, file and
     * its vulnerabilities, all with getters and setters.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanModule {

        @JsonProperty("Name")
        private String name;

        @JsonProperty("Version")
        private String version;

        @JsonProperty("Source")
        private String source;

        /**
         * These entries hold only a name and a status, not a full ScanVulnerability.
         */
        @JsonProperty("Vuls")
        private List<ScanModuleVul> vuls;

        @JsonProperty("CPEs")
        private List<String> cpes;

        @JsonProperty("File")
        private String file;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public List<ScanModuleVul> getVuls() {
            return vuls;
        }

        public void setVuls(List<ScanModuleVul> vuls) {
            this.vuls = vuls;
        }

        public List<String> getCpes() {
            return cpes;
        }

        public void setCpes(List<String> cpes) {
            this.cpes = cpes;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }

    /**
     * Status must be one of Unpatched, FixExists, WillNotFix or Unaffected, spelled exactly as the
     * constant.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanModuleVul {

        @JsonProperty("Name")
        private String name;

        @JsonProperty("Status")
        private ScanVulStatus status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ScanVulStatus getStatus() {
            return status;
        }

        public void setStatus(ScanVulStatus status) {
            this.status = status;
        }
    }

    /**
     * Only Type has accessors. Text, File, RuleDesc and Suggestion are still bound by Jackson
     * through their annotated fields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanSecretLog {
        //Secret log for single secret finding.

        @JsonProperty("Type")
        private String type;

        @JsonProperty("Text")
        private String text;

        @JsonProperty("File")
        private String file;

        @JsonProperty("RuleDesc")
        private String ruleDesc;

        @JsonProperty("Suggestion")
        private String suggestion;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * This pairs an error code with the secret findings, and Logs has no accessor, so only Jackson
     * fills it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanSecretResult {
        //Secret finding result from scanning image.

        @JsonProperty("Error")
        private ScanErrorCode error;

        @JsonProperty("Logs")
        private List<ScanSecretLog> logs;

        public ScanErrorCode getError() {
            return error;
        }

        public void setError(ScanErrorCode error) {
            this.error = error;
        }
    }

    /**
     * Every field of this class has a getter and a setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanSetIdPermLog {
        //SetID found by scanner

        @JsonProperty("Type")
        private String type;

        @JsonProperty("File")
        private String file;

        @JsonProperty("Evidence")
        private String evidence;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFile() {
            return file;
        }

        public String getEvidence() {
            return evidence;
        }

        public void setEvidence(String evidence) {
            this.evidence = evidence;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }

    /**
     * This holds the same two fields as RESTScanSignatureInfo under PascalCase keys, plus a
     * VerificationError code.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanSignatureInfo {
        @JsonProperty("Verifiers")
        private List<String> verifiers;

        @JsonProperty("VerificationTimestamp")
        private String verificationTimestamp;

        /**
         * This code is separate from the top-level Error, so a signature check can fail while the
         * scan itself reports success.
         */
        @JsonProperty("VerificationError")
        private ScanErrorCode verificationError;

        public List<String> getVerifiers() {
            return verifiers;
        }

        public void setVerifiers(List<String> verifiers) {
            this.verifiers = verifiers;
        }

        public String getVerificationTimestamp() {
            return verificationTimestamp;
        }

        public void setVerificationTimestamp(String verificationTimestamp) {
            this.verificationTimestamp = verificationTimestamp;
        }
    }

    /**
     * Both flags are primitives, so a missing key reads as false. Signature has no accessor and is
     * bound only through its field.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ScanTypeMap {
        @JsonProperty("Vulnerability")
        private boolean vulnerability;

        @JsonProperty("Signature")
        private boolean signature;

        /**
         * Jackson needs this empty constructor because the two-argument constructor below would
         * otherwise leave the class without one.
         */
        public ScanTypeMap() {
        }

        /**
         * The arguments go vulnerability first, then signature, and swapping two booleans still
         * compiles. For example, new ScanTypeMap(true, false) requests only the vulnerability
         * scan.
         */
        public ScanTypeMap(boolean vulnerability, boolean signature) {
            this.vulnerability = vulnerability;
            this.signature = signature;
        }

        public boolean isVulnerability() {
            return vulnerability;
        }

        public void setVulnerability(boolean vulnerability) {
            this.vulnerability = vulnerability;
        }
    }

    /**
     * Jackson writes each constant by its name. With default settings it also accepts a JSON
     * number as an ordinal, so 0 maps to SCAN_ERR_NONE and 2 to SCAN_ERR_NOT_SUPPORT, and
     * inserting or reordering constants would change what each number means.
     */
    public enum ScanErrorCode {
        /**
         * An Error field that is never set stays null rather than holding this constant, so null
         * and SCAN_ERR_NONE are different values.
         */
        SCAN_ERR_NONE,
        SCAN_ERR_NETWORK,
        SCAN_ERR_NOT_SUPPORT,
        SCAN_ERR_SIZE_OVER_LIMIT,
        SCAN_ERR_PACKAGE,
        SCAN_ERR_DATABASE,
        SCAN_ERR_TIMEOUT,
        SCAN_ERR_IN_PROGRESS,
        SCAN_ERR_REGISTRY_API,
        SCAN_ERR_FILE_SYSTEM,
        SCAN_ERR_CONTAINER_API,
        SCAN_ERR_XRAY_API,
        SCAN_ERR_CONTAINER_EXIT,
        SCAN_ERR_AUTHENTICATION,
        SCAN_ERR_CERTIFICATE,
        SCAN_ERR_CANCELED,
        SCAN_ERR_DRIVER_API_NOT_SUPPORT,
        SCAN_ERR_IMAGE_NOT_FOUND,
        SCAN_ERR_AWS_DOWNLOAD_ERR,
        SCAN_ERR_ARGUMENT,
    }

    /**
     * The constant names are written and matched exactly as spelled, with ordinals 0 and 1.
     */
    public enum ScanProvider {
        Neuvector,
        JFrogXray
    }

    /**
     * A JSON value outside these four names fails deserialization under default settings.
     */
    public enum ScanVulStatus { //Status of a module's vulnerability
        Unpatched,
        FixExists,
        WillNotFix,
        Unaffected,
    }

    /**
     * This builds a result holding only the error and the vulnerability list, stored without
     * copying. Every other reference field stays null and Size stays 0. For example, new
     * ScanResult(ScanErrorCode.SCAN_ERR_TIMEOUT, null) gives a result with that error and no Vuls
     * list.
     */
    public ScanResult(ScanErrorCode error, List<ScanVulnerability> vuls) {
        this.error = error;
        this.vuls = vuls;
    }

}
