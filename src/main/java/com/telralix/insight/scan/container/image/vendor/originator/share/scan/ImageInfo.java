/*
 * Collects an image's metadata in one mutable object. layers and sizes are final and filled in
 * place through their getters, while cmds, envs and labels can also be replaced with setters.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata of a registry image. Layers line up with cmds, newest first, with "" for a command that
 * made no layer; sizes maps a layer digest onto its blob size.
 */
public class ImageInfo {

    /**
     * Starts as "" rather than null, while digest, author and created stay null until set.
     */
    private String id = "";
    private String digest;
    private String author;
    /**
     * Index i here belongs to cmds index i, so adding to one list without the other breaks the
     * pairing.
     */
    private final List<String> layers = new ArrayList<>();
    /**
     * Keyed by layer digest, so a layer that appears twice in layers has only one size entry.
     */
    private final Map<String, Long> sizes = new HashMap<>();
    private List<String> cmds = new ArrayList<>();
    private List<String> envs = new ArrayList<>();
    private Map<String, String> labels = new HashMap<>();
    private Instant created;
    /**
     * Only a setter exists, and nothing in this class reads the flag back.
     */
    private boolean runAsRoot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<String> getLayers() {
        return layers;
    }

    public Map<String, Long> getSizes() {
        return sizes;
    }

    public List<String> getCmds() {
        return cmds;
    }

    public void setCmds(List<String> cmds) {
        this.cmds = cmds;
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

    public Instant getCreated() {
        return created;
    }

    public void setCreated(Instant created) {
        this.created = created;
    }

    public void setRunAsRoot(boolean runAsRoot) {
        this.runAsRoot = runAsRoot;
    }
}
