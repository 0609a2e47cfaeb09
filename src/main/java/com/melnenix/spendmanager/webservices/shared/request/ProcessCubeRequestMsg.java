/*
 * Request message holding everything needed to trigger processing of a cube: its id and name, two
 * maps of string meta variables, one for an existing cube and one for a new cube, and a flag to
 * skip registration.
 */
package com.melnenix.spendmanager.webservices.shared.request;

import java.util.Map;

public class ProcessCubeRequestMsg extends Request {

	private static final long serialVersionUID = 6137457262073975114L;

	private String cubeId;

	private String cubeName;

	/**
	 * Both maps are null until set, and the message keeps whatever map instance the caller passes
	 * in.
	 */
	private Map<String, String> cubeMetaVariablesForExistingCube;

	private Map<String, String> cubeMetaVariablesForNewCube;

	/**
	 * As a primitive boolean this defaults to false, so registration is not skipped unless a
	 * caller sets it.
	 */
	private boolean skipRegistration;

	/**
	 * Container for all parameters used to trigger processing of a cube.
	 */
	public ProcessCubeRequestMsg() {
		super();
	}

	public String getCubeId() {
		return cubeId;
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	public String getCubeName() {
		return cubeName;
	}

	public void setCubeName(String cubeName) {
		this.cubeName = cubeName;
	}

	public Map<String, String> getCubeMetaVariablesForExistingCube() {
		return cubeMetaVariablesForExistingCube;
	}

	public void setCubeMetaVariablesForExistingCube(
			Map<String, String> cubeMetaVariablesForExistingCube) {
		this.cubeMetaVariablesForExistingCube = cubeMetaVariablesForExistingCube;
	}

	public Map<String, String> getCubeMetaVariablesForNewCube() {
		return cubeMetaVariablesForNewCube;
	}

	public void setCubeMetaVariablesForNewCube(
			Map<String, String> cubeMetaVariablesForNewCube) {
		this.cubeMetaVariablesForNewCube = cubeMetaVariablesForNewCube;
	}

	public boolean isSkipRegistration() {
		return skipRegistration;
	}

	public void setSkipRegistration(boolean skipRegistration) {
		this.skipRegistration = skipRegistration;
	}
}
