/*
 * Groups the requests for processing, integrity checking, cyclic-reference checking, publishing
 * and registering one cube, together with the cube id and user id. setUserId copies the user id
 * into every nested request. That sets an order of calls: all five nested requests must be set
 * first.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import com.melnenix.spendmanager.components.cube.spi.job.CubeProcessingRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.CyclicReferenceCheckJobRequestData;
import com.melnenix.spendmanager.components.cube.spi.job.DataIntegrityCheckJobRequestData;
import com.melnenix.spendmanager.components.publishing.spi.CubePublishingRequestData;
import com.melnenix.spendmanager.components.publishing.spi.registration.RegisterPublishedCubeRequest;

public class ProcessPublishRegisterCubeRequest {
	
	/**
	 * cubeId is only held here; unlike userId, it is not copied into the nested requests.
	 */
	private String cubeId;

	private CubeProcessingRequestData processCubeRequest;

	private DataIntegrityCheckJobRequestData dataIntegrityCheckRequest;

	private CyclicReferenceCheckJobRequestData cyclicReferenceCheckRequest;

	private CubePublishingRequestData publishCubeRequest;

	private RegisterPublishedCubeRequest registerCubeRequest;

	private String userId;

	public CubeProcessingRequestData getProcessCubeRequest() {
    	return processCubeRequest;
    }

	public void setProcessCubeRequest(CubeProcessingRequestData processCubeRequest) {
    	this.processCubeRequest = processCubeRequest;
    }

	public CubePublishingRequestData getPublishCubeRequest() {
    	return publishCubeRequest;
    }

	public void setPublishCubeRequest(CubePublishingRequestData publishCubeRequest) {
    	this.publishCubeRequest = publishCubeRequest;
    }

	public RegisterPublishedCubeRequest getRegisterCubeRequest() {
    	return registerCubeRequest;
    }

	public void setRegisterCubeRequest(RegisterPublishedCubeRequest registerCubeRequest) {
    	this.registerCubeRequest = registerCubeRequest;
    }

	/**
	 * This getter and setDataIntegrityCheckRequest both read and write the same
	 * dataIntegrityCheckRequest field.
	 */
	public DataIntegrityCheckJobRequestData getDataIntegrityRequest() {
    	return dataIntegrityCheckRequest;
    }

	public void setDataIntegrityCheckRequest(DataIntegrityCheckJobRequestData dataIntegrityRequest) {
    	this.dataIntegrityCheckRequest = dataIntegrityRequest;
    }

	public CyclicReferenceCheckJobRequestData getCyclicReferenceCheckRequest() {
    	return cyclicReferenceCheckRequest;
    }

	public void setCyclicReferenceCheckRequest(CyclicReferenceCheckJobRequestData cyclicReferenceCheckRequest) {
    	this.cyclicReferenceCheckRequest = cyclicReferenceCheckRequest;
    }

	public String getCubeId() {
    	return cubeId;
    }

	public void setCubeId(String cubeId) {
    	this.cubeId = cubeId;
    }

	public String getUserId() {
    	return userId;
    }

	/**
	 * The user id is stored and then pushed into each of the five nested requests in turn. If any
	 * of them is still null, a NullPointerException is thrown after this object's own field and
	 * the earlier requests are already updated. A nested request set afterwards does not receive
	 * the user id.
	 */
	public void setUserId(String userId) {
    	this.userId = userId;
    	//add the userId by default to the other requests
  	  processCubeRequest.setUserId(userId);
      publishCubeRequest.setUserId(userId);
      registerCubeRequest.setUserId(userId);
      dataIntegrityCheckRequest.setUserId(userId);
      cyclicReferenceCheckRequest.setUserId(userId);
    }

}
