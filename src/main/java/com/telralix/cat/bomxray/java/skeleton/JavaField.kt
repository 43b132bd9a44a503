/*
 * Skeleton field node stored under both the Java and Field labels.
 */
package com.telralix.cat.bomxray.java.skeleton

import com.telralix.cat.bomxray.graph.schema.Node
import com.telralix.cat.bomxray.skeleton.SkeletonField

@Node(labels = [Java.LABEL, "Field"])
class JavaField : SkeletonField(), Java
