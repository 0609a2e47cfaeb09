/*
 * Struts form holding an indexed list of data integrity job rule entries and a flag for checking
 * fact integrity. reset rebuilds the list as a lazy list bound to this form and clears the flag,
 * so each request starts fresh before its indexed and checkbox parameters are applied through the
 * accessors below.
 */
package com.melnenix.spendmanager.cubemanagementui.forms.jobs;

import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityJobRuleInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.ListUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class DataIntegrityJobForm  extends ActionForm{

    private static final long serialVersionUID = 7061643740498243464L;
    /**
     * Null until reset or the list setter runs, and the indexed accessors dereference it directly,
     * so one of those must come first.
     */
    protected List<DataIntegrityJobRuleInfo> dataIntegrityJobRuleInfos;

    public DataIntegrityJobForm(){
    }
    
    public List<DataIntegrityJobRuleInfo> getDataIntegrityJobRuleInfos() {
        return dataIntegrityJobRuleInfos;
    }

    public void setDataIntegrityJobRuleInfos(
            List<DataIntegrityJobRuleInfo> dataIntegrityJobRuleInfos) {
        this.dataIntegrityJobRuleInfos = dataIntegrityJobRuleInfos;
    }
    
    /**
     * After reset, asking for an index past the end pads the list and creates the entry through
     * the factory.
     */
    public DataIntegrityJobRuleInfo getDataIntegrityJobRuleInfo(int index) {
        return dataIntegrityJobRuleInfos.get(index);
    }

    public void setDataIntegrityJobRuleInfo(int index, DataIntegrityJobRuleInfo jobRule) {
        dataIntegrityJobRuleInfos.set(index, jobRule);
    }
    
    /**
     * A primitive boolean, so an absent request parameter leaves the previous value; reset
     * clears it to false.
     */
    private boolean checkfactIntegrity;
    
	public boolean isCheckfactIntegrity() {
		return checkfactIntegrity;
	}

	public void setCheckfactIntegrity(boolean checkfactIntegrity) {
		this.checkfactIntegrity = checkfactIntegrity;
	}
    
    /**
     * Struts calls this before populating the form from a request, so both the list and the flag
     * are rebuilt for every request.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request){
    	// lazy list creates entries on indexed access so indexed request properties can be populated
    	dataIntegrityJobRuleInfos 
        = ListUtils.lazyList(new ArrayList<>(), new DataIntegrityJobRuleInfoFactory(this));
    	checkfactIntegrity = false;
    }
    
}
