/*
 * Keeps per-user cube, dimension, measure and global preferences in JPA entities, loaded with
 * named queries on the injected EntityManager and created with default values whenever a lookup
 * finds none. The read methods also repair what they return: they renumber display orders, drop
 * measure rows the user may no longer view and add rows for newly visible measures. Changes made
 * to managed entities this way are written when the surrounding transaction flushes.
 * copyCubePreferences copies one user's cube and dimension settings to a set of users. Permission
 * checks go through the PermissionCacheImpl singleton, and the default-dataset flag is written
 * with plain SQL through the JdbcTemplate.
 */
package com.melnenix.cubem.service.impl;

import com.melnenix.cubem.service.DatasetService;
import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMGlobalPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.cubem.model.impl.EMCubePreferencesImpl;
import com.dorsavik.cubem.model.impl.EMDimensionPreferencesImpl;
import com.dorsavik.cubem.model.impl.EMGlobalPreferencesImpl;
import com.dorsavik.cubem.model.impl.EMMeasurePreferencesImpl;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level SUPPORTS joins a caller's transaction if there is one and otherwise runs without
 * one; most public methods override it with REQUIRED. Calls from one method of this class to
 * another do not pass through the Spring proxy, so the inner method's annotation is not applied to
 * them.
 */
@Repository("userPreferencesManager")
@Transactional(propagation = Propagation.SUPPORTS)
public class UserPreferencesServiceImpl implements UserPreferencesService {
	private static final ClassLogger LOGGER = ClassLogger.getInstance(UserPreferencesServiceImpl.class);

	@PersistenceContext
	private EntityManager em;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private ACManagerSession acManagerSession;

