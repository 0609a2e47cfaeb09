package com.melnenix.viewer.admin.sysmgmt;

import com.melnenix.service.olap.exception.OlapException;
import com.dorsavik.expensemap.model3.DataSet;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface SASystemManager {
	
	/** Retrieve a data set with a particular cube input set id 
	 * @throws OlapException 
	 * 
	 */
	DataSet getDataSet(String cubeInputSetId) throws OlapException;
	
	/**
	 * List All data sets
	 */
	List<DataSet> getAllDataSet();
	
	/**
	 * updates cube Id 
	 * */
	boolean updateCubeMetaId(String oldCubeMetaId,String newDataSetId ) throws OlapException;
	
	/**
	 * Returns the number of usage db rows changed, so zero means no usage data referred to the old
	 * id.
	 */
	public int updateCubeMetaIdToUsageDb(String oldCubeMetaId,String newCubeMetaId);
	
	/**
	 * Any failure while reading the names reaches callers as an SQLException.
	 */
	public Map<String,String> getSEMCompatibleCubeDbNames() throws SQLException;
}
