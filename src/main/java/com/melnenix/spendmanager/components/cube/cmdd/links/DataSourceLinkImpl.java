package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

/**
 * The implementation of Base data source link.
 * 
 */
public abstract class DataSourceLinkImpl extends LinkImpl implements DataSourceLink {

	DataSourceLinkImpl(CmddModel meta, Link link) {
		super(meta, link);
	}
	
	DataSourceLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
		super(meta, linkId, linkOwnerId);
	}

	/**
	 * Tell if a link is a data source link or not.
	 * @return true if a link is a data source link.
	 */
	@Override
	public boolean isDataSourceLink() {
		return true;
	}
	
	/**
	 * Returns the type of data source. 
	 * Can return "DATASET","FILE","KB","RULES","TIME".
	 */
	@Override
	public abstract String getDataSourceType();
}
