/*
 * A table cell generator for a user-role grid. Each cell's data holds a form property and a list
 * item, and the cell is drawn as a checkbox for that item through the shared form renderer. The
 * holder's display name is used as the checkbox title.
 */
package com.dorsavik.acl.util;

import com.dorsavik.util.Util;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultFormRenderer;
import com.dorsavik.web.FormProperty;
import com.dorsavik.web.ListItem;
import com.dorsavik.web.table.DefaultWebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGenerator;
import com.dorsavik.web.table.WebTableCellViewGeneratorEnv;

import java.util.HashMap;

/**
 * Shows the checkbox of a user-role cell. The cell data may be null, and then nothing is rendered.
 */
class CheckBoxRenderer extends DefaultWebTableCellViewGenerator implements WebTableCellViewGenerator
{

	public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv)
	{
		// The cell data must be a FormPropertyHolder, or the cast fails.
		FormPropertyHolder holder = (FormPropertyHolder)cellEnv.getCell().getData();
		if (holder != null)
		{
			FormProperty prop = holder.getProperty();
			ListItem item = holder.getItem();
			String key = item.getName();
			// The item name is expected to look like "userID-roleID". Splitting on "-" must give
			// at least two tokens, or reading tokens[1] throws.
			String[] tokens = Util.parse(key, "-");
			HashMap attributes = new HashMap();
			String userID = tokens[0];
			String roleID = tokens[1];
			// The HTML title attribute shows the holder's display name as the checkbox tooltip.
			attributes.put("title", holder.getDisplayName());
			CollectionPropertyValue colProp = (CollectionPropertyValue) prop.getValue();
			DefaultFormRenderer.renderItem(cellEnv.getOut(), prop.getMeta(), item, "checkbox", attributes);
		}
	}
}
