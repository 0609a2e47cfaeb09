/*
 * Implements the system-manager operations by delegating. Single data sets come from the model's
 * data set home, and the full list comes from a named JPA query on the injected entity manager.
 * Cube meta id replacement goes to the singleton cube-meta DAO, and usage-db updates and
 * SEM-compatible database names go to CubeUtil. Checked failures are wrapped in OlapException or
 * SQLException.
 */
package com.melnenix.viewer.admin.sysmgmt.impl;

import com.melnenix.service.olap.exception.OlapException;
import com.melnenix.viewer.admin.sysmgmt.SASystemManager;
import com.melnenix.viewer.admin.sysmgmt.dao.CubeMetaUpdateDAO;
import com.dorsavik.dao.impl.GenericEntityManagerDao;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;
import com.dorsavik.expensemap.view.CubeUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;

/**
 * Spring registers this class as a bean named "SASystemManager".
 */
@Repository("SASystemManager")
public class SASystemManagerImpl implements SASystemManager {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(SASystemManagerImpl.class);
	/**
	 * The container injects this entity manager, which getAllDataSet uses to run its query.
	 */
	@PersistenceContext
	private EntityManager em;

	@Override
	public DataSet getDataSet(String cubeId) throws OlapException {
			DataSet ds = null;
		try {
			// A missing data set raises ObjectNotFoundException, which is logged with the id and
			// rethrown wrapped in OlapException.
			ds = Model3Util.getDataSetHome().findByPrimaryKey(cubeId);
			
		} catch (ObjectNotFoundException e) {
			LOGGER.error("getDataSet", "ObjectNotFoundException while looking up DataSetEB : " + cubeId, e);
			throw new OlapException("", e);
		}
		return ds;
	}

	@Override
	public List<DataSet> getAllDataSet() {
		// A new DAO is built on each call and runs the named query "DataSet.selectAll" against
		// DataSetImpl.
		GenericEntityManagerDao<DataSetImpl> dao = new GenericEntityManagerDao<DataSetImpl>(DataSetImpl.class, em);
		return dao.executeQuery("DataSet.selectAll");
	}

	@Override
	public boolean updateCubeMetaId(String oldCubeMetaId,String newDataSetId ) throws OlapException {
		boolean success = true;
		// The second argument is a data set id. It is turned into a cube meta id through
		// CubeUtil.getCubeInputSet, while the old id is passed to the DAO unchanged.
		String newCubeMetaId = CubeUtil.getCubeInputSet(newDataSetId);

		try {
			CubeMetaUpdateDAO dao = CubeMetaUpdateDAOImpl.getInstance();
			// Any exception from the DAO, including one rethrown after its rollback, is wrapped in
			// OlapException. As a result, the method returns true whenever it returns normally.
			dao.updateCubeMetaId(oldCubeMetaId, newCubeMetaId);
		} catch (Exception exep) {
			success = false;
			throw new OlapException("Exception while updating cube meta id.",exep);
		}
		return success;
	}
	
	/**
	 * updateCubeMetaIdToUsageDb: replace cube meta id in usage db
	 * 
	 * @param oldCubeMetaId: old cube meta id.
	 * @param newCubeMetaId: new cube meta id
	 *
	 * @return the number of rows updated in usage db
	 *
	 */
	public int updateCubeMetaIdToUsageDb(String oldCubeMetaId, String newCubeMetaId) {
		// Returns CubeUtil's row count unchanged.
		return CubeUtil.updateCubeMetaIdToUsageDb(oldCubeMetaId, newCubeMetaId);
		
	}


	@Override
	public Map<String,String> getSEMCompatibleCubeDbNames() 
			throws SQLException {
		Map<String,String> map = null;
		try {
			// Any exception raised here is wrapped in a SQLException.
			map = CubeUtil.getSEMCompatibleCubeDbNames();
		} catch (Exception exep) {
			throw new SQLException("Exception while updating cube meta id.",exep);
		}
		
		return map;
	}
	
	

}
