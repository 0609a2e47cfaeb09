/*
 * Converts lists of IdSyncRuleInfo to and from a flat string map used as job parameters. toMap
 * writes a DIMENSIONS entry holding the comma-separated dimension names. It also writes one entry
 * per dimension, keyed by class name plus dimension name, listing "field:true" for each declared
 * field, other than dimensionName, that is true. toVo reverses this through reflection, so
 * IdSyncRuleInfo's field names form the stored format.
 */
package com.melnenix.spendmanager.components.cube.job;

import com.melnenix.spendmanager.components.cube.spi.job.CubeJobException;
import com.melnenix.spendmanager.components.cube.spi.job.IdSyncRuleInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

public class IdSyncHelper {
	
	/**
	 * Every key is namespaced by the fully qualified class name of IdSyncRuleInfo.
	 */
	private static String uniquePrefix = IdSyncRuleInfo.class.getName();
	private static String DIMENSIONS =  uniquePrefix + ".DIMENSIONS";
	

	
    public static Map<String, String> toMap(List<IdSyncRuleInfo> idSyncRuleInfo) throws CubeJobException {
    	
    	StringBuilder dimensionsSelected = new StringBuilder();
    	
    	// Null in gives null out. An empty list passes this check and then fails at the "No
    	// dimensions." check.
    	if (idSyncRuleInfo == null) { 
    		return null;
    	}
    	
    	
    	Map<String, String> data = new HashMap<String, String>();
    	
    	for (IdSyncRuleInfo info : idSyncRuleInfo) {
    		
    		dimensionsSelected.append(info.getDimensionName()).append(",");

    		// for a given dim rules
    		StringBuilder buffer = getRuleInfoString(info);
    		
    		if (buffer.length() > 0) {
    		    // Drops the trailing comma, so "a:true,b:true," is stored as "a:true,b:true". A
    		    // dimension with no true fields gets no entry, and toVo then gives it an
    		    // all-default rule info.
    		    data.put(uniquePrefix + "." + info.getDimensionName(), buffer.toString().substring(0, buffer.toString().lastIndexOf(",")));
    		}
    		
    		
    	}
    	if (dimensionsSelected.length() == 0) {
    		throw new CubeJobException("No dimensions.");
    	}
    	data.put(DIMENSIONS, StringUtils.removeEnd(dimensionsSelected.toString(), ","));

      
      return data;
    }


    
    
	// builds "fieldName:true," entries for every boolean rule field that is set
	private static StringBuilder getRuleInfoString(IdSyncRuleInfo info) throws CubeJobException {
		StringBuilder buffer = new StringBuilder();
		// Every declared field except dimensionName is read with getBoolean. A field that is not a
		// primitive boolean makes getBoolean throw, and that is reported as CubeJobException.
		Field[] fields = info.getClass().getDeclaredFields();
		
		for(Field idSynchInfoFields : fields) {
			
			if(idSynchInfoFields.getName().equals("dimensionName")) continue;
			
			idSynchInfoFields.setAccessible(true);
			boolean b = false;
			try {
				b = idSynchInfoFields.getBoolean(info);
			} catch (Exception e) {
				// throw a application level exception
				throw new CubeJobException("Issue in reflection: IdSyncRuleInfo");
			}
			if (b) {
			    buffer.append(idSynchInfoFields.getName()).append(":").append(b).append(",");
			}
						
		}
		return buffer;
	}
    
	
	// converts from map -> vo
	public static List<IdSyncRuleInfo> toVo(Map<String,String> data) throws Exception {
		
		if (data == null) {
    		return null;
    	}
		
		List<IdSyncRuleInfo> ruleList = new ArrayList<IdSyncRuleInfo>();
		
		String dimensions[] = null;
		
		// A missing or empty DIMENSIONS entry yields an empty list rather than null.
		if(data.get(DIMENSIONS) != null && !"".equals(data.get(DIMENSIONS))) {
			
	    	dimensions = data.get(DIMENSIONS).split(",");
	    	
	    	for (String dim : dimensions) {
	    		String jobRules =  data.get(uniquePrefix + "." + dim);

	    		IdSyncRuleInfo info = getRuleInfo(dim, jobRules);
	    		
	    		ruleList.add(info);
	    		
	    	}
		}
    	return ruleList;
		
	}
	
	
	
	private static IdSyncRuleInfo getRuleInfo(String dim, String jobRules) throws Exception {
		
		IdSyncRuleInfo info = new IdSyncRuleInfo();
		info.setDimensionName(dim);
		
		// A dimension with no rules entry comes back as a default IdSyncRuleInfo carrying only its
		// name.
		if(jobRules == null || "".equals(jobRules)) return info;
		
		StringTokenizer stringTokenizer = new StringTokenizer(jobRules,",");
		
		while(stringTokenizer.hasMoreTokens()) {
			String rule = stringTokenizer.nextToken();
			// The text before the colon names the field, and Boolean.valueOf parses the text after
			// it, so any value other than "true" in any case becomes false. An unknown field name
			// or a token without a colon becomes CubeJobException.
			String[] arr = rule.split(":");
			
			try {
				Field idSynchInfoField = info.getClass().getDeclaredField(arr[0]);
				idSynchInfoField.setAccessible(true);
				idSynchInfoField.set(info, Boolean.valueOf(arr[1]));
			} catch (Exception e) {
				// throw a application level e
				throw new CubeJobException("Issue in reflection: IdSyncRuleInfo");
			}
			
		}
		
		return info;
	}

	
	
	/**
	 * Only selected dimensions are included. If none is selected, the result is a one-element
	 * array holding "", because "".split(",") returns [""].
	 */
	public static String[] getDimensionNames(List<IdSyncRuleInfo> idSyncRuleInfo) {
		
		StringBuffer commaDelimitedDimension = new StringBuffer();
		for (IdSyncRuleInfo rule : idSyncRuleInfo) {
			if (rule.isDimensionSelected()) {
				commaDelimitedDimension.append(rule.getDimensionName()).append(",");
			}
		}
		String dimensionNames[] =  StringUtils.removeEnd(commaDelimitedDimension.toString(), ",").split(",");
		return dimensionNames;
	}
	
	
}
