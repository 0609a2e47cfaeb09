/*
 * Carries the id of a selected cube meta plus an extra parameter object; both start null and are
 * set by the two-argument constructor or the setters, without checks.
 */
package com.dorsavik.cubem.web;

public class CubeMetaParameters
{
	//the unique id of the currently selected model
	private String ivCubeMetaId = null;
	
	//other params
	private Object ivOtherParams = null;

	public CubeMetaParameters()
	{
	
	}

	public CubeMetaParameters(String cubeMetaId, Object otherParams)
	{
		this.ivCubeMetaId = cubeMetaId;
		this.ivOtherParams = otherParams;
	}

	public String getCubeMetaId()
	{
		return ivCubeMetaId;
	}
	
	public void setCubeMetaId(String cubeMetaId)
	{
		this.ivCubeMetaId = cubeMetaId;
	}
	
	public Object getOtherParams()
	{
		return ivOtherParams;
	}
	
	/**
	 * Any object is accepted, so readers must cast the result of getOtherParams back to the stored
	 * type.
	 */
	public void setOtherParams(Object otherParams)
	{
		this.ivOtherParams = otherParams;
	}
}
