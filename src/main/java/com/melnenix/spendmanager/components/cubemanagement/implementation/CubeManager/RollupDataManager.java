/*
 * Checks whether a cube's default measure differs between its last processed CMDD and its current
 * one, and marks every rollup_info row dirty through the caller's cube connection.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.CubeManager;

import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class RollupDataManager
{
	private static final Logger logger = Logger.getLogger(RollupDataManager.class);
	
	/**
	 * Finds the default measure in each of the two CMDD strings held by the configuration; true
	 * means the measure name or either attribute name differs, or only one of the two CMDDs has a
	 * default measure.
	 */
	public boolean checkIfDefaultMeasureChanged(CubeConfiguration cubeConfig)
	{
		boolean measureChanged = false;
		
		String lastProcessedCmdd = cubeConfig.getLastProcessedCmdd();
		
		Measure lastProcessedDefaultMeasure = CubeHelper.findDefaultMeasure(lastProcessedCmdd);
		
		String cmdd = cubeConfig.getCmdd();
		
		Measure currentDefaultMeasure = CubeHelper.findDefaultMeasure(cmdd);
		
		measureChanged = measureChanged(lastProcessedDefaultMeasure,currentDefaultMeasure);
		
		return measureChanged;
		
	}

	
	/**
	 * Each measure becomes a list of its name and two attribute names, or an empty list when null,
	 * and the lists are compared; two nulls give false, and swapping the arguments cannot change
	 * the result.
	 */
	private boolean measureChanged(Measure current, Measure original)
	{
		List<String> cValues = new ArrayList<String>();
		List<String> oValues = new ArrayList<String>();
		
		if(current != null)
		{
			cValues.add(current.getMeasureName());
			cValues.add(current.getAttributeName1());
			cValues.add(current.getAttributeName2());
		}
		
		if(original != null)
		{
			oValues.add(original.getMeasureName());
			oValues.add(original.getAttributeName1());
			oValues.add(original.getAttributeName2());
		}
		
		boolean measureChanged =!cValues.equals(oValues);
		
		return measureChanged;
	}
	
	
	public void makeAvailableRollupInfoDirty(Connection cubeConnection) throws EPASSApplicationException
	{
		try {
			// Passing true stops the JdbcTemplate from closing the caller's connection, so the
			// caller keeps owning it.
			SingleConnectionDataSource singleConnectionDataSource = new SingleConnectionDataSource(cubeConnection, true);
			JdbcTemplate jdbcTemplate = new JdbcTemplate(singleConnectionDataSource);
					
			StringBuffer query = new StringBuffer();
			// The UPDATE has no WHERE clause, so every rollup_info row gets is_dirty set to the
			// string 'true'.
			query.append("UPDATE").append(" ")
					.append("rollup_info").append(" ")
					.append("SET").append(" ")
					.append("is_dirty").append("=")
					.append("'").append("true").append("'");
			
			jdbcTemplate.update(query.toString());
			// Commits only when auto-commit is off, since otherwise the update is already
			// committed; any failure, including the commit, is logged and rethrown wrapped.
			if (!cubeConnection.getAutoCommit()) {
				cubeConnection.commit();
			}
		} catch (Exception ex) {
			String mes = "Failed to mark Rollup info as Dirty";
			logger.error(mes, ex);
			throw new EPASSApplicationException(ex);
		}
		
	}
	
	
}
