package com.dorsavik.expensemap.analytic;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.List;

/**
 * Provides methods to handle a {@link Analytic} type object.
 */
public interface AnalyticHome extends GenericHome<Analytic> {

	/**
	 * Populates a new Analytic Object.
	 * 
	 * @return the new Analytic object.
	 */
	public Analytic create();

	/**
	 * Populates a List of Analytics which have reportId in reportIds param's
	 * parent hierarchy
	 * 
	 * @param reportId
	 * @return List of Analytic
	 * @throws ObjectNotFoundException
	 */
	public List<Analytic> findByReportId(Integer reportId)
			throws ObjectNotFoundException;

	/**
	 * Populates a List of Analytics which have reportIds in reportIds param's
	 * parent hierarchy
	 * 
	 * @param eriReportIds
	 *            (String array format) .
	 * @return List of Analytic
	 */
	public List<Analytic> findByEriReportIds(final String[] eriReportIds);

	/**
	 * Returns Owner Analytic which is at the top of its hierarchy. Analytic
	 * returned by this method has reportID of reportId in its parent's
	 * hierarchy.
	 * 
	 * @param reportID
	 * @return Analytic
	 * @throws ObjectNotFoundException
	 */
	public Analytic findOwnerAnalyticByReportID(Integer reportID)
			throws ObjectNotFoundException;

	/**
	 * Returns List of Analytics with createdBy field set to @param acUserId
	 * 
	 * @param acUserId
	 * @return List of Analytic
	 */
	public List<Analytic> findByACUserID(final String acUserId);

	/**
	 * Returns an Analytic with reportID set to @param reportId and createdBy
	 * field set to @param acUserId
	 * 
	 * @param acUserId
	 * @param reportId
	 * @return Analytic
	 * @throws ObjectNotFoundException
	 */
	public Analytic findByACUserIDAndReportID(String acUserId, Integer reportId)
			throws ObjectNotFoundException;

	/**
	 * Populates a List of Analytics which have cubeMetaId Id in query
	 * (MEM_CONTEXT_DIM and CategoryId combo key) and have createdUserId which
	 * is same as param userId or belongs to project which user belongs.
	 * 
	 * @param cubeMetaId
	 *            (MEM_CONTEXT_DIM and CategoryId combo key)
	 * @param userId
	 *            (User Id of the context).
	 * @return List of All Analytic for the MemberContext/category& User.
	 */
	public List<Analytic> findByCubeMetaIDAndACUserID(String cubeMetaId,
			String userId);

	/**
	 * Returns the valid Analytics of MemberContext for Analytic
	 * Owner Reports
	 * 
	 * 
	 * @param cubeMetaId
	 */
	public List<Analytic> findValidOwnerAnalyticByCubeMetaId(String cubeMetaId)
			throws ObjectNotFoundException;
}
