/*
 * A serializable integrity marker with no fields.
 */
package com.telralix.clm.dto.model.component;

import java.io.Serializable;

/**
 * The integrity rating of a component.
 */
public class IntegrityRating implements Serializable {
	private static final long serialVersionUID = 1L;
}
