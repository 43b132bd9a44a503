/*
 * Skeleton class node stored under both the Java and Class labels.
 */
package com.telralix.cat.bomxray.java.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.SkeletonClass

@Node(labels = [Java.LABEL, "Class"])
class JavaClass : SkeletonClass(), Java
