/*
 * Backs one condition row of the analytics wizard form by passing every rule getter and setter
 * straight through to a single AnalyticCondition, so form binding and code that reads
 * getCondition() see the same values. Beside that rule the holder keeps what the condition does
 * not: the option lists the row's choices are filled from and three flags for which choices are
 * enabled. reset clears only the rule; option lists and flags survive it.
 */
package com.melnenix.analytics.controllers.actionforms;

import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.ColumnType;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.PercentTotalOptions;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;

import java.util.List;

import org.apache.struts.util.LabelValueBean;

/**
 * One condition row of the analytics wizard. The rule itself is kept in an {@link AnalyticCondition}
 * (see {@link #getCondition()}); beside it the holder keeps the option lists the row offers and
 * which of its choices are enabled.
 */
public class ConditionHolder {

    /**
     * Created once with the holder and never replaced, so the getters and setters below always
     * reach the same condition.
     */
    private final AnalyticCondition condition = new AnalyticConditionImpl();

    /**
     * The option lists stay null until set and are not cleared by reset.
     */
    private List<LabelValueBean> dimensionList;

    private List<AttributeHolder> attributeList;

    private List<LabelValueBean> operatorList;

    private List<LabelValueBean> levelList;

    /**
     * The category choice starts enabled, while cumulative and percent start disabled.
     */
    private boolean categoryEnabled = true;

    private boolean cumulativeEnabled;

    private boolean percentEnabled;

    public ConditionHolder() {
    }

    /**
     * @return the rule of this row
     */
    public AnalyticCondition getCondition() {
        // The field itself is returned, so changes made through it show in this holder's getters
        // and the reverse.
        return condition;
    }

    /**
     * Clears the rule (see {@link AnalyticCondition#reset()}); the option lists and display names
     * are kept.
     */
    public void reset() {
        // Touches only the condition; the option lists and the three enabled flags keep their
        // values.
        condition.reset();
    }

    public String getCategory() {
        return condition.getCategory();
    }

    public void setCategory(String category) {
        condition.setCategory(category);
    }

    public String getCategoryDisplayName() {
        return condition.getCategoryDisplayName();
    }

    public void setCategoryDisplayName(String categoryDisplayName) {
        condition.setCategoryDisplayName(categoryDisplayName);
    }

    public String getAttribute() {
        return condition.getAttribute();
    }

    public void setAttribute(String attribute) {
        condition.setAttribute(attribute);
    }

    public String getAttributeDisplayName() {
        return condition.getAttributeDisplayName();
    }

    public void setAttributeDisplayName(String attributeDisplayName) {
        condition.setAttributeDisplayName(attributeDisplayName);
    }

    /**
     * Column type of the chosen attribute, stored on the condition next to the attribute name.
     */
    public ColumnType getSelectedAttributeType() {
        return condition.getSelectedAttributeType();
    }

    public void setSelectedAttributeType(ColumnType selectedAttributeType) {
        condition.setSelectedAttributeType(selectedAttributeType);
    }

    public ConditionType getType() {
        return condition.getType();
    }

    public void setType(ConditionType type) {
        condition.setType(type);
    }

    public String getOperator() {
        return condition.getOperator();
    }

    public void setOperator(String operator) {
        condition.setOperator(operator);
    }

    public String getLowLimit() {
        return condition.getLowLimit();
    }

    public void setLowLimit(String lowLimit) {
        condition.setLowLimit(lowLimit);
    }

    public String getHighLimit() {
        return condition.getHighLimit();
    }

    public void setHighLimit(String highLimit) {
        condition.setHighLimit(highLimit);
    }

    public String getLevel() {
        return condition.getLevel();
    }

    public void setLevel(String level) {
        condition.setLevel(level);
    }

    public boolean isCumulative() {
        return condition.isCumulative();
    }

    public void setCumulative(boolean cumulative) {
        condition.setCumulative(cumulative);
    }

    public PercentTotalOptions getPercentTotalOption() {
        return condition.getPercentTotalOption();
    }

    /**
     * Typed form; the overload below takes the option by name, and both store it on the same
     * condition.
     */
    public void setPercentTotalOption(PercentTotalOptions percentTotalOption) {
        condition.setPercentTotalOption(percentTotalOption);
    }

    /**
     * @param percentTotalOption the option by name
     */
    public void setPercentTotalOption(String percentTotalOption) {
        // Turning the name into a PercentTotalOptions, and what happens on an unknown name, is up
        // to the condition.
        condition.setPercentTotalOption(percentTotalOption);
    }

    /**
     * Kept on the condition like every other rule property, so it is cleared by reset.
     */
    public boolean isHiddenRule() {
        return condition.isHiddenRule();
    }

    public void setHiddenRule(boolean hiddenRule) {
        condition.setHiddenRule(hiddenRule);
    }

    public List<LabelValueBean> getDimensionList() {
        return dimensionList;
    }

    public void setDimensionList(List<LabelValueBean> dimensionList) {
        this.dimensionList = dimensionList;
    }

    /**
     * Holds AttributeHolder rather than LabelValueBean because the attribute options carry more
     * than a label and value.
     */
    public List<AttributeHolder> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List<AttributeHolder> attributeList) {
        this.attributeList = attributeList;
    }

    public List<LabelValueBean> getOperatorList() {
        return operatorList;
    }

    public void setOperatorList(List<LabelValueBean> operatorList) {
        this.operatorList = operatorList;
    }

    public List<LabelValueBean> getLevelList() {
        return levelList;
    }

    public void setLevelList(List<LabelValueBean> levelList) {
        this.levelList = levelList;
    }

    /**
     * The three enabled flags live only on the holder, not on the condition, so reset leaves them
     * as they are.
     */
    public boolean isCategoryEnabled() {
        return categoryEnabled;
    }

    public void setCategoryEnabled(boolean categoryEnabled) {
        this.categoryEnabled = categoryEnabled;
    }

    /**
     * Only tells whether the cumulative choice is offered; the chosen value is isCumulative on the
     * condition.
     */
    public boolean isCumulativeEnabled() {
        return cumulativeEnabled;
    }

    public void setCumulativeEnabled(boolean cumulativeEnabled) {
        this.cumulativeEnabled = cumulativeEnabled;
    }

    /**
     * Only tells whether the percent choice is offered; the chosen option is
     * getPercentTotalOption.
     */
    public boolean isPercentEnabled() {
        return percentEnabled;
    }

    public void setPercentEnabled(boolean percentEnabled) {
        this.percentEnabled = percentEnabled;
    }
}
