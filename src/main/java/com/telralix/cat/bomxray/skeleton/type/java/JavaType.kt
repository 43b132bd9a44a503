/*
 * Empty marker interface that groups the Java-specific skeleton types.
 */
package com.telralix.cat.bomxray.skeleton.type.java

interface JavaType
