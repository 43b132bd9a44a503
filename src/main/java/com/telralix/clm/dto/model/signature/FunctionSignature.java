/*
 * Holds a function descriptor and its parameter strings in the order the JSON lists them; neither
 * changes once read.
 */
package com.telralix.clm.dto.model.signature;

import java.util.List;

/**
 * A vulnerable function: its descriptor and parameters.
 */
public class FunctionSignature {
	private String functionDescriptor;

	private List<String> functionParameters;

	public String getFunctionDescriptor() {
		return functionDescriptor;
	}

	public List<String> getFunctionParameters() {
		return functionParameters;
	}
}
