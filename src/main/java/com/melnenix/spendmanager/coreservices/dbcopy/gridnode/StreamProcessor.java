/*
 * Receives an open remote input stream; GzippedTarStreamProcessor unpacks it into a directory.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.gridnode;

import java.io.InputStream;

interface StreamProcessor {
  void process(InputStream remoteInputStream);
}
