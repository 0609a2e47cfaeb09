/*
 * Declares one serializable row under a VSMMapping, pairing a dimension id with a vsm id. The
 * parent is reachable both as an object and as a bare Long id.
 */
package com.dorsavik.cubem.model;

import java.io.Serializable;

public interface VSMMappingData extends Serializable {

	public Long getId();

	public void setId(Long id);

	public Integer getDimensionId();

	public void setDimensionId(Integer dimensionId);

	public String getVsmId();

	public void setVsmId(String vsmId);

	public VSMMapping getVsmMapping();

	public void setVsmMapping(VSMMapping vsmMapping);

	public Long getVsmMappingId();

	public void setVsmMappingId(Long vsmMappingId);
}
