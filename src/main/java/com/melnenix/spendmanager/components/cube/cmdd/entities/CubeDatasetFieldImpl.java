package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;

/**
 * Implementation of {@link CubeDatasetField}.
 */

public class CubeDatasetFieldImpl extends FieldImpl implements CubeDatasetField {
    
    private String role;
    private boolean isSystem;
    private boolean isOlap;
    
    /**
     * Package-private so classes in this package can reach the owning dataset directly.
     */
    CubeDataset cubeDataset;

    /**
     * Returns <code>true</code> if field is used in data model.
     * 
     * @return
     */
    public boolean isOlap() {
        return isOlap;
    }

    /**
     * Sets <code>true</code> if field is used in data model. Otherwise sets <code>false</code>.
     *
     * @param isOlap
     */
    public void setOlap(boolean isOlap) {
        this.isOlap = isOlap;
    }
    
    /**
     * Identifies if this field is part of pre-defined set of system fields.
     *
     * @see {@link CubeDatasetField#isSystem}
     * 
     * @return
     */
    public boolean isSystem() {
        return this.isSystem;
    }
    
    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }
    
    
    /**
     * Returns role of attribute in data model (ex. MEASURE).
     * 
     * @return
     */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Returns <code>true</code> if this corresponds to measure.
     * 
     * @return
     */
    public boolean isMeasure() {
        boolean isMeasure = false;
        // The role match is case sensitive, and a null role is never a measure.
        if ( "MEASURE".equals(this.role) ) {
            isMeasure = true;
        }
        return isMeasure;
    }
    
    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField#setDataset(com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset)
     */
    public void setDataset(CubeDataset parent) {
        this.cubeDataset = parent;
    }
    
    public CubeDataset getDataset() {
        return cubeDataset;
    }
}
