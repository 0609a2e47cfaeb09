/*
 * Declares a serializable condition attached to an AnalyticMaster. It holds the attribute and
 * category tested, each with a display name, the source table, an operator with its own display
 * name, text low and high limits with virtual counterparts, a ConditionType, a level, and a
 * sequence number among sibling conditions. It also carries cumulative and hidden-rule flags, a
 * percent-of-total option and the attribute's ColumnType. The interface declares accessors and
 * reset but no evaluation method.
 */
package com.dorsavik.expensemap.analytic;

import java.io.Serializable;

/**
 * This interface is used for any sort of conditions that may be applied to an
 * analytic.
 */

public interface AnalyticCondition extends Serializable {

    public Integer getId();

    public void setId(Integer id);

    public AnalyticMaster getMaster();

    public void setMaster(AnalyticMaster analyticMaster);

    /**
     * Position of this condition within its master's list of conditions.
     */
    public int getSequenceNo();

    public void setSequenceNo(int sequenceNumber);

    public String getAttribute();

    public void setAttribute(String colName);

    public String getAttributeDisplayName();

    public void setAttributeDisplayName(String attributeDisplayName);

    public String getCategory();

    public void setCategory(String category);

    public String getCategoryDisplayName();

    public void setCategoryDisplayName(String categoryDisplayName);

    /**
     * Limits are kept as strings whatever the attribute's ColumnType, so numeric and date bounds
     * must be parsed by whoever applies the condition.
     */
    public String getHighLimit();

    public void setHighLimit(String highLimit);

    public String getLowLimit();

    public void setLowLimit(String lowLimit);

    /**
     * Operator is stored as plain text; ColumnType.getValidOperators supplies the Operator choices
     * for an attribute type, and their values can be stored here.
     */
    public String getOperator();

    public void setOperator(String operator);

    public PercentTotalOptions getPercentTotalOption();

    /**
     * Two setter overloads exist, one taking the enum and one taking a String; the string form's
     * conversion is left to the implementation.
     */
    public void setPercentTotalOption(PercentTotalOptions opt);

    public void setPercentTotalOption(String opt);

    public ConditionType getType();

    public void setType(ConditionType type);

    public String getLevel();

    public void setLevel(String level);

    public boolean isCumulative();

    public void setCumulative(boolean cumulative);

    public ColumnType getSelectedAttributeType();

    public void setSelectedAttributeType(ColumnType selectedAttributeType);

    public String getTableName();

    public void setTableName(String tableName);

    public String getOperatorDisplayName();

    public void setOperatorDisplayName(String operatorDisplayName);

    public boolean isHiddenRule();

    public void setHiddenRule(boolean hiddenRule);

    public void reset();

    public String getVirtualLowLimit();

    public void setVirtualLowLimit(String loLimit);

    public String getVirtualHighLimit();

    public void setVirtualHighLimit(String hiLimit);

}
