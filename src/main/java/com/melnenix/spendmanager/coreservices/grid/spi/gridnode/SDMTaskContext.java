/*
 * Node-side context for a running task: holds input properties decoded from the controller's
 * request XML and an output property map, and forwards results and messages to the wrapped
 * PlinthosTaskContext. Every output change re-serializes the whole output map and pushes it with
 * setResults, so the controller can read partial results while the task runs.
 * setPlinthosTaskContext must be called before any output, cancel or message method, since those
 * dereference it.
 */
package com.melnenix.spendmanager.coreservices.grid.spi.gridnode;

import com.melnenix.spendmanager.coreservices.grid.spi.shared.RemoteTaskData;
import com.melnenix.spendmanager.coreservices.grid.spi.shared.RemoteTaskDataXmlMapping;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.plinthos.shared.plugin.PlinthosTaskContext;

public class SDMTaskContext implements TaskContext {
	
	private String taskId;
	private PlinthosTaskContext ctx;
	
	// stores data received from grid controller
	private RemoteTaskData taskRequestData = new RemoteTaskData();

	// stores task execution output
	private RemoteTaskData taskResults = new RemoteTaskData();

	// helper to marshal/unmarshal RemoteTaskData to/from XML string
	private RemoteTaskDataXmlMapping xmlMapping = new RemoteTaskDataXmlMapping();

	public void setPlinthosTaskContext(PlinthosTaskContext ctx) {
		this.ctx = ctx;
	}

	public PlinthosTaskContext getPlinthosTaskContext() {
		return this.ctx;
	}

	public String getTaskId() {
		return this.taskId;
	}
	
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Replaces the whole input set with what the XML contains.
	 */
	public void setTaskRequestData(String data) {
		taskRequestData = xmlMapping.fromXML(data);
	}

	// sets an output property and publishes the current results
	public void setOutputProperty(String name, String value) {
		taskResults.put(name, value);
		saveCurrentTaskResults(taskResults);
	}

	public String getInputProperty(String name) {
		return taskRequestData.get(name);
	}
	
	/**
	 * Copies the inputs into a new Properties object, so callers can change it without altering
	 * the stored inputs.
	 */
	public Properties getInputProperties() {
		Map<String, String> all = taskRequestData.getAll();
		Properties properties = new Properties();
		properties.putAll(all);
		return properties;
	}


	// removes an output property and publishes the current results
	public void removeOutputProperty(String name) {
		taskResults.remove(name);
		saveCurrentTaskResults(taskResults);
	}
	
	private static final Logger sdmTaskLogger = Logger.getLogger("SDM-TASK-LOGGER");

	public void logEvent(String source, String type, String message) {
		sdmTaskLogger.info("source: " + source + ", type: " + type + ", message: " + message);
	}
	
	/**
	 * Reads the Plinthos cancel flag; long tasks can poll this to stop early.
	 */
	public boolean isCancelRequested() {
		return ctx.isTaskCancelled();
	}

	/**
	 * Renders the full stack trace into a string and logs it as the message of an ordinary event.
	 */
	public void logEvent(String source, String type, Throwable exception) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		logEvent(source, type, result.toString());
	}

	// clears all output properties and publishes the empty results
	public void removeAllOutputProperties() {
		taskResults.getAll().clear();
		saveCurrentTaskResults(taskResults);
	}

	/**
	 * Always serializes the taskResults field, i.e. the complete current output set: after
	 * setOutputProperty("a","1") then ("b","2"), the node holds both a and b.
	 */
	private void saveCurrentTaskResults(RemoteTaskData data) {
		String taskResultsAsXml = xmlMapping.toXML(taskResults);
		ctx.setResults(taskResultsAsXml);
	}

	public void setProgressMessage(String msg) {
		ctx.setProgressMessage(msg); 
	}

	public void setStatusMessage(String msg) {
		ctx.setStatusMessage(msg);
	}

}
