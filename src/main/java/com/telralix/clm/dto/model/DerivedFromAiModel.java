/*
 * A serializable AI-model marker with no fields.
 */
package com.telralix.clm.dto.model;

import java.io.Serializable;

/**
 * The AI model a component is derived from.
 */
public class DerivedFromAiModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
