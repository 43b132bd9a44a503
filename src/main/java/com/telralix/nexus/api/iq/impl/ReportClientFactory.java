/*
 * Creates a new ReportClient on each call. All of them share one static ObjectMapper that is never
 * reconfigured after creation.
 */
package com.telralix.nexus.api.iq.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.api.iq.ApplicationPolicyEvaluation;

import java.io.File;
import java.io.IOException;

/**
 * Makes the report clients that write an application's policy evaluation to the result file a
 * caller asks for.
 */
public class ReportClientFactory
{
  public ReportClient create() {
    return new ReportClient();
  }

  /**
   * Writes a policy evaluation as JSON: its counts, alerts and report URL.
   */
  public static class ReportClient
  {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public void writeResultFile(final File resultFile, final ApplicationPolicyEvaluation evaluation)
        throws IOException
    {
      // Jackson serializes the evaluation through its getters and overwrites any existing file.
      MAPPER.writerWithDefaultPrettyPrinter().writeValue(resultFile, evaluation);
    }
  }
}
