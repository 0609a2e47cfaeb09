/*
 * Defines a bean-to-string-map conversion API, with settings for leaving out the property named
 * "class".
 */
package com.melnenix.spendmanager.beans;

import java.util.HashMap;
import java.util.Map;

public class BeanConverter {

	public BeanConverter() {
	}
	
	public Map<String,String> getProperiesAsMap(Object bean) {
		Map<String,String> props = new HashMap<String,String>();
		return props;
	}
	
	public void setProperties(Object bean,Map<String,String> properties) {
		
	}
	
	private String classPropertyName = "class";
	private boolean excludeClassProperty = true;
}
