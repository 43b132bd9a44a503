/*
 * Wraps names unchanged, so special names such as <init> and <clinit> pass through as they are.
 */
package com.telralix.cat.bomxray.asm.skeleton

import com.telralix.cat.bomxray.skeleton.FieldName
import com.telralix.cat.bomxray.skeleton.MethodName
import org.springframework.stereotype.Component

@Component
class FieldNameFactoryImpl : FieldNameFactory {
    override fun apply(name: String) = FieldName(name)
}

@Component
class MethodNameFactoryImpl : MethodNameFactory {
    override fun apply(name: String) = MethodName(name)
}
