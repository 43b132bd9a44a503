package com.telralix.insight.scan.file;

import com.google.gson.annotations.SerializedName;

/**
 * An image entry of the {@code manifest.json} that {@code docker save} writes.
 */
class DockerManifest
{
  /**
   * Layer paths, lowest layer first.
   */
  @SerializedName("Layers")
  String[] layers;
}
