/*
 * A serializable hygiene marker with no fields.
 */
package com.telralix.clm.dto.model.component;

import java.io.Serializable;

/**
 * The hygiene rating of a component.
 */
public class HygieneRating implements Serializable {
	private static final long serialVersionUID = 1L;
}
