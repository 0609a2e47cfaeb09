/*
 * Keeps a dataset's stored cube metadata consistent with the cube it was published to. The
 * published cube id is parsed from the dataset's JDBC URL and compared with the id of its
 * CubeMeta. For SDM-processed cubes, a mismatch is resolved by moving all dependent records onto a
 * new CubeMeta that carries the published id. Separately, a publish date and time range read from
 * the cube are copied onto the CubeMeta. Failures in each public method are wrapped in
 * CubeCreateUpdateException, logged and rethrown.
 */
package com.dorsavik.expensemap.util;

import com.melnenix.cubem.service.DefaultDimViewCacheService;
import com.melnenix.cubem.service.FilterDimViewCacheService;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.CubeSummary;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.dashboard.service.impl.DashboardServiceImpl;
import com.dorsavik.expensemap.framework.exception.CubeCreateUpdateException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.expensemap.view.CubeUtil;

import java.util.List;

public class CubeTools
{
	public static final String INVALID_FORMULA = "Invalid";

	private static final ClassLogger logger = ClassLogger.getInstance(CubeTools.class);

	/**
	 * Compares the cube id read from the published cube's JDBC URL with the id in the dataset's
	 * CubeMeta. A null id or a mismatch raises CubeCreateUpdateException, unless the cube is SDM
	 * processed. In that case the metadata is moved under the published id. Every exception,
	 * including the ones thrown here, is caught below, logged and rethrown to the caller.
	 */
	public static void CheckCubeIdIntegrity(DataSet ds)
	{
		try
		{
			// The published cube id is parsed from the dataset's JDBC URL, and null means no id
			// could be read from it.
			String iputSet = CubeUtil.getCubeInputSet(ds.getJdbcURL());
			CubeMeta cube = null;
			CubeCreateUpdateException err = null;
			if (iputSet == null)
			{		
				err = new CubeCreateUpdateException(
						"errkey.cubeidnull.10001", "", null);
				logger.error("CheckCubeIdIntegrity", err.getMessage(), err);

				throw err;
			}

			cube = ds.getCubeMeta();

			String cubeId = cube.getId();

			// The comparison ignores case, so "CUBE7" and "cube7" count as a match and nothing is
			// changed.
			if (!cubeId.equalsIgnoreCase(iputSet))
			{			
				if ( ! CubeUtil.isSDMProcessedCube( ds.getJdbcURL() ) )
				{
					err = new CubeCreateUpdateException(
							"errkey.cubeidintegrityfailure.10001", "", null);
					
					logger.error("CheckCubeIdIntegrity" + "::Cube Id '"
							+ iputSet + "' of the published cube (URL:'"
							+ ds.getJdbcURL()
							+ "') does not match with the cube Id '"
							+ cube.getId() + "' for dataset '" + ds.getName()
							+ "'", err.getMessage(), err);
	
					throw err;
				}
				else
				{
					//here we know we have an sdm processed cube and its metaid(cubeid) is to be replaced
					updateCubeIdentity(ds, cube, iputSet);
					
					logger.info("Modified cube metaid to " + iputSet);
				}
				
			}
		}
		catch (Exception ex)
		{
			// The original message is kept as a suffix of the new one, and the caught exception
			// becomes the cause.
			CubeCreateUpdateException err = new CubeCreateUpdateException(
					"Exception while checking cube id integrity: "
							+ ex.getMessage(), ex);
			logger.error("CheckCubeIdIntegrity", ex.getMessage(), err);
			throw err;
		}
	}

