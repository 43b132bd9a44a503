/*
 * Plain enum of three component kinds, with no fields or methods.
 */
package com.telralix.cat.bomxray.maven

enum class ComponentType {
  PROJECT,
  DIRECT,
  TRANSITIVE
}
