/*
 * Gathers the library's Spring components by scanning its analysis packages and binds the Maven
 * and component resolver settings from the environment. Importing this one configuration class is
 * enough to get all of them.
 */
package com.telralix.cat.bomxray

import com.telralix.cat.bomxray.maven.ComponentResolverConfiguration
import com.telralix.cat.bomxray.maven.MavenResolverConfiguration
import org.springframework.boot.context.properties.EnableConfigurationProperties
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration

/**
 * Start of the analysis library: its components, with their configuration bound from the environment.
 */
@Configuration(proxyBeanMethods = false)
@ComponentScan(basePackages = [
  "com.telralix.cat.bomxray.asm",
  "com.telralix.cat.bomxray.bone",
  "com.telralix.cat.bomxray.iqclient",
  "com.telralix.cat.bomxray.java",
  "com.telralix.cat.bomxray.javascript",
  "com.telralix.cat.bomxray.maven",
  "com.telralix.cat.bomxray.modelstore",
  "com.telralix.cat.bomxray.skeleton",
])
/**
 * Registers both property classes as beans bound from the environment, so they can be injected
 * without a component annotation of their own.
 */
@EnableConfigurationProperties(MavenResolverConfiguration::class, ComponentResolverConfiguration::class)
class BomXrayLibraryConfiguration
