/*
 * Builds a root tree node that carries a cube's measure totals, either for the whole cube or for
 * the part a session's dimensional view selects. Each public method asks FilterService for an SQL
 * where-clause and passes it to getRootNode together with the cube metadata and a virtual currency
 * conversion factor. getRootNode packs the clause, the factor and the cube's measures into a
 * TreeNodeAttributes. The OLAP service from CubeServiceProvider then computes the node. The class
 * keeps no state, so calls may come in any order.
 */
package com.melnenix.service.cube.util;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.List;
import java.util.Map;

public class CubeServiceUtil {
	public static TreeNode getTopMeasureTotals(Cube cube, DataSet dataSet, ACUser user, double virtualCurrencyConversionFactor ) throws CubeException {
		// Same as the overload below, but with no security filters: null is passed in their place.
		String topClause 	= FilterService.getInstance().getTopOfCubeFilterClause(cube, dataSet, user, null);
		return getRootNode( cube, dataSet.getCubeMeta(), topClause, virtualCurrencyConversionFactor );
	}

	public static TreeNode getTopMeasureTotals(Cube cube, DataSet dataSet, ACUser user, Map<String, List<DimensionNode>>  securityFilters, double virtualCurrencyConversionFactor ) throws CubeException {
		String topClause 	= FilterService.getInstance().getTopOfCubeFilterClause(cube, dataSet, user, securityFilters );
		return getRootNode( cube, dataSet.getCubeMeta(), topClause, virtualCurrencyConversionFactor );
	}

	public static TreeNode getFilteredMeasureTotals(Cube cube, ZSession session) throws CubeException {
		String dimensionalViewClause = FilterService.getInstance().getLeafConstraintClause(cube, session, true, true);
		// Unlike the top-of-cube methods, the cube metadata and the conversion factor come from
		// the session, not from the caller.
		return getRootNode( cube, session.getCubeMeta(), dimensionalViewClause, session.getVirtualCurrencyConversionFactor() );
	}

	private static TreeNode getRootNode(Cube cube, CubeMeta cubeMeta, String filterClause, double virtualCurrencyConversionFactor) throws CubeException {
		TreeNodeAttributes attr = new TreeNodeAttributes();
		attr.setVirtualCurrencyConversionFactor(virtualCurrencyConversionFactor);
		attr.setFilterSqlWhereClause(filterClause);
		// Every measure returned, with its currency conversion info, is added, so the root node
		// carries totals for all of them under the one filter clause.
		for( Measure measure : CubemUtil.getMeasuresWithCurrencyConverionInfo(cube, cubeMeta )) {
			attr.addMeasure( measure );
		}
		return CubeServiceProvider.getOlapService().getRootNode(cube, attr);
	}
}
