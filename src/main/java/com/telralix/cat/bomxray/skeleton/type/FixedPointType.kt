package com.telralix.cat.bomxray.skeleton.type

/**
 * Marks a [Type] as representing a fixed-point value.
 *
 * A fixed-point value is typically specified by a precision and a scale.
 */
interface FixedPointType : DecimalType
