/*
 * Sends requests to paths resolved against one base URL, adds basic-auth and Accept headers,
 * writes bodies as JSON and reads answers into the caller's type. get, post and put all end in
 * execute, the one place where status codes are judged.
 */
package com.telralix.insight.brain.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * JSON over HTTP to the policy server, with basic authentication and paths relative to the server
 * URL. An error status raises an {@link HttpResponseException} carrying the status and the server's
 * message; 202 (not ready yet) and 204 answer {@code null}.
 */
class JsonHttpClient
{
  /**
   * Unknown JSON keys are ignored, so a server that adds fields does not break reading the model
   * types.
   */
  static final ObjectMapper MAPPER = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private final CloseableHttpClient httpClient = HttpClients.createDefault();

  private final URI serverUrl;

  private final String authorization;

  JsonHttpClient(final URI serverUrl, final String user, final String token) {
    String url = serverUrl.toString();
    // The trailing slash keeps the last path segment of the base URL when resolve is called:
    // without it, a base ending in /iq would lose iq, and "rest/x" would land at the server root.
    this.serverUrl = URI.create(url.endsWith("/") ? url : url + "/");
    // Built once, so every request carries the same credentials; user and token are joined by a
    // colon and Base64-encoded from their UTF-8 bytes.
    this.authorization = "Basic " + Base64.getEncoder()
        .encodeToString((user + ":" + token).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Encodes a path segment or query value.
   */
  static String encode(final String value) {
    // URLEncoder form-encodes, turning a space into "+"; replacing that with %20 makes the value
    // valid in a path too, and a literal "+" is already %2B, so it is untouched. For example, "my
    // app" becomes "my%20app".
    return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
  }

  <T> T get(final String path, final Class<T> type) throws IOException {
    return execute(new HttpGet(serverUrl.resolve(path)), type);
  }

  <T> T post(final String path, final Object body, final Class<T> type) throws IOException {
    return send(new HttpPost(serverUrl.resolve(path)), body, type);
  }

  <T> T put(final String path, final Object body, final Class<T> type) throws IOException {
    return send(new HttpPut(serverUrl.resolve(path)), body, type);
  }

  /**
   * Sends an entity as it is, and any other body as JSON.
   */
  private <T> T send(final HttpEntityEnclosingRequestBase request, final Object body, final Class<T> type)
      throws IOException
  {
    // An HttpEntity such as a file goes out unchanged with its own content type, and anything else
    // is serialized to JSON.
    request.setEntity(body instanceof HttpEntity ? (HttpEntity) body
        : new StringEntity(MAPPER.writeValueAsString(body), ContentType.APPLICATION_JSON));
    return execute(request, type);
  }

  private <T> T execute(final HttpRequestBase request, final Class<T> type) throws IOException {
    request.setHeader(HttpHeaders.AUTHORIZATION, authorization);
    request.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
    return httpClient.execute(request, response -> {
      int status = response.getStatusLine().getStatusCode();
      HttpEntity entity = response.getEntity();
      // Any status of 300 or more is an error; the body text, or the reason phrase when the body
      // is empty, becomes the exception's message.
      if (status >= 300) {
        String message = entity == null ? "" : EntityUtils.toString(entity);
        throw new HttpResponseException(status, message.isEmpty() ? response.getStatusLine().getReasonPhrase() : message);
      }
      // Returning null for 202 lets polling callers tell "not ready" apart from a result.
      if (status == 202 || status == 204 || entity == null) {
        return null;
      }
      return MAPPER.readValue(entity.getContent(), type);
    });
  }
}
