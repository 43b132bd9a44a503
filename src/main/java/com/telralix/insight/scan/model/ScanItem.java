/*
 * Data holder for one node of the scan file, extended by DirectoryScanItem with children. Besides
 * path, only size, content, the hash fields, hasError and aiModel can be set here. Because null
 * fields are left out, a field stays out of the file until its setter runs.
 */
package com.telralix.insight.scan.model;

/**
 * A scanned file, or a target handled by another scanner. Null fields are left out of the scan
 * file; every field named {@code sha1*} is written as an attribute. The fields without accessors
 * are those the scan file format names and this scan does not fill.
 */
public class ScanItem
{
  private String path;

  private String noPathReason;

  private Boolean proprietary;

  /**
   * Boxed, so an unset size stays null and is left out.
   */
  private Long size;

  private Long lastModified;

  /**
   * Always set together with content through setContent.
   */
  private ItemContentType contentType;

  /**
   * What another scanner made of the item (an SBOM or a container report), of {@link #contentType}.
   */
  private String content;

  private String sha1;

  private String sha1JA001;

  private String sha1JB001;

  private String sha1JC001;

  private String sha1JD001;

  private String sha1KA001;

  private String[] sha1KB001;

  private String[] sha1KC001;

  private String[] sha1KD001;

  private String sha1LA001;

  private String[] sha1LB001;

  private String[] sha1LC001;

  private String[] sha1LD001;

  private String sha512;

  private String sha256;

  private String nameSha1;

  private Long lastAccess;

  private String kind;

  private String id;

  /**
   * Either null or TRUE: setHasError offers no way to clear it, so an item that failed once stays
   * marked.
   */
  private Boolean hasError;

  private Boolean dependency;

  /**
   * setAIModel boxes its boolean, so once it is called even false is written.
   */
  private Boolean aiModel;

  private Long dailyDownloadCounts;

  private Long monthlyDownloadCounts;

  public ScanItem() {
  }

  /**
   * The path may be null, as FileVisitor passes for a hidden archive, and is then left out of the
   * file.
   */
  public ScanItem(final String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public void setSize(final Long size) {
    this.size = size;
  }

  public String getContent() {
    return content;
  }

  /**
   * A null content still sets the type, but Scan.hasThirdPartyScanContent checks only the content,
   * so such an item does not count.
   */
  public void setContent(final ItemContentType contentType, final String content) {
    this.contentType = contentType;
    this.content = content;
  }

  public String getSha1() {
    return sha1;
  }

  public void setSha1(final String sha1) {
    this.sha1 = sha1;
  }

  public void setSha1JA001(final String sha1JA001) {
    this.sha1JA001 = sha1JA001;
  }

  public void setSha1JB001(final String sha1JB001) {
    this.sha1JB001 = sha1JB001;
  }

  public void setSha1JC001(final String sha1JC001) {
    this.sha1JC001 = sha1JC001;
  }

  public void setSha1JD001(final String sha1JD001) {
    this.sha1JD001 = sha1JD001;
  }

  public void setSha1KA001(final String sha1KA001) {
    this.sha1KA001 = sha1KA001;
  }

  public void setSha1KB001(final String[] sha1KB001) {
    this.sha1KB001 = sha1KB001;
  }

  public void setSha1KC001(final String[] sha1KC001) {
    this.sha1KC001 = sha1KC001;
  }

  public void setSha1KD001(final String[] sha1KD001) {
    this.sha1KD001 = sha1KD001;
  }

  public void setSha1LA001(final String sha1LA001) {
    this.sha1LA001 = sha1LA001;
  }

  public void setSha1LB001(final String[] sha1LB001) {
    this.sha1LB001 = sha1LB001;
  }

  public void setSha1LC001(final String[] sha1LC001) {
    this.sha1LC001 = sha1LC001;
  }

  public void setSha1LD001(final String[] sha1LD001) {
    this.sha1LD001 = sha1LD001;
  }

  public void setSha512(final String sha512) {
    this.sha512 = sha512;
  }

  public void setSha256(final String sha256) {
    this.sha256 = sha256;
  }

  public void setHasError() {
    this.hasError = Boolean.TRUE;
  }

  public void setAIModel(final boolean aiModel) {
    this.aiModel = aiModel;
  }
}
