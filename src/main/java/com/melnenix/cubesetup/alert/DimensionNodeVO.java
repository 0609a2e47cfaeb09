/*
 * Carries one dimension node's id, name and level number, its dimension's id and name, and an old
 * and a new score. All values are strings that are set and read through accessors, with no checks
 * or conversion.
 */
package com.melnenix.cubesetup.alert;

public class DimensionNodeVO {
	private String nodeId;
	private String nodeName;
	/**
	 * The level number is kept as a String, so any numeric comparison or ordering must parse it
	 * first.
	 */
	private String levelNum;
	private String dimensionName;
	private String dimensionId;
    /**
     * Both scores are held as text side by side; nothing here compares them or keeps them
     * consistent.
     */
    private String oldScore;
    private String newScore;
	
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getDimensionName() {
		return dimensionName;
	}
	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}
	public String getLevelNum() {
		return levelNum;
	}
	public void setLevelNum(String levelNum) {
		this.levelNum = levelNum;
	}
	public String getDimensionId() {
		return dimensionId;
	}
	public void setDimensionId(String dimensionId) {
		this.dimensionId = dimensionId;
	}
    public String getOldScore() {
		return oldScore;
	}
	public void setOldScore(String oldScore) {
		this.oldScore = oldScore;
	}
	public String getNewScore() {
		return newScore;
	}
	public void setNewScore(String newScore) {
		this.newScore = newScore;
	}
	
	
}
