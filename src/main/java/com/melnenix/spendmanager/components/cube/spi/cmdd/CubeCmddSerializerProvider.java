/*
 * Supplies a CubeCmddSerializer by loading a fixed implementation class by name through
 * reflection, in the same way as CubeCmddBuilderProvider.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd;

import org.apache.log4j.Logger;

public class CubeCmddSerializerProvider {

  private static final Logger log = Logger.getLogger(CubeCmddSerializerProvider.class);


  /**
   * Each call returns a fresh instance. Failures while loading or instantiating the class are
   * logged and rethrown unchecked, and a wrong type fails at the cast.
   */
  public static CubeCmddSerializer getCubeCmddSerializer() {
    String servicePath = "com.melnenix.spendmanager.components.cube.cmdd.CubeCmddSerializerImpl";
    Object service = null;
    try {
      service = Class.forName(servicePath).newInstance();
    } catch (Exception e) {
      String msg = "Cannot get a cube cmdd builder '" + servicePath + "': ";
      log.error(msg, e);
      throw new RuntimeException(msg, e);
    }
    return (CubeCmddSerializer) service;
  }

}
