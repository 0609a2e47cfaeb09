package com.melnenix.spendmanager.components.publishing.dao;

import org.apache.log4j.Logger;

/**
 * Dao provider to get a Dao.
 *
 */
public class CubePublishingDaoProvider {
  
  private static final Logger log = Logger.getLogger(CubePublishingDaoProvider.class);
  
  /**
   * This method returns the <code>TargetPublishedCubeDaoImpl</code> object. 
   * 
   * @return TargetPublishedCubeDao
   */
  public static TargetPublishedCubeDao getTargetPublishedCubeDaoImpl() {
    
    // The implementation is chosen by class name and loaded reflectively, so renaming or moving
    // the class needs this string changed too.
    String providerPath = "com.melnenix.spendmanager.components.publishing.dao.TargetPublishedCubeDaoImpl";
    return (TargetPublishedCubeDao)getProvider(providerPath);
  }

  /**
   * This method returns the <code>CubePublishingDaoImpl</code> object. 
   * 
   * @return CubePublishingDao
   */
  public static CubePublishingDao getCubePublishingDaoImpl() {
    String providerPath = "com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoImpl";
    return (CubePublishingDao)getProvider(providerPath);
  }
  
  /**
   * This method returns the <code>Object</code> object. Caller should cast this to
   * required object.
   * 
   * @return Object
   */
  private static Object getProvider( String providerPath ) {
    // On a missing class, or a class that cannot be instantiated or accessed, the error is logged
    // and null is returned. Callers must check for null before casting or using the result.
    Object provider = null;
    try {
      // Requires a public no-argument constructor. The new instance still has to be initialised
      // through init before use.
      provider =  Class.forName(providerPath).newInstance();
    } catch (ClassNotFoundException e) {
      log.error("Dao Provider can not instantiate the implementation Object.", e);
    } catch (InstantiationException e) {
      log.error("Dao Provider can not instantiate the implementation Object.", e);
    } catch (IllegalAccessException e) {
      log.error("Dao Provider can not instantiate the implementation Object.", e);
    }
    return provider;
  }
  
}
