package com.melnenix.spendmanager.dataenrichmentui.service;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.locking.CubeLockServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;

import java.util.List;

/**
 * Cube, lock and permission look-ups of the data enrichment job screens.
 */
public class DataEnrichmentUiService {

	/**
	 * Only static methods; the constructor is private so no instance is created outside the class.
	 */
	private DataEnrichmentUiService() {
	}

	/**
	 * @param cubeId the cube id
	 * @return the cube's current model
	 */
	public static Cube getCube(String cubeId) {
		return DataEnrichmentDaoHelper.getCube(cubeId);
	}

	/**
	 * @param cubeId the cube id
	 * @return the dimensions of the cube's current model
	 */
	public static List<Dimension> getDimensionList(String cubeId) {
		// If getCube returns null, this throws NullPointerException.
		return getCube(cubeId).getDimensions();
	}

	/**
	 * @return true if a job holds a lock on the dimension or on the whole cube
	 */
	public static boolean isDimensionLocked(String cubeId, String dimensionId) {
		// The lock service is fetched from the provider on every call.
		return CubeLockServiceProvider.getCubeLockService().isDimensionLocked(cubeId, dimensionId);
	}

	/**
	 * @param configuration the cube
	 * @param user the signed-in user
	 * @return true if the user may open the cube: the root user always, others through the
	 *         CubeAccess permission on the cube's access control object
	 */
	public static boolean hasCubeAccessPermission(CubeConfiguration configuration, ACUser user) {
		// Delegates, so this screen applies the same access rule as CubeManagementUIService.
		return CubeManagementUIService.hasCubeAccessPermission(configuration, user);
	}

	/**
	 * @return true if the user holds the TransactionalClassification permission
	 */
	public static boolean hasTransactionalClassificationPermission(ACUser user) throws Exception {
		// Any exception from the ACL check propagates to the caller.
		return ExpensemapACLUtil.hasTransactionalClassificationPermission(user);
	}
}
