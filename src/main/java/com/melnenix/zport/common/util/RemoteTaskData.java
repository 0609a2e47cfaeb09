package com.melnenix.zport.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Data a report task hands back through the grid node: named string values, carried as XML by
 * RemoteTaskDataXmlMapping.
 */
public class RemoteTaskData {

	/**
	 * A HashMap keeps no order, so the names come back in no fixed order.
	 */
	private Map<String, String> data = new HashMap<String, String>();
}
