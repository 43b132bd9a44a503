/*
 * Key for a skeleton method: SHA-1 over its name, then its descriptor text.
 */
package com.telralix.cat.bomxray.modelstore

import com.telralix.cat.bomxray.java.type.getDescriptor
import com.telralix.cat.bomxray.skeleton.SkeletonMethod

object SkeletonMethodKey
{
  fun of(method: SkeletonMethod): String = sha1(method.name.name, getDescriptor(method.descriptor))
}
