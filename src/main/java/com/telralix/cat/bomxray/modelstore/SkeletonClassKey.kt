/*
 * Key for a skeleton class: SHA-1 hex of its descriptor.
 */
package com.telralix.cat.bomxray.modelstore

import com.telralix.cat.bomxray.skeleton.SkeletonClass

object SkeletonClassKey
{
  fun of(klass: SkeletonClass): String = sha1(klass.name.descriptor)
}
