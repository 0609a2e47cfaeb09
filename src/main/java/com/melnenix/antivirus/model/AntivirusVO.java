/*
 * Carries attachment bytes through a download scan along with the infected flag and the detected
 * virus name.
 */
package com.melnenix.antivirus.model;

public class AntivirusVO {
	
	/**
	 * Stays false, and virusInfo null, until a scan finds a virus.
	 */
	private boolean isInfected;
	
	private String virusInfo;
	
	private byte[] content;
	
	public AntivirusVO(byte[] content){
		this.content = content;
	}

	public boolean isInfected() {
		return isInfected;
	}

	public void setInfected(boolean isInfected) {
		this.isInfected = isInfected;
	}

	public String getVirusInfo() {
		return virusInfo;
	}

	public void setVirusInfo(String virusInfo) {
		this.virusInfo = virusInfo;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
	
}
