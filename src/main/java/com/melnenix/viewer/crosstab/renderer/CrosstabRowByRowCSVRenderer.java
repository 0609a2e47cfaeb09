package com.melnenix.viewer.crosstab.renderer;

import com.melnenix.viewer.crosstab.data.CrosstabTreeNode;
import com.melnenix.viewer.crosstab.data.RowByRowCrosstabData;

/**
 * Row-by-row crosstab renderer for the CSV export. A CSV line cannot span the lines below it, so
 * every row writes the names of all its parent nodes again instead of leaving them to a row span.
 */
public class CrosstabRowByRowCSVRenderer extends CrosstabRowByRowRenderer {

	/**
	 * The base class still marks ancestors as rendered, but this override ignores that flag. So
	 * both the header walk and each data row reach the topmost non-total ancestor.
	 */
	public CrosstabRowByRowCSVRenderer(RowByRowCrosstabData crosstabData, CrosstabWriter crosstabWriter) {
		super(crosstabData, crosstabWriter);
	}

	/**
	 * Always true, so a parent node already written for an earlier row is written again.
	 */
	@Override
	protected boolean isRenderingRequired(CrosstabTreeNode workingNode) {
		return true;
	}
}
