/*
 * A serializable end-of-life marker that declares no fields.
 */
package com.telralix.clm.dto.model;

import java.io.Serializable;

/**
 * The end-of-life status of a component.
 */
public class ComponentEndOfLifeStatus implements Serializable {
	private static final long serialVersionUID = 1L;
}
