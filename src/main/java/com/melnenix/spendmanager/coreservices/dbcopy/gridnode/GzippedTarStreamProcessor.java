package com.melnenix.spendmanager.coreservices.dbcopy.gridnode;

import com.melnenix.spendmanager.coreservices.dbcopy.compression.GZipUtils;

import java.io.InputStream;

/**
 * This class utilizes GZipUtils.unzip to inflate and process the tarball file
 * before writing out each file in the archive.
 */
class GzippedTarStreamProcessor implements StreamProcessor {
  /**
   * Unset until setDestinationDirectory is called; process needs it first.
   */
  private String destinationDirectory;
  
  public GzippedTarStreamProcessor() {
  }

  /**
   * The caller still owns the stream and closes it.
   */
  public void process(InputStream remoteInputStream) {
    GZipUtils.unzip(remoteInputStream, destinationDirectory);
  }

  public String getDestinationDirectory() {
    return destinationDirectory;
  }

  public void setDestinationDirectory(String destinationDirectory) {
    this.destinationDirectory = destinationDirectory;
  }
}
