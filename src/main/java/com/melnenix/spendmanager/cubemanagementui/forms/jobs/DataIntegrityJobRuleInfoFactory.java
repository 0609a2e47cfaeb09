package com.melnenix.spendmanager.cubemanagementui.forms.jobs;

import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;

import org.apache.commons.collections.Factory;

/**
 * Creates the rule entries of a {@link DataIntegrityJobForm}'s lazy list, so Struts can populate
 * dataIntegrityJobRuleInfo[i] request properties.
 */
class DataIntegrityJobRuleInfoFactory implements Factory {

    /**
     * @param form the form whose list the entries are for (not used)
     */
    DataIntegrityJobRuleInfoFactory(DataIntegrityJobForm form) {
    }

    /**
     * Returns a new empty rule on each call, so every index the lazy list fills gets its own
     * instance.
     */
    public Object create() {
        return new DataIntegrityJobRuleInfo();
    }
}
