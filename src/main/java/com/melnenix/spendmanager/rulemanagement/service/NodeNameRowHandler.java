package com.melnenix.spendmanager.rulemanagement.service;

import com.melnenix.spendmanager.rulemanagement.bean.NodeNameBean;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

/**
 * Row handler of RuleServices.getNodeNameFromDimensionTable: each row becomes a NodeNameBean
 * (node id as text, node name) in the list.
 */
class NodeNameRowHandler implements RowHandler {

	private final List<NodeNameBean> list;

	/**
	 * @param ruleServices the RuleServices the rows are read for (not used)
	 */
	NodeNameRowHandler(RuleServices ruleServices, List<NodeNameBean> list) {
		this.list = list;
	}

	public void handleRow(Object valueObject) {
		Map<?, ?> row = (Map<?, ?>) valueObject;
		NodeNameBean bean = new NodeNameBean();
		Object nodeId = row.get("node_id");
		// Unlike NodeIdRowHandler, a row missing its id or name is still added, with null in that
		// field.
		bean.setNodeId(nodeId == null ? null : nodeId.toString());
		Object nodeName = row.get("node_name");
		bean.setNodeName(nodeName == null ? null : nodeName.toString());
		list.add(bean);
	}
}
