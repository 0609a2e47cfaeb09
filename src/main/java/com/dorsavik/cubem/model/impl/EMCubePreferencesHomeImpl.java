/*
 * Finds cube preference records through named queries declared on EMCubePreferencesImpl and saves
 * records through the generic base class. Each finder wraps its arguments in an array that the
 * named query binds to its positional placeholders in array order.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMCubePreferencesHome;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;

import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean name is cubePreferencesHome. SUPPORTS propagation makes each method join a caller's
 * transaction when one is active and otherwise run without one.
 */
@Repository("cubePreferencesHome")
@Transactional(propagation = Propagation.SUPPORTS)
public class EMCubePreferencesHomeImpl extends
		AbstractGenericHomeImpl<EMCubePreferences> implements
		EMCubePreferencesHome {

	/**
	 * Hands the base class the concrete mapped class, since the EMCubePreferences interface is not
	 * itself an entity.
	 */
	public EMCubePreferencesHomeImpl() {
		super(EMCubePreferencesImpl.class);

	}

	@Override
	public List<EMCubePreferences> findByCubeMetaID(String cubeMetaID) {
		return executeQuery("EMCubePreferences.byCubeMetaID",
				new Object[] { cubeMetaID });
	}

	@Override
	public List<EMCubePreferences> findBySearchAttributeID(
			String searchAttributeID) {
		return executeQuery("EMCubePreferences.bySearchAttributeID",
				new Object[] { searchAttributeID });
	}

	@Override
	public List<EMCubePreferences> findBySearchDimensionID(
			String searchDimensionID) {
		return executeQuery("EMCubePreferences.bySearchDimensionID",
				new Object[] { searchDimensionID });
	}

	@Override
	public List<EMCubePreferences> findByCubeMetaIdAndInitialPageViewId(
			String cubeMetaId, String pageViewId) {
		// Array order matters: the named query binds the cube id to its first placeholder and the
		// page object id to its second, compared against intialPageObjectID.
		return executeQuery(
				"EMCubePreferences.byCubeMetaIDAndInitialPageObjectID",
				new Object[] { cubeMetaId, pageViewId });
	}

	/**
	 * Nothing is done here before a preference record is removed.
	 */
	@Override
	public void preRemove(EMCubePreferences object) {
	}

	/**
	 * Delegates straight to the base save; the child collections are then handled by the cascade
	 * settings on the entity.
	 */
	public void savePreferences(EMCubePreferences object) {
		super.save(object);
	}

}
