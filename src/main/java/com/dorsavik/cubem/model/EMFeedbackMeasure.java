/*
 * One measure value on a feedback, linking an EMFeedback and a MeasureMeta to a double;
 * EMFeedback.getMeasureByName returns these.
 */
package com.dorsavik.cubem.model;

public interface EMFeedbackMeasure {

    public String getId();

    public void setId(String id);

    public EMFeedback getEmFeedback();

    public void setEmFeedback(EMFeedback emFeedback);

    public MeasureMeta getMeasureMeta();

    public void setMeasureMeta(MeasureMeta measureMeta);

    public double getMeasureValue();

    public void setMeasureValue(double measureValue);
}
