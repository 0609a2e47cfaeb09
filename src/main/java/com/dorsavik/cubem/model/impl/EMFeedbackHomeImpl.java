/*
 * Spring repository, registered as feedbackHome, that finds EMFeedback records by running named
 * queries. Each finder passes a query name, false and its arguments as a positional array to the
 * inherited executeQuery, so the array order must match the query's parameter order. With
 * Propagation.SUPPORTS, calls join the caller's transaction if there is one and otherwise run
 * without one.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackHome;
import com.dorsavik.dao.impl.AbstractGenericHomeImpl;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Home Object for domain model class Feedback.
 * 
 * @see com.dorsavik.cubem.model.EMFeedback
 * 
 */
@Repository("feedbackHome")
@Transactional(propagation = Propagation.SUPPORTS)
public class EMFeedbackHomeImpl extends AbstractGenericHomeImpl<EMFeedback> implements EMFeedbackHome {

    /**
     * Gives the base class the concrete entity class it works with.
     */
    public EMFeedbackHomeImpl() {
        super(EMFeedbackImpl.class);
    }

    public List<EMFeedback> findByACUserID(String userId) throws ObjectNotFoundException {
        return executeQuery("EMFeedback.byACUserID", false, new Object[] { userId });
    }

    public List<EMFeedback> findByCubeMetaID(final String cubeId) throws ObjectNotFoundException
    {
        return executeQuery("EMFeedback.byCubeMetaID", false, new Object[] { cubeId });
    }

    public List<EMFeedback> findByCubeMetaIDandDateRangeDimensionAndDispositionRange(
            String cubeMetaID, Date startDate, Date endDate, String dimension, String DispositionOne, String DispositionTwo)
            throws ObjectNotFoundException {
        // Six parameters in this order: cube id, start date, end date, dimension, and the two
        // dispositions.
        return executeQuery("EMFeedback.byCubeMetaIDandDateRangeDimensionAndDispositionRange", false, new Object[] { cubeMetaID, startDate, endDate, dimension, DispositionOne, DispositionTwo });
    }

    public List<EMFeedback> findByCubeandDateandDispandType(String cubeMetaID, Date startDate, Date endDate, String Disposition, String FeedBackType) throws ObjectNotFoundException
    {
        return executeQuery("EMFeedback.byCubeandDateandDispandType", false, new Object[] { cubeMetaID, startDate, endDate, Disposition, FeedBackType });
    }

    public List<EMFeedback> findByCubeandDateandDispandTypeandUser(String cubeMetaID, Date startDate, Date endDate, String Disposition, String FeedBackType, String ACUserID) throws ObjectNotFoundException
    {
        // Same parameters as the method above, with the user id added as the sixth.
        return executeQuery("EMFeedback.byCubeandDateandDispandTypeandUser", false, new Object[] { cubeMetaID, startDate, endDate, Disposition, FeedBackType, ACUserID });
    }

    /**
     * Empty override of the inherited hook, so no extra step is done for feedback here.
     */
    @Override
    public void preRemove(final EMFeedback object)
    {
    }

    public EMFeedback findByCubeMetaIDAndSdmFeedbackID(String cubeMetaID, String sdmFeedbackId)
            throws ObjectNotFoundException {
        List<EMFeedback> list = executeQuery("EMFeedback.byCubeMetaIDAndSdmFeedbackID", false, new Object[] { cubeMetaID, sdmFeedbackId });
        // A null or empty result gives null rather than an exception; when several rows match,
        // only the first in the query's order is returned.
        if(list != null && list.size() > 0)
        {
            return list.get(0);
        }
        return null;
    }

    public List<EMFeedback> findByFeedbackWorkFlowID(String feedbackWorkFlowID)
            throws ObjectNotFoundException {
        return executeQuery("EMFeedback.ByFeedbackWorkFlowID", false, new Object[] { feedbackWorkFlowID });
    }

    public List<EMFeedback> findByDispositionAndCubeMetaId(String disposition,
            String cubeMetaId) throws ObjectNotFoundException {
        // Unlike the other finders, the disposition comes before the cube id.
        return executeQuery("EMFeedback.byDispositionAndCubeMetaId", false, new Object[] { disposition,cubeMetaId });
    }
}
