/*
 * Marker interface that makes implementers Java-serializable and sets how Jackson writes them.
 */
package com.telralix.cat.bomxray.jackson;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

/**
 * Each instance is written with its class name, and repeated references to one object become
 * integer ids.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class)
public interface JacksonSerializable extends Serializable
{}
