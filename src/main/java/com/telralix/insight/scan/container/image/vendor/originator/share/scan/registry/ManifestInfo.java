/*
 * Holds what is kept from an image config blob, while the nested ImageConfigSpec is the blob as
 * Jackson reads it, through annotated private fields with getters only. The lists and the labels
 * map are final and filled in place. Nothing here copies history into cmds or emptyLayers or sets
 * their order, so the code that fills them must keep both lists the same length and newest first.
 */
package com.telralix.insight.scan.container.image.vendor.originator.share.scan.registry;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Metadata read from an image config blob. cmds and emptyLayers hold one entry per history entry,
 * newest first.
 */
public class ManifestInfo
{
    private String author;
    private Instant created;
    private final List<String> cmds = new ArrayList<>();
    private final List<String> envs = new ArrayList<>();
    /**
     * Index i flags whether cmds index i made a layer.
     */
    private final List<Boolean> emptyLayers = new ArrayList<>();
    private final Map<String, String> labels = new HashMap<>();

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public Instant getCreated()
    {
        return created;
    }

    public void setCreated(Instant created)
    {
        this.created = created;
    }

    public List<String> getCmds()
    {
        return cmds;
    }

    public List<String> getEnvs()
    {
        return envs;
    }

    public List<Boolean> getEmptyLayers()
    {
        return emptyLayers;
    }

    public Map<String, String> getLabels()
    {
        return labels;
    }

    /**
     * The image config blob (Docker image config / OCI image configuration), as far as it is read.
     */
    public static class ImageConfigSpec
    {
        @JsonProperty("created")
        private Instant created;

        /**
         * config and container_config have the same shape, so either can supply Env and Labels;
         * each is null when its key is absent.
         */
        @JsonProperty("config")
        private ContainerConfig config;

        @JsonProperty("container_config")
        private ContainerConfig containerConfig;

        /**
         * Null, not empty, when the blob has no history.
         */
        @JsonProperty("history")
        private List<ImageHistory> history;

        public Instant getCreated()
        {
            return created;
        }

        public ContainerConfig getConfig()
        {
            return config;
        }

        public ContainerConfig getContainerConfig()
        {
            return containerConfig;
        }

        public List<ImageHistory> getHistory()
        {
            return history;
        }

        public static class ContainerConfig
        {
            /**
             * These keys are capitalized, matching the blob format, unlike the lower-case keys
             * elsewhere.
             */
            @JsonProperty("Env")
            private List<String> env;

            @JsonProperty("Labels")
            private Map<String, String> labels;

            public List<String> getEnv()
            {
                return env;
            }

            public Map<String, String> getLabels()
            {
                return labels;
            }
        }

        public static class ImageHistory
        {
            @JsonProperty("author")
            private String author;

            @JsonProperty("created_by")
            private String createdBy;

            /**
             * A primitive, so an entry without empty_layer reads as false, that is, as a command
             * that made a layer.
             */
            @JsonProperty("empty_layer")
            private boolean emptyLayer;

            public String getAuthor()
            {
                return author;
            }

            public String getCreatedBy()
            {
                return createdBy;
            }

            public boolean isEmptyLayer()
            {
                return emptyLayer;
            }
        }
    }
}
