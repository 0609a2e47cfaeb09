package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a link between a dimension and a file dataset.
 * 
 *
 */
public interface DerivedFromFileLink extends FieldSetDataSourceLink {

	/**
	 * Identifies the file dataset this link reads from.
	 */
	String getFileId();

	void setFileId(String fileId);

}
