/*
 * Hands out a new Scanner on each call and keeps no state of its own.
 */
package com.telralix.nexus.api.iq.impl;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

/**
 * Makes the scanners behind the client's local scans.
 */
public class ScannerFactory
{
  /**
   * Without a logger the scanner logs nothing.
   */
  public Scanner getScanner(final Optional<Logger> log) {
    return new Scanner(log.orElse(NOPLogger.NOP_LOGGER));
  }
}