	/**
	 * Replaces the dataset's CubeMeta with a new one whose id is newCubeId. It copies the dates,
	 * reattaches every dependent record, drops cached dimension views for the old id, updates
	 * dashboards, then saves the new metadata and removes the old.
	 */
	private static void updateCubeIdentity( DataSet ds, CubeMeta cubeMeta, String newCubeId )  throws Exception
	{
		String origCubeId = cubeMeta.getId();
		
		//first we create a new CubeMeta object with the newCubeId from scratch
		// then push all the stuff onto this new object from the old one
		// and save. Then delete the old one.
		
		//recreate new cubemetaid obj
		CubeMeta   newCubeMeta    = ModelUtil.getCubeMetaHome().create(newCubeId);
		newCubeMeta.setBeginDate( cubeMeta.getBeginDate() );
		newCubeMeta.setEndDate( cubeMeta.getEndDate() );
		newCubeMeta.setLastBuiltTime( cubeMeta.getLastBuiltTime() );
		newCubeMeta.setLastSummaryTime( cubeMeta.getLastSummaryTime() );

		// The dataset points at the new metadata before any children move, so it never refers to
		// the object that is later removed.
		ds.setCubeMeta(newCubeMeta);
		
		// Summaries, preferences, feedback and analytic masters are found by querying on the old
		// id. Dimension, fact and bookmark records are instead read from the old object's own
		// collections.
		for(CubeSummary cubeSummary: ModelUtil.getCubeSummaryHome().findByCubeMetaID( origCubeId ))
		{
			cubeSummary.setCubeMeta(newCubeMeta);
			newCubeMeta.getCubeSummaries().add(cubeSummary);
		}
		
		if (! cubeMeta.getCubeSummaries().isEmpty())
		{
			cubeMeta.getCubeSummaries().clear();
		}
		for(DimensionMeta dimMeta: cubeMeta.getDimensionMetas())
		{
			dimMeta.setCubeMeta(newCubeMeta);
			newCubeMeta.getDimensionMetas().add(dimMeta);
		}
		// Each old collection is cleared after its members are moved, so the old CubeMeta holds no
		// references to records now owned by the new one when it is removed.
		cubeMeta.getDimensionMetas().clear();
		for(FactMeta factMeta: cubeMeta.getFactMetas())
		{
			factMeta.setCubeMeta(newCubeMeta);
			newCubeMeta.getFactMetas().add(factMeta);
		}

		cubeMeta.getFactMetas().clear();
		for(EMBookmark bookmark: cubeMeta.getEmBookmarks())
		{
			bookmark.setCubeMeta(newCubeMeta);
			newCubeMeta.getEmBookmarks().add(bookmark);
		}
		cubeMeta.getEmBookmarks().clear();
		
		for(EMCubePreferences cubePref: ModelUtil.getEMCubePreferencesHome().findByCubeMetaID( origCubeId ))
		{
			cubePref.setCubeMeta(newCubeMeta);
			newCubeMeta.getEmCubePreferences().add(cubePref);
		}
		
		cubeMeta.getEmCubePreferences().clear();
		
		for(EMFeedback feedback: ModelUtil.getEMFeedbackHome().findByCubeMetaID(origCubeId))
		{
			feedback.setCubeMeta(newCubeMeta);
		}
		cubeMeta.getEmFeedbacks().clear();
		
		List <AnalyticMaster> analyticMasters = Model3Util.getAnalyticMasterHome().findByCubeMetaID( origCubeId );
		for(AnalyticMaster analyticMaster: analyticMasters)
		{
			analyticMaster.setCubeMeta(newCubeMeta);
			newCubeMeta.getAnalyticMasters().add(analyticMaster);
		}
		
		 cubeMeta.getAnalyticMasters().clear();
		
		
		// Cached dimension views and filter dimension views are deleted for the old id, since that
		// id stops existing once the old metadata is removed.
		DefaultDimViewCacheService defaultDimViewCacheSvc = ApplicationContextLocator.getBean("defaultDimViewCacheService", DefaultDimViewCacheService.class);

		defaultDimViewCacheSvc.deleteDimensionViewForCube( origCubeId );
		
		FilterDimViewCacheService  filterDimViewCacheSvc = ApplicationContextLocator.getBean("filterDimViewCacheService", FilterDimViewCacheService.class);

		filterDimViewCacheSvc.deleteFilterDimensionViewForCube( origCubeId );

		
		// Update all the Dashboards which are using Analytics/Filters from the Cube being changed
		DashboardServiceImpl.getInstance().processChangeInCubeMetaId(cubeMeta, newCubeMeta);

		// The new metadata is saved before the old is removed. The dashboard update above receives
		// both objects before either of these persistence calls runs.
		ModelUtil.getCubeMetaHome().save(newCubeMeta);
		ModelUtil.getCubeMetaHome().remove(cubeMeta);
		
		return;
	}
	
	/**
	 * Returns the cube id parsed from the dataset's JDBC URL, or null when none can be read.
	 * Parsing failures are wrapped in CubeCreateUpdateException, logged and rethrown.
	 */
	public static String getPublishedCubeId(DataSet ds, ACUser user)
	{
		String iputSet = "";

		try
		{
			iputSet = CubeUtil.getCubeInputSet(ds.getJdbcURL());

			if (iputSet != null)
				return iputSet;

		}
		catch (Exception ex)
		{
			CubeCreateUpdateException err = new CubeCreateUpdateException(
					"Exception while getting published cube id: "
							+ ex.getMessage(), ex);
			logger.error("getPublishedCubeId", err.getMessage(), err);
			throw err;
		}

		return iputSet;
	}

	/* set last built time and time range */

	public static void updateCubeTimeStamps(DataSet ds, Cube optCube)
	{
		try
		{

			CubeMeta cube = ds.getCubeMeta();

			logger.info("updateCubeTimeStamps :: Updating cube time stamps for cube "
							+ ds.getName() + "]..["
							+ cube.getLastBuiltTime()
							+ "]..[" + optCube.getPublishDate());

			// The time fields are rewritten only when no last built time is stored or the stored
			// value is not the publish date the cube reports. The begin and end dates then take
			// the cube's minimum and maximum times.
			if (cube.getLastBuiltTime() == null || (cube.getLastBuiltTime() != optCube.getPublishDate()) )
			{
				cube.setLastBuiltTime( optCube.getPublishDate() );
			
				cube.setBeginDate(optCube.getMinTime());
				cube.setEndDate(optCube.getMaxTime());
				
				if (logger.isDebugEnabled())
				{
					logger.debug(
						"updateCubeTimeStamps",
						"Timestamp updated for cube : "
							+ ds.getName()
							+ " Dataset Last Built Time : "
							+ cube.getLastBuiltTime()
							+ " Cube Publish Date : "
							+ optCube.getPublishDate());
				}
			}

		}
		catch (Exception ex)
		{
			// Any failure is wrapped and rethrown, including a dataset with no CubeMeta, which
			// fails at the first log call.
			CubeCreateUpdateException err =
				new CubeCreateUpdateException(
					"XML Parse exception while parsing measure meta- " + ex.getMessage(),
					ex);

			logger.error("updateCubeTimeStamps", ex.getMessage(), err);

			throw err;
		}
		
		return;

	}

}
