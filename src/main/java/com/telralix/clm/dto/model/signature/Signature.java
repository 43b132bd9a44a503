/*
 * Pairs the anchor string with its function signature; both are set only by JSON reading and
 * exposed through getters.
 */
package com.telralix.clm.dto.model.signature;

/**
 * A vulnerable method signature of a component; the anchor identifies it to the server.
 */
public class Signature {
	private String anchor;

	private FunctionSignature functionSignature;

	public String getAnchor() {
		return anchor;
	}

	public FunctionSignature getFunctionSignature() {
		return functionSignature;
	}
}
