/*
 * Reads module index files into Module objects, in list order, through a ModuleIoManager. A file
 * whose format version differs from that of a freshly created Module only triggers a warning, and
 * is still returned. The nested Factory builds the reader, passing the logger to the manager when
 * one is present.
 */
package com.telralix.nexus.api.iq.impl;

import com.telralix.insight.scan.module.model.Module;
import com.telralix.insight.scan.module.model.io.ModuleIoManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;

public class ModuleReader {

  /**
   * The expected format version is whatever a default Module reports, fixed once at class load.
   */
  private static final String MODULE_XML_FORMAT = new Module().getFormatVersion();

  private final Optional<Logger> log;

  private final ModuleIoManager moduleIoManager;

  public ModuleReader(Optional<Logger> log, ModuleIoManager moduleIoManager) {
    this.log = log;
    this.moduleIoManager = moduleIoManager;
  }

  public List<Module> getModules(List<File> moduleIndexes) throws IOException {
    List<Module> modules = new ArrayList<>();

    for (File moduleIndex : moduleIndexes) {
      // An IOException on any file aborts the whole read, and the modules read so far are
      // discarded.
      Module module = moduleIoManager.readModule(moduleIndex);
      // The version check runs only when a logger is present, and a mismatch never excludes the
      // module.
      if (log.isPresent() && !MODULE_XML_FORMAT.equals(module.getFormatVersion())) {
        log.get().warn("Unexpected file format in " + moduleIndex
            + ", scan might be inaccurate, please ensure the employed IQ client tools are compatible");
      }
      modules.add(module);
    }

    return modules;
  }

  public static class Factory {

    private Factory() {
    }

    /**
     * Chooses the manager constructor by logger presence, then shares the same optional logger
     * with the reader.
     */
    public static ModuleReader getModuleReader(Optional<Logger> log) {
      ModuleIoManager moduleIoManager;

      if (log.isPresent()) {
        moduleIoManager = new ModuleIoManager(log.get());
      }
      else {
        moduleIoManager = new ModuleIoManager();
      }

      return new ModuleReader(log, moduleIoManager);
    }
  }
}
