package com.telralix.cat.bomxray.jackson

/**
 * Marker interface for Jackson mixin types.
 */
interface JacksonMixin
