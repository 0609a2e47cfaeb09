package com.melnenix.spendmanager.cubemanagementui.forms.jobs;

import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;

import org.apache.commons.collections.Factory;

/**
 * Creates the id sync rule entries of a {@link CheckCubeJobsForm}'s lazy list, so Struts can
 * populate idSyncRuleInfo[i] request properties.
 */
class CheckCubeJobsFormClosure implements Factory {

    private final CheckCubeJobsForm form;

    CheckCubeJobsFormClosure(CheckCubeJobsForm form) {
        this.form = form;
    }

    public Object create() {
        return new IdSyncRuleInfo();
    }
}
