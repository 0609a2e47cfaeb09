/*
 * Carries the parameters of a published-cube import and converts them to and from a flat String
 * map. toMap and toVo are inverses for the four String fields only. The expiration and scheduled
 * start dates are neither written to nor read from the map, so they are null after a round trip.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ImportPublishedCubeRequest {

    private String sourceDbName;
    private String acobjId;
    private String userId;
    private String companyId;
    private Date expirationDate; 
    private Date scheduledStartDate;

    public String getSourceDbName() {
         return sourceDbName;
    }

    public void setSourceDbName(String sourceDbName) {
         this.sourceDbName = sourceDbName;
    }

    public String getUserId() {
         return userId;
    }

    public void setUserId(String userId) {
         this.userId = userId;
    }

    public String getAcobjId() {
         return acobjId;
    }

    public void setAcobjId(String acobjId) {
         this.acobjId = acobjId;
    }

    public String getCompanyId() {
         return companyId;
    }

    public void setCompanyId(String companyId) {
         this.companyId = companyId;
    }

    /** 
     * Implements a form of serialization for this object 
     */
    private static String uniquePrefix = ImportPublishedCubeRequest.class.getName();
    /**
     * Each key is the fully qualified class name plus a suffix, for example the class name
     * followed by ".USER_ID". The prefix keeps these entries apart from keys that other code puts
     * into the same map.
     */
    private static String SOURCE_CUBE_DB_NAME = uniquePrefix + ".SOURCE_CUBE_DB_NAME";
    private static String ACOBJ_ID = uniquePrefix + ".ACOBJ_ID";
    private static String USER_ID = uniquePrefix + ".USER_ID";
    private static String COMPANY_ID = uniquePrefix + ".COMPANY_ID";
    
    /**
     * A null request yields an empty map rather than null. Null field values are still put, since
     * HashMap accepts null values, so the map holds all four keys whenever vo is non-null.
     */
    public static Map<String,String> toMap (ImportPublishedCubeRequest vo) {
  	  Map<String,String> data = new HashMap<String,String>();
  	  if ( vo != null ) {
  		  data.put(SOURCE_CUBE_DB_NAME, vo.getSourceDbName());
  		  data.put(ACOBJ_ID, vo.getAcobjId());
  		  data.put(USER_ID, vo.getUserId());
  		  data.put(COMPANY_ID, vo.getCompanyId());
  	  }
  	  
  	  return data;
    }
    
    /**
     * Null input gives null. Any missing key leaves its field null, because Map.get returns null
     * for absent keys.
     */
    public static ImportPublishedCubeRequest toVo (Map<String,String> data) {

  	  if ( data == null ) {
  		  return null;
  	  }
  	  
  	  ImportPublishedCubeRequest vo = new ImportPublishedCubeRequest();
  	  vo.setSourceDbName(data.get(SOURCE_CUBE_DB_NAME));
  	  vo.setAcobjId(data.get(ACOBJ_ID));
  	  vo.setUserId(data.get(USER_ID));
  	  vo.setCompanyId(data.get(COMPANY_ID));
  	  
  	  return vo;
    }

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Date getScheduledStartDate() {
		return scheduledStartDate;
	}

	public void setScheduledStartDate(Date scheduledStartDate) {
		this.scheduledStartDate = scheduledStartDate;
	}

}
