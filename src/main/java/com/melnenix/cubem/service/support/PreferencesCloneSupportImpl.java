/*
 * Copies the dimension display preferences of one cube, along with their view and row-snapshot
 * attribute rows. It reads each set of rows for the source cube id and inserts copies through
 * GenericResultsProcessor. Every id a copied row refers to is translated through objectIdMap, the
 * caller's map from source object ids to their copies. Preference rows are copied first and get
 * new ids from uuidGenerator, which are recorded in dimIdPrefMap. The two attribute copies then
 * look up their preference id there, so this order is required.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.framework.persistence.MySqlAutoIncrementIdGenerator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class PreferencesCloneSupportImpl implements PreferencesCloneSupport
{

	@Autowired
	private com.melnenix.framework.persistence.IdGenerator uuidGenerator;
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	
	public final void setUuidGenerator(com.melnenix.framework.persistence.IdGenerator uuidGenerator) {
		this.uuidGenerator = uuidGenerator;
	}

	public final void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void clonePreferences(String targetCubeMetaId, String sourceCubeMetaId, Map<String, String> objectIdMap)
    {
		
		
		String selectDimPrefsQuery = "select em_dim_prefs_id, num_rows, disp_order, vis, min, color, window_height, exp_levels, root_member, dim_meta_id, acuserid, sortby_columnid, sortby_measureid, sortby_order, max_characters from obj_em_dim_prefs dp join dimension_meta d on d.dimension_meta_id = dp.dim_meta_id where d.cube_meta_id = ?";
		
		// maps source preference ids to the newly generated ones
		final Map<String,String> dimIdPrefMap = new HashMap<String, String>();
		
		
		ColumnMapper dimPrefsMapper = new ColumnMapper() {

			public void mapColumns(ResultSet selectRs, PreparedStatement psInsert, Map<String, String> objectIdMap) throws SQLException {
				
				// A fresh id replaces the source preference id, and the pair is stored so that
				// attribute rows can follow their preference to its copy.
				String newId = uuidGenerator.generateId().toString();
				psInsert.setString(1, newId);
				dimIdPrefMap.put(selectRs.getString(1), newId);
				// getInt returns 0 for SQL NULL, so null numeric settings are written as 0 in the
				// copy.
				psInsert.setInt(2, selectRs.getInt(2));
				psInsert.setInt(3, selectRs.getInt(3));
				psInsert.setInt(4, selectRs.getInt(4));
				psInsert.setInt(5, selectRs.getInt(5));
				psInsert.setString(6, selectRs.getString(6));
				psInsert.setInt(7, selectRs.getInt(7));
				psInsert.setInt(8, selectRs.getInt(8));
				psInsert.setInt(9, selectRs.getInt(9));
				// dim_meta_id is swapped for the copied dimension's id, while acuserid on the next
				// line is copied unchanged.
				psInsert.setString(10, objectIdMap.get(selectRs.getString(10)));
				psInsert.setString(11, selectRs.getString(11));
				// Sort column and sort measure are optional, so a null stays null instead of being
				// looked up.
				if (selectRs.getString(12) != null) {
					psInsert.setString(12, objectIdMap.get(selectRs.getString(12)));
				} else
					psInsert.setString(12, null);

				if (selectRs.getString(13) != null) {
					psInsert.setString(13, objectIdMap.get(selectRs.getString(13)));
				} else
					psInsert.setString(13, null);

				psInsert.setInt(14, selectRs.getInt(14));
				psInsert.setInt(15, selectRs.getInt(15));
				
			}
		
		};
		
		String psInsert = "insert into obj_em_dim_prefs(em_dim_prefs_id, num_rows, disp_order, vis, min, color, window_height, exp_levels, root_member, dim_meta_id, acuserid, sortby_columnid, sortby_measureid, sortby_order, max_characters) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		jdbcTemplate.query(selectDimPrefsQuery, new String[] { sourceCubeMetaId }, 
				new GenericResultsProcessor(dimPrefsMapper, jdbcTemplate, psInsert, null, false, objectIdMap));

		
		// Attribute copies take their row ids from this generator, whereas the preference copy
		// used uuidGenerator and passed null to its processor.
		com.melnenix.framework.persistence.IdGenerator numericIdGenerator = new MySqlAutoIncrementIdGenerator();
		
		String selectDimPrefsViewAttrQuery = "select va.em_dim_prefs_view_attr_id, va.em_dim_prefs_id, va.column_meta_id, va.display_order from dim_prefs_view_attributes va join obj_em_dim_prefs dp on dp.em_dim_prefs_id = va.em_dim_prefs_id join dimension_meta d on d.dimension_meta_id = dp.dim_meta_id where d.cube_meta_id = ?";
		String psInsert2 = "insert into dim_prefs_view_attributes(em_dim_prefs_view_attr_id, em_dim_prefs_id, column_meta_id, display_order) values (?,?,?,?)";
		
		// View attributes and row-snapshot attributes have the same four-column shape, so one
		// method copies both, using different queries and insert statements.
		cloneViewAttributes(sourceCubeMetaId, objectIdMap, dimIdPrefMap, numericIdGenerator, selectDimPrefsViewAttrQuery, psInsert2);
		
		
		String selectDimPrefsSnapshotViewAttrQuery = "select va.dim_prefs_row_snapshot_attr, va.em_dim_prefs_id, va.column_meta_id, va.display_order from dim_prefs_row_snapshot_attr va join obj_em_dim_prefs dp on dp.em_dim_prefs_id = va.em_dim_prefs_id join dimension_meta d on d.dimension_meta_id = dp.dim_meta_id where d.cube_meta_id = ?";
		String psInsert3 = "insert into dim_prefs_row_snapshot_attr(dim_prefs_row_snapshot_attr, em_dim_prefs_id, column_meta_id, display_order) values (?,?,?,?)";
		
		cloneViewAttributes(sourceCubeMetaId, objectIdMap, dimIdPrefMap, numericIdGenerator, selectDimPrefsSnapshotViewAttrQuery, psInsert3);
		
    }
	
	/**
	 * Each selected attribute row is pointed to the new preference id and the copied column id,
	 * and its display order is kept.
	 */
	private void cloneViewAttributes(String sourceCubeMetaId,
			Map<String, String> objectIdMap,
			final Map<String, String> dimIdPrefMap,
			com.melnenix.framework.persistence.IdGenerator numericIdGenerator, String selectDimPrefsViewAttrQuery,
			String psInsert2) {
		ColumnMapper dimPrefsViewAttrMapper = new ColumnMapper() {

			public void mapColumns(ResultSet selectRs, PreparedStatement psInsert, Map<String, String> objectIdMap) throws SQLException {
				// Only parameters 2 to 4 are set here; parameter 1, the row id, is not, and this
				// call hands numericIdGenerator to the processor. A preference id that is absent
				// from dimIdPrefMap gives null.
				psInsert.setString(2, dimIdPrefMap.get(selectRs.getString(2)));
				psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
				psInsert.setInt(4,selectRs.getInt(4));
			}
		};
		
		jdbcTemplate.query(selectDimPrefsViewAttrQuery, new String[] { sourceCubeMetaId }, 
				new GenericResultsProcessor(dimPrefsViewAttrMapper, jdbcTemplate, psInsert2, numericIdGenerator, false, objectIdMap));
	}

}
