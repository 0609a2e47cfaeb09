package com.melnenix.spendmanager.components.cube.cmdd.dbviews;

import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.ExtendedDimensionDbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;

import java.util.List;

/**
 * 
 * Database view implementation used when Dimension is supposed to use destination table. 
 *
 */

public class ExtendedDimensionDbViewImpl extends BasicDimensionDbViewImpl implements ExtendedDimensionDbView {

	
	/**
	 * Constructor. 
	 * 
	 * @param cmddModel
	 * @param dbViewName
	 * @param tableName
	 * @param supportedAttributes
	 */
    public ExtendedDimensionDbViewImpl(CmddModel cmddModel, String dbViewName, String tableName,List<CubeDatasetField> supportedAttributes) {
        // All behaviour comes from the basic dimension view; this subtype exists so callers can
        // tell a destination-table dimension apart by its type.
        super(cmddModel,dbViewName,tableName,supportedAttributes);
    }

}
