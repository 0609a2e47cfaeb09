/*
 * Writes a table cell's content from its data object: form properties and form property list items
 * are rendered as form HTML by DefaultFormRenderer, and anything else prints a question mark.
 */
package com.dorsavik.web.table;

import com.dorsavik.web.DefaultFormRenderer;
import com.dorsavik.web.FormProperty;
import com.dorsavik.web.FormPropertyListItem;

public class FormElementCellViewGenerator extends DefaultWebTableCellViewGenerator
{
	@Override
	public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv)
	{
		// When the env does not render image links, list items whose meta render type is CHECKBOX
		// (any case) produce no content at all.
		boolean renderCheckboxes = cellEnv.getTableEnv().renderImageLinks();
		
		Object obj = cellEnv.getCell().getData();
		if (obj instanceof FormProperty)
		{
			FormProperty prop = (FormProperty)obj;
			DefaultFormRenderer.renderProperty(prop.getForm(), prop.getMeta(), cellEnv.getOut());
		}
		else if (obj instanceof FormPropertyListItem)
		{
			FormPropertyListItem propItem = (FormPropertyListItem)obj;
			String renderer = propItem.getProperty().getMeta().getRender();
			if (!renderCheckboxes)
			{
				if ("CHECKBOX".equalsIgnoreCase(renderer)
				|| "CHECKBOX".equalsIgnoreCase(renderer))
				{
					return; // Checkboxes are skipped when image links are not rendered
				}
			}

			DefaultFormRenderer.renderItem(cellEnv.getOut(), propItem.getProperty().getMeta(), propItem.getListItem(),
					propItem.getProperty().getMeta().getRender());
		}
		else
		{
			// Any other data, including null, writes a single "?".
			cellEnv.getOut().print("?");
		}
	}
}
