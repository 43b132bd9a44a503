/*
 * Builds an Ant project rooted at a given directory, with a console logger at info level, so Ant
 * tasks can run and report there.
 */
package com.telralix.cat.bomxray.javascript.npm

import mu.KotlinLogging
import org.apache.tools.ant.DefaultLogger
import org.apache.tools.ant.Project
import java.io.File

object AntHelper {
  fun createProject(basedir: File): Project = Project().apply {
    setBaseDir(basedir)

    val logger = DefaultLogger().apply {
      setEmacsMode(true)
      setOutputPrintStream(System.out)
      setErrorPrintStream(System.err)
      setMessageOutputLevel(Project.MSG_INFO)
    }
    addBuildListener(logger)

    // The logger is added before init(), so it already receives the messages that init itself
    // logs.
    init()
  }

  private val log = KotlinLogging.logger {}
}
