/*
 * Supplies a CubeCmddBuilder by loading a fixed implementation class by name through reflection,
 * so this package holds no compile-time reference to that class.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd;

import org.apache.log4j.Logger;

public class CubeCmddBuilderProvider {

  private static final Logger log = Logger.getLogger(CubeCmddBuilderProvider.class);


  /**
   * Each call creates a new instance, and any failure to load or instantiate the class is logged
   * and rethrown as RuntimeException. The cast comes after the try, so a class of the wrong type
   * fails with ClassCastException instead.
   */
  public static CubeCmddBuilder getCubeCmddBuilder() {
    String servicePath = "com.melnenix.spendmanager.components.cube.cmdd.CubeCmddBuilderImpl";
    Object service = null;
    try {
      service = Class.forName(servicePath).newInstance();
    } catch (Exception e) {
      String msg = "Cannot get a cube cmdd builder '" + servicePath + "': ";
      log.error(msg, e);
      throw new RuntimeException(msg, e);
    }
    return (CubeCmddBuilder) service;
  }

}
