/*
 * Struts form that carries the dimensions chosen on a page and an indexed list of id-sync rule
 * entries. Request population reaches entries through getIdSyncRuleInfo and setIdSyncRuleInfo,
 * which depend on reset having swapped in a list that grows when read by index.
 */
package com.melnenix.spendmanager.cubemanagementui.forms.jobs;

import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.ListUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class CheckCubeJobsForm extends ActionForm {
	
	private static final long serialVersionUID = 7889021567260891116L;
	private String[] selectedDimensions;
	
	/**
	 * Starts as an empty plain list, so an indexed get fails until reset replaces it with the lazy
	 * list.
	 */
	List<IdSyncRuleInfo> idSyncRuleInfos = new ArrayList<IdSyncRuleInfo>();

	public String[] getSelectedDimensions() {
		return selectedDimensions;
	}

	public void setSelectedDimensions(String[] selectedDimensions) {
		this.selectedDimensions = selectedDimensions;
	}

	public List<IdSyncRuleInfo> getIdSyncRuleInfos() {
		return idSyncRuleInfos;
	};
	
	public void setIdSyncRuleInfos(List<IdSyncRuleInfo> idSyncRuleInfos) {
		this.idSyncRuleInfos = idSyncRuleInfos;
	}
	
	/**
	 * Once reset has run, a get past the end pads the list and builds the entry through the
	 * factory instead of throwing.
	 */
	public IdSyncRuleInfo getIdSyncRuleInfo(int index) {
		return idSyncRuleInfos.get(index);
	}
	
	/**
	 * set only replaces an element; the index must already lie within the list's current size.
	 */
	public void setIdSyncRuleInfo(int index, IdSyncRuleInfo jobRule) {
		idSyncRuleInfos.set(index, jobRule);
	}
	
	@Override
       public void reset(ActionMapping mapping, HttpServletRequest request)
       {

        // lazy list creates entries on indexed access so indexed request properties can be populated
        idSyncRuleInfos 
        = ListUtils.lazyList(new ArrayList<>(), new IdSyncRuleInfoFactory(this));
}
}
