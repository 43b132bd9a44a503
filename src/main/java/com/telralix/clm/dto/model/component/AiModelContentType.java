/*
 * A serializable content-type marker that declares no fields.
 */
package com.telralix.clm.dto.model.component;

import java.io.Serializable;

/**
 * A content type of an AI model component.
 */
public class AiModelContentType implements Serializable {
	private static final long serialVersionUID = 1L;
}
