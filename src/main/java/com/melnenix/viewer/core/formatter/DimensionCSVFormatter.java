/*
 * Writes a CSV report of one dimension: a title block ending in a disclaimer key, the inherited
 * breadcrumb, a heading row, then one row per tree node, parent before children. format fetches
 * the node tree once and passes it first to formatColumnHeading and then to formatDataView.
 * formatColumnHeading stores the attribute count and the deepest tree level in fields that the row
 * writers read, so headings must be written before rows. Each measure gets one column per level,
 * from zero to the deepest, and a node's value goes in the column of its own level.
 */
package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.PropertyHeading;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

/**
 *
 *Class for formatting a dimension and its node tree as CSV
 */
public class DimensionCSVFormatter extends CSVFormatter {

	/**
	 * Loaded with a null locale and used for column headings, while formatHeader loads its own
	 * bundle with the user's locale.
	 */
	private EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", null);
	private static final ClassLogger logger = ClassLogger.getInstance(DimensionCSVFormatter.class);
	private static final String csvSep = ",";
	/**
	 * Set by the constructor and passed unchanged to viewerCube.getNode.
	 */
	private int desiredLevel = -1;
	/**
	 * Deepest node level in the tree. formatColumnHeading resets and fills it, and
	 * printNodeAttributesCSVWithLevel reuses it.
	 */
	private int maxLevel = 0;
	/**
	 * Number of attribute headings, counted in formatColumnHeading; the first this many property
	 * values of each node are written as attribute cells.
	 */
	private int attributeCount = 0;

	public DimensionCSVFormatter(int level) {
		desiredLevel = level;
	}

	@Override
	public void format(ViewerCube viewerCube, String dimension, PrintWriter out) {
		try {
			// render report header
			formatHeader(viewerCube, dimension, out);
			formatBreadCrumb(viewerCube, out);
			out.println();
			// render column headings and data rows
			ViewerTreeNode node = viewerCube.getNode(dimension, -1, false, 1, -1, desiredLevel, false);
			DimensionMeta dim = viewerCube.getZSession().getCubeMeta().getDimensionByName(dimension);
			formatColumnHeading(viewerCube, dim, out, node);
			formatDataView(viewerCube, dimension, out, viewerCube.getZSession().getUser().getLocale(), node);
		} catch (Exception ex) {
			// An EmSystemException is rethrown as it is, without logging; any other exception is
			// wrapped with an export error key, logged and then thrown.
			EmSystemException err;
			if (ex instanceof EmSystemException) {
				err = (EmSystemException) ex;
				throw err;
			} else {
				err = new EmSystemException("errkey.export.exception.10001", ex.getMessage(), ex);
			}
			logger.error("format", "Exception while showing the columnHeading:" + err.getMessage(), err);
			throw err;

		} finally {
			// Runs whether formatting succeeds or throws.
			viewerCube.cleanup();
		}
	}

	/**
	 * Prints four blank lines, then a title line made of the product label, the decoded dimension
	 * name and the report label, then a disclaimer key.
	 */
	private void formatHeader(ViewerCube viewerCube, String dimension, PrintWriter out) {
		EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", viewerCube.getZSession().getUser().getLocale());
		out.println();
		out.println();
		out.println();
		out.println();
		out.print(bundle.getValue("ui.melnenix"));
		out.print(": ");
		ViewerDimension dim = viewerCube.getDimension(dimension);
		out.print(TableViewUtil.decode(dim.getDisplayName()));
		out.print(" ");
		out.print(bundle.getValue("ui.label.mainViewMode.Report"));
		out.println();
		ZSession zs = viewerCube.getZSession();
		DataSet ds = zs.getDataSet();
		String disclaimerKey = "";
		if (ds != null) {
			disclaimerKey = ds.getDisclaimerKey();
		}
		// The data set's key is used when present; a missing data set or a null or empty key falls
		// back to the application-wide key, and the key string itself is printed.
		if (disclaimerKey == null || disclaimerKey.length() == 0) {
			disclaimerKey = ExpenseMapAppProperties.getExpensemapDisclaimerKey();
		}
		out.print(disclaimerKey);
		out.println();
	}

