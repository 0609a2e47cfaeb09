/*
 * Holds the online feedback settings for one dataset: four on/off flags for add, move, rename and
 * map, plus numeric settings for weight, specificity, time and add-node depth. Specificity, time
 * and add-node depth each pair a double value with an int ...Conditon setting, while weight has
 * none. An id can be set, but no getter for it is declared.
 */
package com.dorsavik.expensemap.model3;

public interface OnlineFeedbackConfiguration {

    void setId(String id);

    DataSet getDataSet();

    void setDataSet(DataSet dataSet);

    boolean isAddFeedbackEnabled();

    void setAddFeedbackEnabled(boolean addFeedbackEnabled);

    boolean isMoveFeedbackEnabled();

    void setMoveFeedbackEnabled(boolean moveFeedbackEnabled);

    boolean isRenameFeedbackEnabled();

    void setRenameFeedbackEnabled(boolean renameFeedbackEnabled);

    boolean isMapFeedbackEnabled();

    void setMapFeedbackEnabled(boolean mapFeedbackEnabled);

    double getWeight();

    void setWeight(double weight);

    double getSpecificity();

    void setSpecificity(double specificity);

    double getTime();

    void setTime(double time);

    double getAddNodeDepth();

    void setAddNodeDepth(double addNodeDepth);

    int getSpecificityConditon();

    void setSpecificityConditon(int specificityConditon);

    int getTimeConditon();

    void setTimeConditon(int timeConditon);

    int getAddNodeDepthConditon();

    void setAddNodeDepthConditon(int addNodeDepthConditon);

}
