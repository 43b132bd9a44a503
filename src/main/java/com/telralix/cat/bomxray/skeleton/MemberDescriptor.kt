/*
 * Marker interface for member descriptors, extending JacksonSerializable without adding members.
 */
package com.telralix.cat.bomxray.skeleton

import com.telralix.cat.bomxray.jackson.JacksonSerializable

interface MemberDescriptor : JacksonSerializable
