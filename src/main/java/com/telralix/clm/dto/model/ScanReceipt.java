/*
 * Holds a scan id, which is null unless filled.
 */
package com.telralix.clm.dto.model;

/**
 * The server's receipt of an uploaded scan.
 */
public class ScanReceipt {
	private String scanId;

	public String getScanId() {
		return scanId;
	}
}
