/*
 * Runs npm in a fixed base directory through Ant ExecTask, and every task shares one project made
 * by AntHelper. go() lets the output flow to that project's console logger. capture() redirects
 * the output to a temporary file and returns its lines. install() calls go() with a set of fixed
 * flags placed first. Because failonerror is set, a non-zero exit from npm raises Ant's
 * BuildException.
 */
package com.telralix.cat.bomxray.javascript.npm

import com.telralix.cat.bomxray.common.file.FileHelper
import mu.KotlinLogging
import org.apache.tools.ant.Project
import org.apache.tools.ant.taskdefs.ExecTask
import java.io.File
import java.nio.file.Path
import java.nio.file.Paths

class NpmCommand(private val basedir: File, private val npm_exe: Path = Companion.npm_exe) {
  private val project: Project = AntHelper.createProject(basedir)

  fun go(vararg args: Any) {
    log.debug { "GO $npm_exe ${args.joinToString(" ")}" }

    val task = ExecTask()
    task.project = project
    task.setExecutable(npm_exe.toString())
    task.setDir(basedir)
    task.setFailonerror(true)
    // File arguments go through setFile, which passes their absolute path, and every other
    // argument is passed as its toString() value.
    args.forEach {
      if (it is File) {
        task.createArg().setFile(it)
      } else {
        task.createArg().setValue(it.toString())
      }
    }
    task.execute()
  }

  fun install(vararg args: Any) {
    // For example, install("lodash") runs "npm install --ignore-scripts --no-fund --no-audit
    // lodash".
    val params = mutableListOf<Any>("install", "--ignore-scripts", "--no-fund", "--no-audit")
    params.addAll(args)
    go(*params.toTypedArray())
  }

  fun capture(vararg args: Any): List<String> {
    log.debug { "CAPTURE $npm_exe ${args.joinToString(" ")}" }

    val outputFile = File.createTempFile("npm-capture-", ".txt")
    try {
      val task = ExecTask()
      task.project = project
      task.setExecutable(npm_exe.toString())
      task.setDir(basedir)
      task.setFailonerror(true)
      task.setOutput(outputFile)
      args.forEach {
        if (it is File) {
          task.createArg().setFile(it)
        } else {
          task.createArg().setValue(it.toString())
        }
      }
      task.execute()

      return outputFile.readLines()
    } finally {
      // The temporary file is deleted even when npm fails and no lines are returned.
      FileHelper.delete(outputFile)
    }
  }

  companion object {
    val npm_exe: Path = Paths.get("npm")

    private val log = KotlinLogging.logger {}
  }
}
