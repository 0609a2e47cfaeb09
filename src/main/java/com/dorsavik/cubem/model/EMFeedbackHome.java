package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.Date;
import java.util.List;

/**
 * Feedback lookups. These finders declare ObjectNotFoundException, so a missing result may be
 * reported by throwing rather than by returning an empty list.
 */
public interface EMFeedbackHome extends GenericHome<EMFeedback> {
    public List<EMFeedback> findByACUserID(String acUserID) throws ObjectNotFoundException;

    public List<EMFeedback> findByCubeMetaID(String cubeMetaID) throws ObjectNotFoundException;
    
    /**
     * @param cubeMetaId
     * @param date1
     * @param date2
     * @param dimension
     * @param disposition1
     * @param disposition2
     * @return the matching feedback
     * @throws ObjectNotFoundException 
     */
    public List<EMFeedback> findByCubeMetaIDandDateRangeDimensionAndDispositionRange(
			String cubeMetaId, Date date1, Date date2, String dimension,
			String disposition1, String disposition2) throws ObjectNotFoundException;

    /**
     * @param cubeMetaId
     * @param date1
     * @param date2
     * @param disposition
     * @param type
     * @return the matching feedback
     * @throws ObjectNotFoundException 
     */
    public List<EMFeedback> findByCubeandDateandDispandType(
			String cubeMetaId, Date date1, Date date2, String disposition,
			String type) throws ObjectNotFoundException;

    /**
     * @param cubeMetaId
     * @param date1
     * @param date2
     * @param disposition
     * @param type
     * @param acUserID
     * @return the matching feedback
     * @throws ObjectNotFoundException 
     */
    public List<EMFeedback> findByCubeandDateandDispandTypeandUser (
			String cubeMetaId, Date date1, Date date2, String disposition,
			String type, String acUserID) throws ObjectNotFoundException;
    
    /**
     * @param cubeMetaId
     * @param sdmFeedbackId
     * @return EMFeedback
     */
    public EMFeedback findByCubeMetaIDAndSdmFeedbackID(String cubeMetaId, String sdmFeedbackId) throws ObjectNotFoundException;
    
    /**
     * @param disposition
     * @param cubeMetaId
     * @return the matching feedback
     * @throws ObjectNotFoundException 
     */
    public List<EMFeedback> findByDispositionAndCubeMetaId(String disposition,
			String cubeMetaId)throws ObjectNotFoundException ;

	/**
	 * @param feedbackWorkFlowId
	 * @return the matching feedback
	 * @throws ObjectNotFoundException 
	 */
	public List<EMFeedback> findByFeedbackWorkFlowID(String feedbackWorkFlowId) throws ObjectNotFoundException;
}
