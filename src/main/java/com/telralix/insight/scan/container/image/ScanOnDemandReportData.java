/*
 * JSON payload returned from an on-demand scan, holding error text under error_message and the
 * converted report under report; unknown incoming fields are ignored, and the no-argument
 * constructor with setters supports deserialization.
 */
package com.telralix.insight.scan.container.image;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.insight.scan.container.image.vendor.originator.controller.RESTScanRepoReport;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScanOnDemandReportData
{
  @JsonProperty("error_message")
  private String errMsg;

  @JsonProperty("report")
  private RESTScanRepoReport report;

  public ScanOnDemandReportData() {
  }

  public ScanOnDemandReportData(final String errMsg, final RESTScanRepoReport report) {
    this.errMsg = errMsg;
    this.report = report;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }

  public RESTScanRepoReport getReport() {
    return report;
  }

  public void setReport(RESTScanRepoReport report) {
    this.report = report;
  }
}
