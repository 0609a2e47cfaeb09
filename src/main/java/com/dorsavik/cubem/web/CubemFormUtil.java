package com.dorsavik.cubem.web;

import com.dorsavik.web.FormUtil;

/**
 * Loading this class registers forms.xml with the shared form factory before any caller gets the
 * util.
 */
public class CubemFormUtil
{
	/**
	 * Runs once per class loader; without it the factory does not have the cubem form definitions
	 * from this resource.
	 */
	static
	{
		//add the resource to the form factory
		FormUtil.getUtil().getFormFactory()
			.addXMLResource("/com/dorsavik/cubem/web/forms.xml");
	}

	/**
	 * Returns the global FormUtil; calling through this class ensures the static block above has
	 * already run.
	 */
	public static FormUtil getUtil()
	{
		FormUtil formUtil = FormUtil.getUtil();
		return formUtil;
	}
}
