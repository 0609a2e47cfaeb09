package com.melnenix.spendmanager.coreservices.grid.spi.shared;

import java.util.HashMap;
import java.util.Map;

/**
 * Named string values that pass between the grid controller and a grid node: a task's properties
 * going to the node and its results coming back, carried as XML by {@link RemoteTaskDataXmlMapping}.
 */
public class RemoteTaskData {

	private Map<String, String> data = new HashMap<String, String>();

	public RemoteTaskData() {
	}

	/**
	 * Copies the given values.
	 */
	public RemoteTaskData(Map<String, String> data) {
		// Later changes to the given map do not reach this object; a null map throws
		// NullPointerException.
		this.data.putAll(data);
	}

	public void put(String name, String value) {
		// Putting a name that is already present replaces its earlier value.
		data.put(name, value);
	}

	/**
	 * @return the value, or null if there is none under that name.
	 */
	public String get(String name) {
		return data.get(name);
	}

	public void remove(String name) {
		data.remove(name);
	}

	/**
	 * The live map of all values by name.
	 */
	public Map<String, String> getAll() {
		// This is not a copy: changes made through the returned map change this object's values.
		return data;
	}
}
