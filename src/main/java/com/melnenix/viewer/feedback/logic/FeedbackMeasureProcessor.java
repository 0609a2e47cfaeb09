package com.melnenix.viewer.feedback.logic;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.EMFeedbackMeasure;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.model.impl.EMFeedbackMeasureImpl;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.BookMarkUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.Locale;

/**
 * This abstract class contains the model for processing an {@link EMFeedback}, filling
 * the measure values for each feedback measure based on the respective measure meta
 *  
 */
public abstract class FeedbackMeasureProcessor {
    /**
     * Logger shared by every subclass; entries are tagged with the calling method name.
     */
    private final static ClassLogger LOGGER = ClassLogger.getInstance(FeedbackMeasureProcessor.class);

    /** the cube to process the data against */
    protected Cube cube;

    /** the measures of the specified cube */
    protected Measure[] measures;

    protected CubeMeta cubeMeta;

    protected ZSession zs;

    /**
     * Fallback node whose every cube measure is summed to 0.0, so lookups still find a value when
     * no real intersection node can be read.
     */
    protected TreeNode dummy;

    /**
     * Captures the cube's measures once and primes the fallback node with a zero for each of them.
     */
    public FeedbackMeasureProcessor(Cube cube, CubeMeta cubeMeta) {
        this.cube = cube;
        this.measures = cube.getMeasures();
        this.cubeMeta = cubeMeta;
        this.dummy = new TreeNode();
        for (Measure m : this.measures) {
            dummy.sumMeasure(m.getName(), 0.0);
        }
    }

    /**
     * Rebuilds the session from the feedback's bookmark, in US locale, for the feedback's user and
     * cube meta; it must run before the intersection node is looked up, which reads the data set
     * and user from it.
     */
    private void buildZession(EMFeedback feedback) {
        try {
            EMBookmark bookmark = feedback.getEmBookmark();
            this.zs = BookMarkUtil.genZSession(bookmark, null, Locale.US, feedback.getAcUser(),
                feedback.getCubeMeta().getId(), false, null, null);
        } catch (ObjectNotFoundException e) {
            // A missing bookmark object is rethrown as an unchecked system error after logging, so
            // processing of this feedback stops.
            EmSystemException err = new EmSystemException("errkey.unknown.10001", e.getMessage(), e);
            LOGGER.error("updateFeedBack", "Error while updating feedback measures: " + e.getMessage(), err);
            throw err;
        }
    }

    /**
     * Returns the cube root node restricted by the user's dimensional view, or the zero-filled
     * fallback node when no security filter applies, the user lacks ViewData on the feedback's
     * dimension, or the cube query fails.
     */
    protected final TreeNode getIntersectionNode(EMFeedback feedback) {
        TreeNode node = null;
        if (FilterService.getInstance().hasSecurityFilter(zs.getDataSet(), feedback.getAcUser())
                && ACManager.getManager().hasPermission(feedback.getAcUser(), "ViewData",
                    feedback.getDimensionMeta().getACObject())) {
            String dimensionalViewClause = FilterService.getInstance().getLeafConstraintClause(this.cube, zs, false,
                true);
            TreeNodeAttributes attr = new TreeNodeAttributes();
            attr.setFilterSqlWhereClause(dimensionalViewClause);
            attr.setUsername(zs.getUser().getName());
            for (Measure measure : this.measures) {
                attr.addMeasure(measure);
            }
            try {
                node = CubeServiceProvider.getOlapService().getRootNode(this.cube, attr);
            } catch (CubeException ce) {
                // A failed cube query yields zeros instead of an error.
                node = dummy;
            }
        } else {
            node = dummy;
        }
        return node;
    }

    /**
     * For each {@link MeasureMeta} of the cube meta, the value of the matching
     * {@link EMFeedbackMeasure} is set; if the feedback has no such measure yet, a new
     * {@link EMFeedbackMeasure} is created and added to the feedback.
     * 
     * @param feedback the feedback to process
     * @return the processed feedback
     */
    public final EMFeedback processFeedback(EMFeedback feedback) {
        // Order matters: the session must exist before the data fetch, and the data must be
        // fetched before any measure value is read.
        buildZession(feedback);
        fetchMeasureData(feedback);

        // Every measure meta of the cube meta ends up with exactly one value on the feedback:
        // existing measures are overwritten, missing ones are created and attached.
        for (MeasureMeta m : this.cubeMeta.getMeasureMetas()) {
            EMFeedbackMeasure fbMeasure = feedback.getMeasureByName(m.getName());
            if (fbMeasure == null) {
                fbMeasure = new EMFeedbackMeasureImpl();
                fbMeasure.setEmFeedback(feedback);
                fbMeasure.setMeasureMeta(m);
                fbMeasure.setMeasureValue(getMeasureValue(m));
                feedback.getEMFeedbackMeasures().add(fbMeasure);
            } else {
                fbMeasure.setMeasureValue(getMeasureValue(m));
            }
        }

        return feedback;
    }

    /**
     * Fetch all required data for the given feedback. This method is called once per
     * processed feedback, before any measure value is read.
     * 
     * @param feedback the feedback being processed
     */
    protected abstract void fetchMeasureData(EMFeedback feedback);

    protected abstract double getMeasureValue(MeasureMeta m);
}
