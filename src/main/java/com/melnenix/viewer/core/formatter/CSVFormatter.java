/*
 * Writes a cube view as CSV text: a heading row of measure names, the top totals tree, one line
 * per dimension with an active filter, and the filtered totals tree. format delegates to
 * formatBreadCrumb, whose protected steps subclasses can reuse in another order. Tree nodes are
 * written depth first, one line per node. Each line has the node name as its first quoted field,
 * followed by the node's measure values, with values equal to that name dropped.
 */
package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerDimension;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view.BreadCrumbUtil;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.PrintWriter;
import java.util.Locale;

/**
 * Formats the output of ViewerCube[olap cube actualy] in CSV format
 * Use this class as reference to build upon your own implementation
 *
 */
public class CSVFormatter implements IFormatter{
	private static final ClassLogger logger = ClassLogger.getInstance(CSVFormatter.class);
	/**
	 * Field separator; each value is also wrapped in double quotes.
	 */
	private static final String csvSep = ",";

	/* (non-Javadoc)
	 * @see com.melnenix.viewer.core.formatter.IFormatter#format(com.melnenix.viewer.core.ViewerCube, java.lang.String, java.io.PrintWriter)
	 */
	public void format(ViewerCube viewerCube, String dimension, PrintWriter out) throws CubeException {
		formatBreadCrumb(viewerCube, out);
		return;
	}


	/**
	 * Writes the measure headings, the totals and the active filters.
	 */
	protected void formatBreadCrumb(ViewerCube viewerCube, PrintWriter pout) throws CubeException {		
		Locale locale = viewerCube.getZSession().getUser().getLocale();
		EmResourceBundle bundle = EmLocalizationManager.
		getBundle("ExpensemapMessagesBundle", locale);

		// Rows begin with a line break rather than ending with one, so the heading row below
		// starts on a new line.
		pout.println();

		// row header
		renderTopMeasureHeadingCSV(viewerCube, pout);

		try {
			// totals
			renderTopMeasureTotalCSV(viewerCube, pout);
		}catch (Exception err) {
			// The heading row is already written when this fails, so the output is partial; the
			// error is logged and rethrown wrapped.
			EmSystemException ex = new EmSystemException("errkey.export.exception.10001", err.getMessage(), err);
			logger.error("format", ex.getMessage(), ex);
            throw ex;
		}

		/*
		 * to generate the filters info in exported view
		 */	 

		ViewerDimension[] allDims = viewerCube.getDimensions();

		// Fetched once and used only to look up dimensions and hierarchy text for the filter
		// lines.
		Cube cube = CubeServiceProvider.getCubeService().getCube (viewerCube.
				getZSession().getCubeMeta().getId());

		if (allDims != null) {


			for (ViewerDimension dim : allDims) {
				// Dimensions without filter nodes produce no line.
				ViewerTreeNode filterNode = viewerCube.getFilterNodes(dim.getId());
				if (filterNode != null) {
					Dimension dimension = cube.getDimension(dim.getId());
					String hierarchy = dim.getDisplayName();

					ViewerTreeNode[] children = filterNode.getChildren();

					// Example: a filter on a dimension shown as Region that keeps two members
					// gives "Region > " followed by the localized multiple-members label. Keeping
					// one member gives "Region > " followed by that member's hierarchy string.
					if (children.length > 1) {
						hierarchy += " > "
							+ (bundle.getValue("ui.label.Multiple.Keep.Only.Members"));
					} else {
						hierarchy += " > "
						+ CubeServiceProvider.getCubeService().getHierarchyStr(
								cube, dimension, children[0].getId());
					}

					pout.println();

					pout.print("\"");
					pout.print(TableViewUtil.decode(hierarchy));
					pout.print("\"");

					pout.print(csvSep);

					// Values come from the filter node's tree node, and any value equal to the
					// filter node's name, ignoring case, is skipped. Each written value ends with
					// a separator, so the line ends with a comma, and these values are not
					// decoded, unlike in tree rows.
					String[] propertyValues = viewerCube.
					getCummalativeMeasureValuesForFilterTotalForExport(
							filterNode.getTreeNode(), dim.getId());
					if (propertyValues != null) {
						for (String propertyValue : propertyValues) {
							if(propertyValue.equalsIgnoreCase(filterNode.getName()))
								continue;
							else{
								pout.print("\"");
								pout.print(propertyValue);
								pout.print("\"");
								pout.print(csvSep);
							} // filter values end
						}
					} 


				}
			}

		}

		// For the header total
		ViewerTreeNode intersection = viewerCube.getFilteredMeasureTotals();
		// The filtered totals node and its descendants follow all filter lines.
		renderCSV(intersection, pout, viewerCube);

		pout.println();
		return;
	}

