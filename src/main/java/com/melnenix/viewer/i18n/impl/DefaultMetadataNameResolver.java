/*
 * Returns the display name already stored on each metadata or value object, with no bundle or cube
 * lookup. CustomLocalizationFactory hands it out for locales that had no localization bundle at
 * startup. I18NMetadataNameResolver falls back to the same getDisplayName values when a key is
 * missing, so both give identical text where no translation exists.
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

/**
 * Holds no state, so a single instance gives the same answer whichever thread or locale uses it.
 */
public class DefaultMetadataNameResolver implements MetadataNameResolver  {


    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getAttributeDisplayName(com.dorsavik.cubem.model.ColumnMeta)
	 */
	public String getAttributeDisplayName(ColumnMeta colMeta){
		return colMeta.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getAttributeDisplayName(com.melnenix.analytics.common.valueobjects.AttributeVO, java.lang.String, java.lang.String)
	 */
	public String getAttributeDisplayName(AttributeVO attrVo, String dimName ,String cubeID){
		// The dimension name and cube ID are accepted only to match the interface; the result
		// depends on the value object alone.
		return attrVo.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getDimensionDisplayName(com.dorsavik.cubem.model.DimensionMeta)
	 */
	public String getDimensionDisplayName(DimensionMeta dimMeta){
		return dimMeta.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getDimensionDisplayName(java.lang.String, com.melnenix.analytics.common.valueobjects.DimensionVO)
	 */
	public String getDimensionDisplayName(String cubeId, DimensionVO dimVo){
		// The cube ID plays no part here.
		return dimVo.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getFactAttributeDisplayName(com.dorsavik.cubem.model.ColumnMeta)
	 */
	public String getFactAttributeDisplayName(ColumnMeta colMeta){
		return colMeta.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getFactAttributeDisplayName(com.melnenix.analytics.common.valueobjects.ColumnVO, java.lang.String)
	 */
	public String getFactAttributeDisplayName(ColumnVO col, String cubeID){
		// As with the other value-object overloads, the cube ID is ignored, so this returns even
		// when no dataset matches that ID.
		return col.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getFactAttributeDisplayName(com.melnenix.analytics.common.valueobjects.AttributeVO, java.lang.String)
	 */
	public String getFactAttributeDisplayName(AttributeVO attrVo, String cubeID){
		return attrVo.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getMeasureDisplayName(com.dorsavik.cubem.model.MeasureMeta)
	 */
	public String getMeasureDisplayName(MeasureMeta measureMeta){
		// Reads the measure directly and does not walk to its fact or cube, unlike the localized
		// resolver.
		return measureMeta.getDisplayName();
	}
	
    /* (non-Javadoc)
	 * @see com.melnenix.viewer.i18n.intf.MetadataNameResolver#getMeasureDisplayName(com.melnenix.analytics.common.valueobjects.MeasureVO, java.lang.String)
	 */
	public String getMeasureDisplayName(MeasureVO measure, String cubeID){
		return measure.getDisplayName();
	}
}
