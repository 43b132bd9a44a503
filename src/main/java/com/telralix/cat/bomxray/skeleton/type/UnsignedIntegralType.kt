package com.telralix.cat.bomxray.skeleton.type

/**
 * A marker interface for unsigned integral types.
 */
interface UnsignedIntegralType : IntegralType
