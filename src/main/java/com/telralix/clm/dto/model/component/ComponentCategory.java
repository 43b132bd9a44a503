/*
 * A serializable category marker with no fields.
 */
package com.telralix.clm.dto.model.component;

import java.io.Serializable;

/**
 * A category of a component.
 */
public class ComponentCategory implements Serializable {
	private static final long serialVersionUID = 1L;
}
