package com.melnenix.spendmanager.cubemanagementui.forms.jobs;

import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;

import org.apache.commons.collections.Factory;

/**
 * Creates the id sync rule entries of a {@link CheckCubeJobsForm}'s lazy list, so Struts can
 * populate idSyncRuleInfo[i] request properties.
 */
class IdSyncRuleInfoFactory implements Factory {

    /**
     * @param form the form whose list the entries are for (not used)
     */
    IdSyncRuleInfoFactory(CheckCubeJobsForm form) {
    }

    /**
     * A new rule on each call, so no two indexes of the lazy list share an instance.
     */
    public Object create() {
        return new IdSyncRuleInfo();
    }
}
