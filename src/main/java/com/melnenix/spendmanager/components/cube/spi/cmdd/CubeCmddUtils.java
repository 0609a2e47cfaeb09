/*
 * Static shortcuts for converting a CmddModel to and from XML, delegating to one serializer shared
 * by all callers.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;

public class CubeCmddUtils {

  /**
   * Resolved once when the class initializes. If the provider throws, the first use of this class
   * raises ExceptionInInitializerError.
   */
  private static CubeCmddSerializer cmddSerializer = CubeCmddSerializerProvider.getCubeCmddSerializer();


  public static CmddModel toModel(String cmddXml) {
    return cmddSerializer.fromXML(cmddXml);
  }

  public static String toXml(CmddModel cmddModel) {
    return cmddSerializer.toXML(cmddModel);
  }

}
