/*
 * Holds one dimension's name and seven boolean rule flags that say which integrity checks are on
 * for it. DataIntegrityCheckJobRequestData reads and writes these flags by reflection using their
 * field names, so the names are part of the map format: renaming a flag stops maps written under
 * the old name from decoding, and adding a non-boolean field breaks encoding.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

public class DataIntegrityJobRuleInfo {

    /**
     * The only non-boolean field; the request data serializer skips it by this exact name and
     * stores it in the map key instead.
     */
    private String  dimensionName;

    /**
     * Flags default to false, and only true ones are written to the map, so a flag missing from
     * the map decodes as false.
     */
    private  boolean  checkMissingFksRuleEnable;
    private  boolean  checkFactNotInSyncWithDimensionEnable;
    private  boolean  checkFactDimLegacyIdNotInDimensionRuleEnable;
    private  boolean  checkFactDimSysIdNotInDimensionEnable;
    private  boolean  checkNullDimensionLegacyIdRuleEnable;
    private  boolean  checkNullFullNmRuleEnable;
    private  boolean  checkMultiOccurencesOfDimParentIdEnable;
    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public boolean isCheckMissingFksRuleEnable() {
        return checkMissingFksRuleEnable;
    }

    public void setCheckMissingFksRuleEnable(boolean checkMissingFksRuleEnable) {
        this.checkMissingFksRuleEnable = checkMissingFksRuleEnable;
    }

    public boolean isCheckFactNotInSyncWithDimensionEnable() {
        return checkFactNotInSyncWithDimensionEnable;
    }

    public void setCheckFactNotInSyncWithDimensionEnable(
            boolean checkFactNotInSyncWithDimensionEnable) {
        this.checkFactNotInSyncWithDimensionEnable = checkFactNotInSyncWithDimensionEnable;
    }

    public boolean isCheckFactDimLegacyIdNotInDimensionRuleEnable() {
        return checkFactDimLegacyIdNotInDimensionRuleEnable;
    }

    public void setCheckFactDimLegacyIdNotInDimensionRuleEnable(
            boolean checkFactDimLegacyIdNotInDimensionRuleEnable) {
        this.checkFactDimLegacyIdNotInDimensionRuleEnable = checkFactDimLegacyIdNotInDimensionRuleEnable;
    }

    public boolean isCheckFactDimSysIdNotInDimensionEnable() {
        return checkFactDimSysIdNotInDimensionEnable;
    }

    public void setCheckFactDimSysIdNotInDimensionEnable(
            boolean checkFactDimSysIdNotInDimensionEnable) {
        this.checkFactDimSysIdNotInDimensionEnable = checkFactDimSysIdNotInDimensionEnable;
    }

    public boolean isCheckNullDimensionLegacyIdRuleEnable() {
        return checkNullDimensionLegacyIdRuleEnable;
    }

    public void setCheckNullDimensionLegacyIdRuleEnable(
            boolean checkNullDimensionLegacyIdRuleEnable) {
        this.checkNullDimensionLegacyIdRuleEnable = checkNullDimensionLegacyIdRuleEnable;
    }

    public boolean isCheckNullFullNmRuleEnable() {
        return checkNullFullNmRuleEnable;
    }

    public void setCheckNullFullNmRuleEnable(boolean checkNullFullNmRuleEnable) {
        this.checkNullFullNmRuleEnable = checkNullFullNmRuleEnable;
    }

    public boolean isCheckMultiOccurencesOfDimParentIdEnable() {
        return checkMultiOccurencesOfDimParentIdEnable;
    }

    public void setCheckMultiOccurencesOfDimParentIdEnable(
            boolean checkMultiOccurencesOfDimParentIdEnable) {
        this.checkMultiOccurencesOfDimParentIdEnable = checkMultiOccurencesOfDimParentIdEnable;
    }

    /**
     * True when at least one flag is set: with only checkNullFullNmRuleEnable true it returns
     * true, and with all seven false it returns false. The same condition decides whether toMap
     * writes a rule entry for this info. Because the flags are listed by hand, a new flag must
     * also be added here.
     */
    public boolean isDimensionSelected(){
         return checkMissingFksRuleEnable
                       || checkFactNotInSyncWithDimensionEnable
                       || checkFactDimLegacyIdNotInDimensionRuleEnable
                       || checkFactDimSysIdNotInDimensionEnable
                       || checkNullDimensionLegacyIdRuleEnable
                       || checkNullFullNmRuleEnable
                       || checkMultiOccurencesOfDimParentIdEnable;
    }
}
