package com.melnenix.spendmanager.rulemanagement.service;

import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchInfoStruct;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.List;
import java.util.Map;

/**
 * Row handler of RuleServices.getRuleInfo: each rule row of a page or search becomes a
 * RuleSearchInfoStruct in the list, built as RulePageRowHandler builds it.
 */
class RuleSearchRowHandler implements RowHandler {

	private final RuleServices ruleServices;

	private final List<RuleSearchInfoStruct> list;

	RuleSearchRowHandler(RuleServices ruleServices, List<RuleSearchInfoStruct> list) {
		this.ruleServices = ruleServices;
		this.list = list;
	}

	public void handleRow(Object valueObject) {
		// Shares the row conversion with RulePageRowHandler, so page rows and search rows come out
		// the same.
		list.add(RulePageRowHandler.toRuleSearchInfoStruct(ruleServices, (Map<?, ?>) valueObject));
	}
}