	protected void renderTopMeasureHeadingCSV(ViewerCube viewerCube, PrintWriter pout) {
		EmResourceBundle bundle = EmLocalizationManager.
		getBundle("ExpensemapMessagesBundle", 
				viewerCube.getZSession().getUser().getLocale());	

		// The label and each heading are followed by a separator, so this row ends with a trailing
		// comma.
		pout.print(bundle.getValue("ui.filters"));
		pout.print(csvSep);

		for (String heading : viewerCube.getCummalativeMeasureHeadings()) {
			pout.print("\"");
			pout.print(TableViewUtil.decode(heading));
			pout.print("\"");
			pout.print(csvSep);
		}
	}


	protected void renderTopMeasureTotalCSV(ViewerCube viewerCube, PrintWriter out) throws CubeException {
		ZSession zs = viewerCube.getZSession();
		ViewerTreeNode topTotal = viewerCube.getTopMeasureTotals();

		boolean areDimRootsSet = BreadCrumbUtil.areDimRootsSet(zs);

		StringBuffer buf = new StringBuffer();
		// The name is decoded before the dimension root crumb is appended, separated from it by
		// three spaces.
		buf.append(TableViewUtil.decode(topTotal.getTreeNode().getName()));

		if(areDimRootsSet){
			//build dimroots crumb
			buf.append("   ");
			buf.append(TableViewUtil.decode(viewerCube.buildDimensionRootCrumb(zs.getUser(), zs.getCubeMeta())));
		}

		// The combined name is written back onto the cube's tree node, so it stays on that node
		// after this call; the "&#10;" entity is removed from it first.
		topTotal.getTreeNode().setName(buf.toString().replaceAll("&#10;",""));

		renderCSV(topTotal, out, viewerCube);
	}

	// writes the node and all its descendants, one line each
	private void renderCSV(ViewerTreeNode treeNode, PrintWriter out, ViewerCube viewerCube) { 
		// Pre-order: a node's line comes before its children's, and each child's whole subtree is
		// written before the next sibling.
		out.println();
		out.print(printNodeAttributesCSV(treeNode, viewerCube));

		ViewerTreeNode[] children = treeNode.getChildren();
		if (children != null && children.length > 0) {

			for (ViewerTreeNode child : children) { 
				renderCSV(child, out, viewerCube);
			}
		}
	}


	private String printNodeAttributesCSV(ViewerTreeNode node, ViewerCube viewerCube) {
		StringBuffer buf = new StringBuffer();
		buf.append("\"").append(node.getName()).append("\"");

		// Each value is preceded by a separator, so unlike the heading row these lines have no
		// trailing comma.
		String[] propertyValues = viewerCube.getCummalativeMeasureValuesForExport(node.getTreeNode());
		if (propertyValues != null) {
			for (String propertyValue : propertyValues) {
				// A value matching the node's name is skipped because the name is already the
				// first field. Unlike the other fields, the name is not decoded.
				if(propertyValue.equalsIgnoreCase(node.getName()))
					continue;
				else  
					buf.append(csvSep)
					.append("\"").append(TableViewUtil.decode(propertyValue)).append("\"");
			}
		} 		
		return buf.toString();
	}
}
