/*
 * Fills feedback measure values from one cube node: fetchMeasureData stores the node returned by
 * getIntersectionNode, and getMeasureValue then reads each plain measure from that stored node.
 */
package com.melnenix.viewer.feedback.logic;

import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.TreeNode;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMFeedback;
import com.dorsavik.cubem.model.MeasureMeta;

public class FeedbackSimpleMeasureProcessor extends FeedbackMeasureProcessor {

    private TreeNode node;

    public FeedbackSimpleMeasureProcessor(Cube cube, CubeMeta cubeMeta) {
        super(cube, cubeMeta);
    }

    @Override
    public void fetchMeasureData(EMFeedback feedback) {
        this.node = getIntersectionNode(feedback);
    }

    @Override
    protected double getMeasureValue(MeasureMeta m) {
        // A calculated measure throws IllegalArgumentException, which stops the whole
        // processFeedback loop for that feedback.
        if (m.isCalculatedMeasure()) {
            throw new IllegalArgumentException("Unexpected type of measure " + m.getName()
                    + " is a calculate measure");
        }
        // A NaN value from the node is reported as 0.0, so a measure with no data yields zero.
        return Double.isNaN(this.node.getMeasureValue(this.cube.getMeasure(m.getName())).doubleValue()) ? 0.0
            : this.node.getMeasureValue(this.cube.getMeasure(m.getName())).doubleValue();
    }
}
