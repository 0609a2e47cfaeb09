package com.melnenix.service.cube.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which dimension ids take part in masking, together with a count kept apart from the
 * set's size.
 */
public class MaskingNode {

	
	private Set<Integer> maskingDimIds = new HashSet<Integer>();
	
	private Integer maskingDimIdCount;
	
	public MaskingNode() {
		maskingDimIdCount = 0;
	}
	
	/**
	 * The starting set holds the single id given, so size() is 1 until more ids are added.
	 */
	public MaskingNode(Integer maskingDimId, Integer maskingDimIdCount) {
		this.maskingDimIds.add(maskingDimId);
		this.maskingDimIdCount = maskingDimIdCount;
	}

	public Set<Integer> getMaskingDimIds() {
		return maskingDimIds;
	}

	public void setMaskingDimIds(Set<Integer> maskingDimIds) {
		this.maskingDimIds = maskingDimIds;
	}

	public Integer getMaskingDimIdCount() {
		return maskingDimIdCount;
	}

	public void setMaskingDimIdCount(Integer maskingDimIdCount) {
		this.maskingDimIdCount = maskingDimIdCount;
	}
	
	
	/**
	 * Measure masking is not possible when the count is 1 and exactly one dimension id is held.
	 * @return whether the measure can be masked
	 */
	public boolean canMaskMeasure(){
		
		// The count is an Integer that is unboxed here, so a null count throws. For example, count
		// 1 with ids {5} gives false, while count 2 or ids {5,6} gives true.
		if (maskingDimIdCount == 1 && maskingDimIds.size() == 1){
			return false;
		}else{
			return true;
		}
			
	}

	@Override
	public String toString() {
		return "[MaskingNode] maskingDimIds : " + this.maskingDimIds 
				+ ", maskingDimIdCount : " + this.maskingDimIdCount;
	}
	
	
	
}
