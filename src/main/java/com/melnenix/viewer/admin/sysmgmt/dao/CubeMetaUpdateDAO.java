package com.melnenix.viewer.admin.sysmgmt.dao;

/**
 * 
 * DAO to be used for updating the old cube meta id
 * 
 */
public interface CubeMetaUpdateDAO {
	/**
	 * Update all the tables related with cube meta id. 
	 * Tables cube_meta, cube_summary, dataset, dimension_meta, fact_meta,
	 *             obj_em_bookmark, obj_em_feedback, cube_lmyra_config, default_charting_preferences,
	 *             dashboard_pdf_master, analytics_report_master, obj_em_cube_prefs
	 * @param oldCubeMetaID
	 * @param newCubeMetaID
	 * @throws Exception
	 */

	public void updateCubeMetaId(String oldCubeMetaID, String newCubeMetaID)
			throws Exception;
}
