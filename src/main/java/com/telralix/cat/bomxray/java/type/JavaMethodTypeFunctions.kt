package com.telralix.cat.bomxray.java.type

import com.telralix.cat.bomxray.skeleton.MethodDescriptor

/**
 * Function form of the [MethodDescriptor.descriptor] extension, e.g. "(ILjava/lang/String;)V". It is in its own
 * file because it has the JVM signature of the extension's getter.
 */
fun getDescriptor(descriptor: MethodDescriptor): String = descriptor.descriptor
