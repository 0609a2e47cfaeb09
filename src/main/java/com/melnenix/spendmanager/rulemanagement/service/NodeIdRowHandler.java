package com.melnenix.spendmanager.rulemanagement.service;

import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

/**
 * Row handler of RuleServices.getDataFromDimensionTable: adds the node id of each row to the
 * list, as text.
 */
class NodeIdRowHandler implements RowHandler {

	private final List<String> list;

	/**
	 * @param ruleServices the RuleServices the rows are read for (not used)
	 */
	NodeIdRowHandler(RuleServices ruleServices, List<String> list) {
		this.list = list;
	}

	public void handleRow(Object valueObject) {
		// Rows without a node_id are skipped, so the list can be shorter than the rows read.
		Object nodeId = ((Map<?, ?>) valueObject).get("node_id");
		if (nodeId != null) {
			list.add(nodeId.toString());
		}
	}
}
