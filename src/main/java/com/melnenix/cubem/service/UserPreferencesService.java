package com.melnenix.cubem.service;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMCubePreferences;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMGlobalPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.model3.DataSet;

import java.util.List;
import java.util.Set;

/**
 * Defines methods for user preferences implementations
 * 
 */
public interface UserPreferencesService {

	/**
	 * Same as the three-argument form with the create flag set.
	 */
	public EMCubePreferences getCubePreferences(ACUser user, CubeMeta cube);
	
	/**
	 * Copies an existing set of cube preferences to each user in the set; overwriteExisting
	 * decides whether users' existing preferences are replaced.
	 */
	public void copyCubePreferences(EMCubePreferences existingCubePreferences, Set<ACUser> users, boolean overwriteExisting);
	
	public EMCubePreferences getCubePreferences(ACUser user, CubeMeta cube, boolean create);

	public EMGlobalPreferences getGlobalPreferences(ACUser user);

	public List<ColumnMeta> getTransactionReportColumns(ACUser user,
			CubeMeta cube);

	public EMDimensionPreferences getDimensionPreferences(ACUser user,
			DimensionMeta dimension);
	

	/**
	 * Looks up a single dimension preference by its id, without a user or cube.
	 */
	public EMDimensionPreferences getDimensionPreferences(String dimId);

	public List<EMDimensionPreferences> getDimensionPreferences(ACUser user,
			CubeMeta cube);
	
	public List<EMDimensionPreferences> getDimensionPreferencesBySortMeasure(MeasureMeta measure);

	public List<EMDimensionPreferences> getVisibleDimensionPreferences(ACUser user, CubeMeta cube);
							

	public Set<EMMeasurePreferences> getMeasurePreferences(ACUser user,
			CubeMeta cube);

	public void resetCubePreferences(EMCubePreferences preferences);

	public void resetDefaults(EMGlobalPreferences defaultPreferences);

	public void resetDimPreferencesToDefault(ACUser user, CubeMeta cube);

	/**
	 * index becomes the measure's display order; defaultForChart sets whether it is the chart's
	 * default measure.
	 */
	public void resetMeasurePreferences(EMMeasurePreferences measurePreferences,
			boolean defaultForChart, int index);

	/**
	 * With searchAllUserPreferences the preferences of every user of the cube are searched, else
	 * those of the user only.
	 */
	public boolean isObjectUsedAsInitialView(ACUser user, CubeMeta cube,
			String objectId, boolean searchAllUserPreferences);

	public void saveDimensionPreferences(
			EMDimensionPreferences preferences);

	 public List<EMCubePreferences> getCubePreferencesByUser(ACUser user);

	 /**
	  * Resets which dataset counts as the user's default for this cube.
	  */
	 public void resetDefaultDataset(ACUser user, CubeMeta cube);
	 
	 public DataSet getDefaultDataset(ACUser user);
}
