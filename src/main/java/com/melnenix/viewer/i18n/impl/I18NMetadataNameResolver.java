/*
 * Resolves display names from a resource bundle keyed by the cube's dataset name and the element's
 * names, and falls back to the object's own display name when the key is absent. Each method
 * builds a dot-joined key, looks it up through getValue, and returns the stored name if that
 * yields null. The cube name comes from a dataset lookup by cube ID on every call. Keys follow the
 * patterns cube.dimension, cube.dimension.attribute, cube.FACT.column and cube.measure.
 */
package com.melnenix.viewer.i18n.impl;

import com.melnenix.analytics.common.valueobjects.AttributeVO;
import com.melnenix.analytics.common.valueobjects.ColumnVO;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.common.valueobjects.MeasureVO;
import com.melnenix.viewer.i18n.intf.MetadataNameResolver;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.Model3Util;

import java.util.ResourceBundle;

public class I18NMetadataNameResolver implements MetadataNameResolver {

    /**
     * Set once by the constructor and read by every lookup.
     */
    private ResourceBundle rbundle = null ;
    private static final ClassLogger logger = ClassLogger.getInstance(I18NMetadataNameResolver.class);

    public I18NMetadataNameResolver(ResourceBundle bundle ){
        this.rbundle = bundle ;
    }

    public String getValue(String key){
        try {
        	// Any failure, such as a missing key, is logged at debug level and turned into null,
        	// which each caller treats as "use the stored display name".
        	return rbundle.getString(key);
        } catch ( Exception e){
        	logger.debug("getValue", "key not found:"+key);
            return null;
        }
    }
    
    private static String getCubeName(String cubeID) {
    	try {
    		// Finds the dataset whose cube meta has this ID and uses its name as the first key
    		// segment.
    		return Model3Util.getDataSetHome().findByCubeMetaID(cubeID).getName();
		} catch (ObjectNotFoundException e) {
			logger.debug("getValue", "Cube not found.");
			// A null name is appended as the text "null", so the key becomes, for example,
			// "null.Region" and matches only a bundle entry with that literal prefix.
			return null;
		}
    }

    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getAttributeDisplayName(com.dorsavik.cubem.model.ColumnMeta)
	 */
	public String getAttributeDisplayName(ColumnMeta colMeta) {
		String val = null;
    	DimensionMeta dimMeta = colMeta.getDimensionMeta();
		// For cube dataset "Spend", dimension "Supplier" and column "Name", the key is
		// "Spend.Supplier.Name". The cube is reached through the column's dimension.
		StringBuilder key = new StringBuilder().append(getCubeName(dimMeta.getCubeMeta().getId())).append(".").append(dimMeta.getName()).append(".").append(colMeta.getName());
    	val = getValue(key.toString());
    	if (val == null) {
    		val = colMeta.getDisplayName();
    	} 
		return val;

	}
	

    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getAttributeDisplayName(com.melnenix.analytics.common.valueobjects.AttributeVO, java.lang.String, java.lang.String)
	 */
	public String getAttributeDisplayName(AttributeVO attrVo, String dimName ,String cubeID) {
		String val = null;
		// The dimension name is supplied by the caller. The key has the same shape as in the
		// ColumnMeta form, so both forms find the same bundle entry.
		StringBuilder key = new StringBuilder().append(getCubeName(cubeID)).append(".").append(dimName).append(".").append(attrVo.getName());
    	val = getValue(key.toString());
    	if (val == null) {
    		val = attrVo.getDisplayName();
    	} 
		return val;
	}
	
	/* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getDimensionDisplayName(com.dorsavik.cubem.model.DimensionMeta)
	 */
	public String getDimensionDisplayName(DimensionMeta dimMeta) {
		String val = null;
		StringBuilder key = new StringBuilder().append(getCubeName(dimMeta.getCubeMeta().getId())).append(".").append(dimMeta.getName());
		val = getValue(key.toString());
    	if (val == null) {
    		val = dimMeta.getDisplayName();
    	}
		return val;
	}

    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getDimensionDisplayName(java.lang.String, com.melnenix.analytics.common.valueobjects.DimensionVO)
	 */
	public String getDimensionDisplayName(String cubeId, DimensionVO dimVo) {
		String val = null;
		StringBuilder key = new StringBuilder().append(getCubeName(cubeId)).append(".").append(dimVo.getName());
		val = getValue(key.toString());
    	if (val == null) {
    		val = dimVo.getDisplayName();
    	}
		return val;
	}
	
	/* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getFactAttributeDisplayName(com.dorsavik.cubem.model.ColumnMeta)
	 */
	public String getFactAttributeDisplayName(ColumnMeta colMeta) {
		String val = null;
		// The literal segment FACT keeps fact columns apart from dimension attributes: column
		// "Amount" in cube "Spend" gives "Spend.FACT.Amount".
		StringBuilder key = new StringBuilder().append(getCubeName(colMeta.getFactMeta().getCubeMeta().getId())).append(".").append("FACT").append(".").append(colMeta.getName());
    	val = getValue(key.toString());
    	if (val == null) {
    		val = colMeta.getDisplayName();
    	}
		return val;
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getFactAttributeDisplayName(com.melnenix.analytics.common.valueobjects.ColumnVO, java.lang.String)
	 */
	public String getFactAttributeDisplayName(ColumnVO col, String cubeID) {
		String val = null;
		StringBuilder key = new StringBuilder().append(getCubeName(cubeID)).append(".").append("FACT").append(".").append(col.getName());
    	val = getValue(key.toString());
    	if (val == null) {
    		val = col.getDisplayName();
    	}
		return val;
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getFactAttributeDisplayName(com.melnenix.analytics.common.valueobjects.AttributeVO, java.lang.String)
	 */
	public String getFactAttributeDisplayName(AttributeVO attrVo, String cubeID) {
		String val = null;
		// Uses the same cube.FACT.name key as the two other fact-attribute methods, so one bundle
		// entry serves all three.
		StringBuilder key = new StringBuilder().append(getCubeName(cubeID)).append(".").append("FACT").append(".").append(attrVo.getName());
    	val = getValue(key.toString());
    	if (val == null) {
    		val = attrVo.getDisplayName();
    	}
		return val;
	}
	
	/* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getMeasureDisplayName(com.dorsavik.cubem.model.MeasureMeta)
	 */
	public String getMeasureDisplayName(MeasureMeta measureMeta){
		String val = null;
		// Measure keys have no FACT segment, only cube and measure name, for example
		// "Spend.TotalSpend". This is the same two-part shape as dimension keys.
		StringBuilder key = new StringBuilder().append(getCubeName(measureMeta.getFactMeta().getCubeMeta().getId())).append(".").append(measureMeta.getName());
    	val = getValue(key.toString());
    	if (val == null) {
    		val = measureMeta.getDisplayName();
    	}
		return val;
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getMeasureDisplayName(com.melnenix.analytics.common.valueobjects.MeasureVO, java.lang.String)
	 */
	public String getMeasureDisplayName(MeasureVO measure, String cubeID){
		String val = null;
		StringBuilder key = new StringBuilder().append(getCubeName(cubeID)).append(".").append(measure.getName());
    	val = getValue(key.toString());
    	if (val == null) {
    		val = measure.getDisplayName();
    	}
		return val;
	}
}
