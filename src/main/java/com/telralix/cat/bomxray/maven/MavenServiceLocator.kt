/*
 * Builds one service locator for the Maven resolver. It holds the Maven defaults from
 * MavenRepositorySystemUtils, a basic connector with file and HTTP transporters, and a
 * LocalPathComposer2 wrapping the default composer.
 */
package com.telralix.cat.bomxray.maven

import org.apache.maven.repository.internal.MavenRepositorySystemUtils
import org.eclipse.aether.connector.basic.BasicRepositoryConnectorFactory
import org.eclipse.aether.internal.impl.DefaultLocalPathComposer
import org.eclipse.aether.internal.impl.LocalPathComposer
import org.eclipse.aether.spi.connector.RepositoryConnectorFactory
import org.eclipse.aether.spi.connector.transport.TransporterFactory
import org.eclipse.aether.transport.file.FileTransporterFactory
import org.eclipse.aether.transport.http.HttpTransporterFactory

/**
 * Services of the Maven repository system: the Maven defaults, the basic connector over file and HTTP transports,
 * and local repository paths checked by [LocalPathComposer2].
 */
class MavenServiceLocator {
    /**
     * addService registers classes for the locator to instantiate. setServices installs ready
     * instances and replaces any default for that type, which is how the path composer is swapped.
     */
    private val locator = MavenRepositorySystemUtils.newServiceLocator()
        .addService(RepositoryConnectorFactory::class.java, BasicRepositoryConnectorFactory::class.java)
        .addService(TransporterFactory::class.java, FileTransporterFactory::class.java)
        .addService(TransporterFactory::class.java, HttpTransporterFactory::class.java)
        .setServices(LocalPathComposer::class.java, LocalPathComposer2(DefaultLocalPathComposer()))

    /**
     * Returns null when the locator has no service of that type.
     */
    fun <T> getService(type: Class<T>): T? = locator.getService(type)
}