	/**
	 * Replaces the autowired template, for example when the bean is wired by hand.
	 */
	public final void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public EMCubePreferences getCubePreferences(ACUser user, CubeMeta cubeMeta) {
		// Passes create=true, so a missing row is created and persisted rather than returned as
		// null.
		return getCubePreferences(user, cubeMeta, true);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public EMCubePreferences getCubePreferences(final ACUser user, final CubeMeta cubeMeta, final boolean create) {
		EMCubePreferences cp;
		try {
			// getSingleResult throws NoResultException when no row matches, which is the only
			// exception handled here; a second matching row raises a different JPA exception that
			// is not caught.
			cp = (EMCubePreferences) em.createNamedQuery("EMCubePreferences.byACUserAndCubeMetaID").setParameter(1,
					user.getId()).setParameter(2, cubeMeta.getId()).getSingleResult();
		} catch (NoResultException ignore) {
			LOGGER.info("Unable to find cube preferences for user " + user.getName() + " and cube meta "
					+ cubeMeta.getId() + ".");
			cp = null;
			if (create) {
				LOGGER.debug("",
						"Creating cube preferences for user " + user.getName() + " and cube meta " + cubeMeta.getId()
								+ ".");
				// New rows start out not flagged as the default dataset; the flag can only be set
				// by the SQL update below.
				cp = new EMCubePreferencesImpl();
				cp.setAcUser(user);
				cp.setCubeMeta(cubeMeta);
				cp.setDefaultDataset(false);
				// Adding the row to the cube's collection keeps both sides of the relation
				// consistent in memory before the row is persisted.
				cubeMeta.getEmCubePreferences().add(cp);
				// Fills in the initial page and the search dimension and attribute before the row
				// is first written.
				resetCubePreferences(cp);
				em.persist(cp);
				// The flush writes the insert now, so the JDBC UPDATE in setDefaultDataset can
				// match the row by user and cube id. That update goes around the entity, so the
				// in-memory cp keeps the false value set above.
				em.flush();
				// The first cube that gets preferences while the user has no default becomes the
				// default. For example, a user with no rows who opens cube X gets X flagged.
				if (getDefaultDataset(user) == null) {
					setDefaultDataset(user, cubeMeta);
				}
			}
		}
		return cp;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public List<EMCubePreferences> getCubePreferencesByUser(ACUser user) {
		return em.createNamedQuery("EMCubePreferences.byACUser").setParameter(1, user.getId()).getResultList();
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void copyCubePreferences(EMCubePreferences source, Set<ACUser> targetUsers, final boolean overwriteExisting) {
		for (ACUser targetUser : targetUsers) {
			// Passing create=false avoids the default-dataset side effect of creating a row
			// through getCubePreferences.
			EMCubePreferences target = getCubePreferences(targetUser, source.getCubeMeta(), false);
			if (target == null) {
				target = new EMCubePreferencesImpl();
				target.setAcUser(targetUser);
				target.setCubeMeta(source.getCubeMeta());
				source.getCubeMeta().getEmCubePreferences().add(target);
			}
			if ((target.getId() == null) || (overwriteExisting)) {
				target.setIntialPageObjectID(source.getIntialPageObjectID());
				target.setSearchAttribute(source.getSearchAttribute());
				Filter sourcefilter = source.getSessionFilter();
				if (sourcefilter != null) {
					Filter newFilter;
					try {
						// Each target gets its own copy of the filter rather than sharing the
						// source's instance. Any failure is rethrown as a RuntimeException, which
						// under REQUIRED also rolls back the copies already made for earlier
						// users.
						newFilter = CubemUtil.duplicateFilter(sourcefilter);
					} catch (Exception e) {
						LOGGER.error("copyCubePreferences", "failed to copy session filter", e);
						throw new RuntimeException("copyCubePreferences : failed to copy session filter" + e);
					}
					newFilter.setName(sourcefilter.getName());
					target.setSavedSessionFilterID(newFilter.getId());
					target.setSessionFilter(newFilter);
				} else {
					// With no source filter, the target's old filter is deleted through the filter
					// home before the references are cleared.
					if (target.getSessionFilter() != null) {
						ModelUtil.getFilterHome().remove(target.getSessionFilter());
					}
					target.setSavedSessionFilterID(null);
					target.setSessionFilter(null);
				}
				target.setSearchDimension(source.getSearchDimension());
				target.setViewInitialPage(source.getViewInitialPage());
				// The row is persisted here so the new measure rows created below point at a
				// parent that is already managed.
				if (target.getId() == null) {
					em.persist(target);
				}
				for (EMMeasurePreferences mp : source.getMeasurePreferences()) {
					// Measure rows are matched on MeasureMeta, so an existing row is updated in
					// place and a new one is made only when none exists for that measure.
					EMMeasurePreferences mpCopy = target.getMeasurePreferenceByMeasure(mp.getMeasureMeta());
					if (mpCopy == null) {
						mpCopy = new EMMeasurePreferencesImpl();
					}
					mpCopy.setDefaultForChart(mp.isDefaultForChart());
					mpCopy.setDisplayOrder(mp.getDisplayOrder());
					mpCopy.setLastModified(new Date());
					mpCopy.setMeasureMeta(mp.getMeasureMeta());
					mpCopy.setTotalVisibleMain(mp.isTotalVisibleMain());
					mpCopy.setVisibleAnalytics(mp.isVisibleAnalytics());
					mpCopy.setVisibleBreadCrumb(mp.isVisibleBreadCrumb());
					mpCopy.setVisibleFeedbackMeasures(mp.isVisibleFeedbackMeasures());
					mpCopy.setVisibleLeft(mp.isVisibleLeft());
					mpCopy.setVisibleMain(mp.isVisibleMain());
					mpCopy.setVisibleSnapshot(mp.isVisibleSnapshot());
					// New rows are linked to the target on both sides and persisted; rows that
					// already existed are merged.
					if (mpCopy.getId() == null) {
						target.getMeasurePreferences().add(mpCopy);
						mpCopy.setEmCubePreferences(target);
						em.persist(mpCopy);
						continue;
					}
					em.merge(mpCopy);
				}
			}
			// This step runs outside the check above, so source columns are appended even to an
			// existing target that is not overwritten. Example: target has [A,B] and source has
			// [B,C]. Without overwrite the result is [A,B,C]; with overwrite the list is cleared
			// and becomes [B,C].
			if (overwriteExisting) {
				target.clearTransactionDetails();
			}
			List<ColumnMeta> transactionDetails = target.getTransactionDetails();
			for (ColumnMeta col : source.getTransactionDetails()) {
				if (!transactionDetails.contains(col)) {
					target.addTransactionDetailColumn(col);
				}
			}
		}
		// Uses the source's own user and cube and the same overwrite flag for every target.
		copyDimensionPreferences(source.getCubeMeta(), source.getAcUser(), targetUsers, overwriteExisting);
		em.flush();
	}

	private void copyDimensionPreferences(CubeMeta cubeMeta, ACUser sourceUser, Set<ACUser> targetUsers,
			boolean overwriteExisting) {
		// This named query is bound to entity objects, while the other queries in this class are
		// bound to ids.
		List<EMDimensionPreferences> sourceDimPrefs = em
				.createNamedQuery("EMDimensionPreferences.byAcUserAndCubeMeta").setParameter(1, sourceUser)
				.setParameter(2, cubeMeta).getResultList();
		for (ACUser targetUser : targetUsers) {
			for (EMDimensionPreferences source : sourceDimPrefs) {
				copyDimensionPrefs(source, targetUser, overwriteExisting);
			}
		}
	}

	/**
	 * Same rules as the cube copy. Scalar settings are copied only into a new row or when
	 * overwriting. Viewable and popup attribute lists are cleared on overwrite; otherwise source
	 * columns are merged in. Each dimension is persisted or merged and then flushed on its own.
	 */
	private void copyDimensionPrefs(EMDimensionPreferences source, ACUser targetUser, boolean overwriteExisting) {
		EMDimensionPreferences target = queryDimensionPreferences(targetUser, source.getDimensionMeta());
		if (target == null) {
			target = new EMDimensionPreferencesImpl();
			target.setAcUser(targetUser);
			target.setDimensionMeta(source.getDimensionMeta());
			source.getDimensionMeta().getEMDimensionPreferences().add(target);
		}
		if ((target.getId() == null) || (overwriteExisting)) {
			target.setTopN(source.getTopN());
			target.setColor(source.getColor());
			target.setDisplayOrder(source.getDisplayOrder());
			target.setExpandLevels(source.getExpandLevels());
			target.setMinimized(source.isMinimized());
			target.setRootMember(source.getRootMember());
			target.setSortByColumn(source.getSortByColumn());
			target.setSortByMeasure(source.getSortByMeasure());
			target.setSortDescending(source.isSortDescending());
			target.setVisible(source.isVisible());
			target.setViewHeight(source.getViewHeight());
			target.setMaxNoOfCharacters(source.getMaxNoOfCharacters());
		}
		if (overwriteExisting) {
			// Clearing the ColumnMeta collections empties the attribute lists read below, so only
			// the source's columns remain after the merge.
			target.getViewableAttributeColumnMetas().clear();
			target.getPopupViewAttributeColumnMetas().clear();
		}
		List<ColumnMeta> viewableAttributes = target.getViewableAttributes();
		for (ColumnMeta col : source.getViewableAttributes()) {
			if (!viewableAttributes.contains(col)) {
				target.addViewableAttribute(col);
			}
		}
		List<ColumnMeta> snapshotAttributes = target.getPopupAttributes();
		for (ColumnMeta col : source.getPopupAttributes()) {
			if (!snapshotAttributes.contains(col)) {
				target.addPopupAttribute(col);
			}
		}
		if (target.getId() == null) {
			em.persist(target);
		} else {
			em.merge(target);
		}
		em.flush();
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public EMGlobalPreferences getGlobalPreferences(ACUser user) {
		EMGlobalPreferences gp;
		try {
			gp = (EMGlobalPreferences) em.createNamedQuery("EMGlobalPreferences.byACUserID").setParameter(1,
					user.getId()).getSingleResult();
		} catch (NoResultException ignore) {
			// A user with no global row gets one filled by reset() and written immediately.
			gp = new EMGlobalPreferencesImpl();
			gp.setAcUser(user);
			gp.reset();
			em.persist(gp);
			em.flush();
		}
		return gp;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public List<ColumnMeta> getTransactionReportColumns(ACUser user, CubeMeta cubeMeta) {
		EMCubePreferences cp = getCubePreferences(user, cubeMeta);
		// Uses the creating lookup, so a user with no cube row gets one as a side effect before
		// the columns are filtered.
		return removeInaccessibleColumnMetas(cp.getTransactionDetails(), user);
	}

	/**
	 * Removes columns in place from the list it is given and returns that same list. A column
	 * survives only if the permission cache grants ViewData/View on its ACObject.
	 */
	private List<ColumnMeta> removeInaccessibleColumnMetas(List<ColumnMeta> columns, ACUser user) {
		Iterator<ColumnMeta> iter = columns.iterator();
		while (iter.hasNext()) {
			ColumnMeta col = iter.next();
			if (!PermissionCacheImpl.getInstance().hasPermission(user, col.getACObject(), false, "ViewData", "View")) {
				LOGGER.debug("removeInaccessibleTransactionFields",
						"removed for lack of permission Column Id:" + col.getId());
				iter.remove();
			}
		}
		return columns;
	}

	public EMDimensionPreferences getDimensionPreferences(String id) {
		// em.find returns null when no row has this id.
		return (EMDimensionPreferences) em.find(EMDimensionPreferencesImpl.class, id);
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void saveDimensionPreferences(EMDimensionPreferences dimPref) {
		// Uses persist, not merge, so it is meant for rows not yet stored; the flush writes the
		// insert at once.
		em.persist(dimPref);
		em.flush();
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public EMDimensionPreferences getDimensionPreferences(ACUser user, DimensionMeta dimension) {
		EMDimensionPreferences dp = queryDimensionPreferences(user, dimension);

		// A missing row is created with reset() defaults and flushed at once.
		if (dp == null) {
			dp = new EMDimensionPreferencesImpl();
			dp.setDimensionMeta(dimension);
			dimension.getEMDimensionPreferences().add(dp);
			dp.setAcUser(user);
			dp.reset();
			em.persist(dp);
			em.flush();
		} else {
			List<ColumnMeta> dimensionAttributes = CubemUtil.getViewableAttributes(user, dp.getDimensionMeta()
					.getAdditionalColumns());
			// An existing row is reset when the user can now see some of the dimension's
			// additional columns but the row lists no viewable attributes. Example: two visible
			// extra columns and zero saved attributes cause a reset; zero visible extra columns
			// leave the row as it is.
			if ((dimensionAttributes.size() > 0) && (dp.getViewableAttributes().size() == 0)) {
				dp.reset();
			}
		}
		return dp;
	}

	/**
	 * Unlike the public lookup, this returns null when no row exists and creates nothing.
	 */
	private EMDimensionPreferences queryDimensionPreferences(ACUser user, DimensionMeta dimension) {
		EMDimensionPreferences dp = null;
		try {
			dp = (EMDimensionPreferences) em.createNamedQuery("EMDimensionPreferences.byACUserIDAndDimensionMetaID")
					.setParameter(1, user.getId()).setParameter(2, dimension.getId()).getSingleResult();
		} catch (NoResultException noResultException) {
		}
		return dp;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public List<EMDimensionPreferences> getDimensionPreferences(ACUser user, CubeMeta cubeMeta) {
		List<EMDimensionPreferences> allDimPrefs = new ArrayList<>();
		for (DimensionMeta dim : cubeMeta.getDimensionMetas()) {
			allDimPrefs.add(getDimensionPreferences(user, dim));
		}
		// Collections.sort is stable, so rows with equal orders keep the cube's dimension order.
		// Renumbering then closes gaps and ties: stored orders 3, 3, 7 become 0, 1, 2.
		Collections.sort(allDimPrefs, DIM_PREF_DISP_ORDER_COMPARATOR);
		for (int i = 0; i < allDimPrefs.size(); i++) {
			allDimPrefs.get(i).setDisplayOrder(i);
		}
		return allDimPrefs;
	}

	public List<EMDimensionPreferences> getDimensionPreferencesBySortMeasure(MeasureMeta sortMeasure) {
		return em.createNamedQuery("EMDimensionPreferences.bySortByMeasureID").setParameter(1, sortMeasure.getId())
				.getResultList();
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public List<EMDimensionPreferences> getVisibleDimensionPreferences(ACUser user, CubeMeta cubeMeta) {
		List<EMDimensionPreferences> visibleDimPrefs = new ArrayList<>();
		List<EMDimensionPreferences> hiddenDimPrefs = new ArrayList<>();
		for (DimensionMeta dim : cubeMeta.getDimensionMetas()) {
			EMDimensionPreferences dp = getDimensionPreferences(user, dim);
			// Search-only dimensions and dimensions without ViewData permission count as hidden.
			if ((dim.isSearchOnly())
					|| (!PermissionCacheImpl.getInstance().hasPermission(user, dim.getACObject(), false, "ViewData"))) {
				hiddenDimPrefs.add(dp);
			} else {
				visibleDimPrefs.add(dp);
			}
		}
		// Only the visible rows are sorted by display order; hidden rows keep the cube's dimension
		// order after them. Example: visible orders 5 and 2 plus one hidden row become 2→0, 5→1,
		// hidden→2.
		Collections.sort(visibleDimPrefs, DIM_PREF_DISP_ORDER_COMPARATOR);
		// Renumber display order with the visible dimensions first and the hidden ones after them
		List<EMDimensionPreferences> allDimPrefs = new ArrayList<>(visibleDimPrefs);
		allDimPrefs.addAll(hiddenDimPrefs);
		for (int i = 0; i < allDimPrefs.size(); i++) {
			allDimPrefs.get(i).setDisplayOrder(i);
		}
		// Only the visible list is returned, but the hidden rows were renumbered too, because they
		// are managed entities.
		return visibleDimPrefs;
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public Set<EMMeasurePreferences> getMeasurePreferences(ACUser user, CubeMeta cubeMeta) {
		EMCubePreferences cubePrefs = getCubePreferences(user, cubeMeta);
		Set<MeasureMeta> visibleMeasures = new LinkedHashSet<>();
		for (MeasureMeta measure : cubeMeta.getMeasureMetas()) {
			// Measures with no dimensions, and measures the user cannot view, are never offered.
			if (measure.getDimensionMetas().size() < 1) {
				continue;
			}
			if (!PermissionCacheImpl.getInstance().hasPermission(user, measure.getACObject(), false, "ViewData")) {
				continue;
			}
			visibleMeasures.add(measure);
		}
		Collection<MeasureMeta> existingMeasures = new ArrayList<>();
		for (EMMeasurePreferences mPref : cubePrefs.getMeasurePreferences()) {
			existingMeasures.add(mPref.getMeasureMeta());
		}
		Iterator<EMMeasurePreferences> existingMeasurePrefsIter = cubePrefs.getMeasurePreferences().iterator();
		while (existingMeasurePrefsIter.hasNext()) {
			EMMeasurePreferences mPref = existingMeasurePrefsIter.next();
			// Rows whose measure is no longer visible are removed from the cube's collection
			// through the iterator.
			if (!visibleMeasures.contains(mPref.getMeasureMeta())) {
				existingMeasurePrefsIter.remove();
			} else {
				// Rows that are kept have breadcrumb and feedback display forced off for these
				// measure kinds, matching setMeasurePrefsForBreadCrumbAndFeedback.
				if ((mPref.getMeasureMeta().getPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT) || (mPref.getMeasureMeta().isHybridMeasure())
						|| (mPref.getMeasureMeta().isEnableMaskMeasure()) || (mPref.getMeasureMeta().isCalInCalMeasure())) {
					mPref.setVisibleBreadCrumb(false);
				}
				if ((mPref.getMeasureMeta().isHybridMeasure()) || (mPref.getMeasureMeta().isCalInCalMeasure())
						|| (mPref.getMeasureMeta().isEnableMaskMeasure())) {
					mPref.setVisibleFeedbackMeasures(false);
				}
			}
		}
		// After the removal every remaining row belongs to a visible measure, so equal counts mean
		// each visible measure already has a row, unless two rows share a measure.
		if (cubePrefs.getMeasurePreferences().size() == visibleMeasures.size()) {
			return cubePrefs.getMeasurePreferences();
		}
		for (MeasureMeta measure : visibleMeasures) {
			EMMeasurePreferences measurePrefs = cubePrefs.getMeasurePreferenceByMeasure(measure);
			if (measurePrefs == null) {
				measurePrefs = new EMMeasurePreferencesImpl();
				measurePrefs.setEmCubePreferences(cubePrefs);
				cubePrefs.addMeasurePreference(measurePrefs);
				measurePrefs.setMeasureMeta(measure);
				measure.getEMMeasurePreferences().add(measurePrefs);
				measurePrefs.setVisibleMain(true);
				measurePrefs.setVisibleLeft(true);
				// A new row whose display order is still 0 becomes the chart default.
				if (measurePrefs.getDisplayOrder() == 0) {
					measurePrefs.setDefaultForChart(true);
				}
				setMeasurePrefsForBreadCrumbAndFeedback(measure, measurePrefs);
				measurePrefs.setVisibleSnapshot(false);
				em.persist(measurePrefs);
				em.flush();
			}
		}
		return cubePrefs.getMeasurePreferences();
	}

	/**
	 * Breadcrumb display is off for drill-point percentage, hybrid, mask and cal-in-cal measures.
	 * Feedback display is off for the same kinds except drill-point percentage, so a drill-point
	 * percentage measure ends up with breadcrumb false and feedback true.
	 */
	private void setMeasurePrefsForBreadCrumbAndFeedback(MeasureMeta measure, EMMeasurePreferences measurePrefs) {
		if ((measure.getPercentageOfMeasure() == MeasureMeta.PERCENTAGE_OF_DRILLPOINT) || (measure.isHybridMeasure()) || (measure.isEnableMaskMeasure())
				|| (measure.isCalInCalMeasure())) {
			measurePrefs.setVisibleBreadCrumb(false);
		} else {
			measurePrefs.setVisibleBreadCrumb(true);
		}
		if ((measure.isHybridMeasure()) || (measure.isCalInCalMeasure()) || (measure.isEnableMaskMeasure())) {
			measurePrefs.setVisibleFeedbackMeasures(false);
		} else {
			measurePrefs.setVisibleFeedbackMeasures(true);
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void resetCubePreferences(EMCubePreferences cp) {
		// The filter is unlinked from cp before it is removed, so the preferences no longer point
		// at a deleted row.
		Filter filter = cp.getSessionFilter();
		if (filter != null) {
			cp.setSessionFilter(null);
			em.remove(filter);
		}
		cp.setViewInitialPage("Dimensions");
		cp.setIntialPageObjectID(null);
		// The search dimension becomes the first dimension, in cube order, that the user may view,
		// and the search attribute becomes that dimension's column named FULL_NM. If no dimension
		// is viewable, both settings are left unchanged.
		for (DimensionMeta dim : cp.getCubeMeta().getDimensionMetas()) {
			if (PermissionCacheImpl.getInstance().hasPermission(cp.getAcUser(), dim.getACObject(), false, "ViewData")) {
				cp.setSearchDimension(dim);
				cp.setSearchAttribute(dim.getColumnByName("FULL_NM"));
				break;
			}
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void resetDefaults(EMGlobalPreferences globalPrefs) {
		globalPrefs.reset();
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void resetDimPreferencesToDefault(ACUser user, CubeMeta cubeMeta) {
		// The rows come back already sorted and renumbered; the index is set again after reset()
		// so the current order survives whatever reset() assigns.
		List<EMDimensionPreferences> allDimPrefs = getDimensionPreferences(user, cubeMeta);
		for (int i = 0; i < allDimPrefs.size(); i++) {
			allDimPrefs.get(i).reset();
			allDimPrefs.get(i).setDisplayOrder(i);
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	public void resetMeasurePreferences(EMMeasurePreferences measurePrefs, boolean defaultForChart, int index) {
		MeasureMeta prefMeasureMeta = measurePrefs.getMeasureMeta();
		measurePrefs.setDisplayOrder(index);
		measurePrefs.setDefaultForChart(defaultForChart);
		measurePrefs.setVisibleLeft(true);
		measurePrefs.setVisibleMain(true);
		measurePrefs.setTotalVisibleMain(false);
		setMeasurePrefsForBreadCrumbAndFeedback(prefMeasureMeta, measurePrefs);
		measurePrefs.setVisibleAnalytics(false);
		measurePrefs.setVisibleSnapshot(false);
	}

	public boolean isObjectUsedAsInitialView(ACUser user, CubeMeta cubeMeta, String objectId,
			boolean searchAllUserPreferences) {
		// With searchAllUserPreferences set, any user's row on this cube counts. Otherwise only
		// this user's row is checked, and it is created if missing. objectId must not be null
		// here.
		if (searchAllUserPreferences) {
			List<EMCubePreferences> cpList = em.createNamedQuery("EMCubePreferences.byCubeMetaIDAndInitialPageObjectID")
					.setParameter(1, cubeMeta.getId()).setParameter(2, objectId).getResultList();
			return !cpList.isEmpty();
		}
		EMCubePreferences cp = getCubePreferences(user, cubeMeta);
		if (objectId.equals(cp.getIntialPageObjectID())) {
			return true;
		}
		return false;
	}

	/**
	 * Orders rows by ascending display order; equal orders compare as 0.
	 */
	private static Comparator<EMDimensionPreferences> DIM_PREF_DISP_ORDER_COMPARATOR = new Comparator<EMDimensionPreferences>() {
		@Override
		public int compare(EMDimensionPreferences prefsOne, EMDimensionPreferences prefsTwo) {
			try {
				int orderOne = prefsOne.getDisplayOrder();
				int orderTwo = prefsTwo.getDisplayOrder();
				if (orderOne > orderTwo) {
					return 1;
				}
				if (orderOne != orderTwo) {
					return -1;
				}
				return 0;
			} catch (Exception e) {
				throw new RuntimeException("DimensionPreferenceOrderComparator.compare():" + e);
			}
		}
	};

	/* Dataset Selection Starts */

	public void resetDefaultDataset(ACUser user, CubeMeta cubeMeta) {

		// Clears the flag on every other cube of this user and leaves the given cube's row as it
		// is; it does not set that row's flag.
		String query = "UPDATE obj_em_cube_prefs set is_default_dataset = 0 where acuserid = ? and cubeid != ?";
		ArrayList<String> listValues = new ArrayList<String>();
		listValues.add(user.getId());
		listValues.add(cubeMeta.getId());
		jdbcTemplate.update(query, listValues.toArray());

	}

	public DataSet getDefaultDataset(ACUser user) {
		String query = "SELECT CUBEID from obj_em_cube_prefs where is_default_dataset = 1 and acuserid = '"
				+ user.getId() + "'";

		// If several rows are flagged, the first one returned by the query wins. The
		// DatasetService bean is looked up from the application context at call time.
		List<EMCubePreferences> lst = em.createNamedQuery("EMCubePreferences.byACUserAndDefaultDataset")
				.setParameter(1, user.getId()).getResultList();
		if (lst != null && lst.size() > 0) {
			String cubeId = lst.get(0).getCubeMeta().getId();
			DatasetService datasetService = ApplicationContextLocator.getBean("datasetService",
					DatasetService.class);
			return datasetService.getDataSetByCubeMetaId(cubeId);
		}
		return null;

	}

	private void setDefaultDataset(ACUser user, CubeMeta cubeMeta) {
		// Sets the flag on one row only and does not clear it elsewhere; getCubePreferences calls
		// this only when the user has no default yet.
		String query = "UPDATE obj_em_cube_prefs set is_default_dataset = 1 where acuserid = ? and cubeid = ?";
		ArrayList<String> listValues = new ArrayList<String>();
		listValues.add(user.getId());
		listValues.add(cubeMeta.getId());
		jdbcTemplate.update(query, listValues.toArray());

	}

	/* Dataset Selection Ends */
}