	private void formatColumnHeading(ViewerCube viewerCube, DimensionMeta dimensionMeta, PrintWriter pout, ViewerTreeNode node) throws Exception {
		ViewerDimension dim = viewerCube.getDimension(dimensionMeta.getName());
		// Reset so the result reflects only this tree, because getMaxLevel only ever raises the
		// field.
		maxLevel = 0;
		int level = getMaxLevel(node);
		if (null != dim) {
			pout.print(TableViewUtil.decode(dim.getDisplayName()));
			pout.print(csvSep);
			pout.print(bundle.getValue("ui.label.level"));
			attributeCount = 0;
			PropertyHeading[] columHeadings = dim.getPropertyHeadings();
			for (PropertyHeading columHeading : columHeadings) {
				if (columHeading.getType() == PropertyHeading.TYPE_ATTRIBUTE) {
					pout.print(",");
					pout.print(TableViewUtil.decode(columHeading.getName()));
					attributeCount++;
				} else {
					// one measure column per level, the first one being the total
					for (int i = 0; i <= level; i++) {
						pout.print(",");
						// With deepest level 2 this loop prints three columns per measure: "Total
						// m", "Level 0 m" and "Level 1 m". Drill-down and transaction-total links
						// add "Level 0" to the total and put "Total" in front of the others.
						if (i == 0) {
							pout.print(bundle.getValue("ui.label.Total"));
							if (columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTALSPEND_DRILLDOWN || columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTAL_TRANSACTION) {
								pout.print(" ");
								pout.print(bundle.getValue("ui.label.level"));
								pout.print(i);
							}
							pout.print(" ");
							pout.print(TableViewUtil.decode(viewerCube.formatMeasureColumnHeading(dimensionMeta, columHeading)));
						}
						else {
							if (columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTALSPEND_DRILLDOWN || columHeading.getLinkType() == PropertyHeading.URL_LINK_TOTAL_TRANSACTION) {
								pout.print(bundle.getValue("ui.label.Total"));
								pout.print(" ");
							}
							pout.print(bundle.getValue("ui.label.level"));
							pout.print(i-1);
							pout.print(" ");
							if(columHeading.getType() == PropertyHeading.TYPE_ATTRIBUTE) {
								pout.print(columHeading.getName());
							} else {
								pout.print(TableViewUtil.decode(viewerCube.formatMeasureColumnHeading(dimensionMeta, columHeading)));
							}
						}

					}

				}
			}
		}
	}

	private void formatDataView(ViewerCube viewerCube, String dimensionName, PrintWriter pout, Locale locale, ViewerTreeNode dimNodes) throws CubeException {
		if (null != dimNodes) {
			viewerCube.getDimension(dimensionName);
			printCSVWithLevel(dimNodes, dimensionName, pout, locale, viewerCube.getZSession());
		}
	}

	/**
	 * Walks the subtree recursively, raising the field whenever a deeper level is found, and
	 * returns the larger of the field's old value and the subtree's deepest level.
	 */
	private int getMaxLevel(ViewerTreeNode treeNode) {
		if (maxLevel < treeNode.getTreeNode().getLevel()) {
			maxLevel = treeNode.getTreeNode().getLevel();
		}
		ViewerTreeNode[] children = treeNode.getChildren();
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				maxLevel = getMaxLevel(children[i]);
			}
		}
		return maxLevel;
	}

	/**
	 * Writes one line per node: the decoded dimension name, the node level minus one (left blank
	 * for a level-0 node), then the attribute and measure cells. Children follow their parent.
	 */
	private void printCSVWithLevel(ViewerTreeNode treeNode, String dimName, PrintWriter out, Locale locale, ZSession zsession) {
		out.println();
		out.print(TableViewUtil.decode(dimName));
		out.print(csvSep);
		if (treeNode.getTreeNode().getLevel()>0) {
			out.print(treeNode.getTreeNode().getLevel() - 1);
		}
		out.print(csvSep);
		out.print(TableViewUtil.decode(printNodeAttributesCSVWithLevel(treeNode, locale, zsession, dimName)));
		ViewerTreeNode[] children = treeNode.getChildren();
		if (children != null && children.length > 0) {
			for (ViewerTreeNode child : children) {
				printCSVWithLevel(child, dimName, out, locale, zsession);
			}
		}
	}

	private String printNodeAttributesCSVWithLevel(ViewerTreeNode node, Locale locale, ZSession zsession, String dimName) {
		List<String> propertyValues = node.getPropertyValues(true, true, locale, zsession, dimName);
		StringBuffer buf = new StringBuffer(propertyValues.size() * 25);
		// The field already holds the whole tree's deepest level and is never lowered, so this
		// returns the same value for every node. Every row therefore has as many measure columns
		// as the heading.
		int maxLevel = getMaxLevel(node);
		int currentLevel = node.getTreeNode().getLevel();
		int i = 0;
		for (String propertyValue : propertyValues) {
			// Each attribute value is quoted and followed by a comma, and that comma also
			// separates it from the next cell.
			if (i < attributeCount) {
				buf.append("\"").append(propertyValue).append("\"").append(",");
				i++;
			}
			else {
				// measure value goes into the column of the node's own level
				for (int j=0; j<=maxLevel; j++) {
					// With deepest level 2, a level-1 node's value gives ,"v",, because every
					// measure writes maxLevel+1 commas, which keeps later measures aligned with
					// their headings.
					if (j == currentLevel) {
						buf.append("\"").append(propertyValue).append("\"");
					}
					buf.append(",");
				}
			}
		}
		return buf.toString();
	}

}
