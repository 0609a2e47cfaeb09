package com.melnenix.spendmanager.rulemanagement.service;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.melnenix.spendmanager.rulemanagement.common.ColumnNames;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Permission checks and labels of the rule management screens (manage rules, apply rules).
 */
public class RuleManagementUIService {

	/**
	 * The class has only static methods, so it has no instances.
	 */
	private RuleManagementUIService() {
	}

	/**
	 * @param configuration the cube
	 * @param user the signed-in user
	 * @return true if the user may open the cube: the root user always, others through the
	 *         CubeAccess permission on the cube's access control object
	 */
	public static boolean hasCubeAccessPermission(CubeConfiguration configuration, ACUser user) {
		// Delegates so that both rule screens use the same cube access rule as cube management.
		return CubeManagementUIService.hasCubeAccessPermission(configuration, user);
	}

	/**
	 * @return true if the user holds the ManageRules permission
	 */
	public static boolean hasManageRulesPermission(ACUser user) throws Exception {
		// Checked failures of the ACL lookup pass through as Exception.
		return ExpensemapACLUtil.hasManageRulesPermission(user);
	}

	/**
	 * @return true if the user holds the ApplyRules permission
	 */
	public static boolean hasApplyRulesPermission(ACUser user) throws Exception {
		return ExpensemapACLUtil.hasApplyRulesPermission(user);
	}

	/**
	 * The title of the rule detail popup by the column it details: keyed by the rule type
	 * ("1" add, "2" rename, "3" move, "4" map, "5" reset) for the condition column and by "true"
	 * followed by the rule type for the target column. The titles are keys of the ruleMessage
	 * bundle.
	 */
	public static Map<String, String> getRuleDetailTypes() {
		// A new map is built on every call, so callers may change it.
		Map<String, String> titles = new HashMap<String, String>();
		titles.put("1", ColumnNames.ADD_NODE.getKey());
		titles.put("true1", ColumnNames.TO_PARENT_NODE.getKey());
		titles.put("2", ColumnNames.RENAME_NODE.getKey());
		titles.put("true2", ColumnNames.TO.getKey());
		titles.put("3", ColumnNames.MOVE_NODE.getKey());
		titles.put("true3", ColumnNames.TO.getKey());
		// Map and reset rules share the condition and target titles.
		titles.put("4", ColumnNames.CONDITION.getKey());
		titles.put("true4", ColumnNames.TARGET.getKey());
		titles.put("5", ColumnNames.CONDITION.getKey());
		titles.put("true5", ColumnNames.TARGET.getKey());
		return titles;
	}
}
