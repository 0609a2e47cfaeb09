/*
 * Declares no members, and its private constructor prevents instantiation.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.gridnode;

public class FileDownloadTaskConstants {
  
  private FileDownloadTaskConstants() {
  }
}
