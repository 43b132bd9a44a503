package com.telralix.insight.scan.container.image.vendor.originator.controller;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A compliance check of a scan report. The image scan fills none, so no field is read or written yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RESTBenchItem {
}
