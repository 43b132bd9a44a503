/*
 * Key for a skeleton field: SHA-1 hex of its name.
 */
package com.telralix.cat.bomxray.modelstore

import com.telralix.cat.bomxray.skeleton.SkeletonField

object SkeletonFieldKey
{
  fun of(field: SkeletonField): String = sha1(field.name.name)
}
