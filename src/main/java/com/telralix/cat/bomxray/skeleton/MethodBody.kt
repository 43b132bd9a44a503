/*
 * Empty marker interface for method bodies; it declares no members.
 */
package com.telralix.cat.bomxray.skeleton

interface MethodBody
