package com.dorsavik.properties;

import com.dorsavik.util.HashVector;

/**
 * 
 * Class to represent meta information for property file.
 * Meta information includes:
 * 
 * file name this meta is for
 * java name for generatd class 
 * validator class used to validate the properties in files.
 * index of properties in this file.
 * 
 * 
 */

public class PropertyFileMeta {

    private String ivFileName;
    private String ivName;
    private String ivValidatorClass;
    private boolean readOnly;
    
    /**
     * Keyed by property name, and also indexable by position in insertion order. A repeated name
     * replaces the earlier meta.
     */
    private HashVector ivPropMetas = new HashVector();
	private PropertyPackageMeta ivPackageMeta;
    
    /**
     * Constructs PropertyFileMeta with given package meta.
     * @param packageMeta
     */
    public PropertyFileMeta(PropertyPackageMeta packageMeta,String name,String fileName,
            String validatorJavaClass) {
        super();
        
        ivName=name;
        ivFileName=fileName;
        ivValidatorClass=validatorJavaClass;
        ivPackageMeta=packageMeta;
    }

    public PropertyPackageMeta getPackageMeta() {
        return ivPackageMeta;
    }
    
    /**
     * Return file name of properties file.
     * @return file name of properties file
     */
    public String getFileName() {
        return ivFileName;
    }

    /**
     * Return name to use for java class name from this meta.
     * @return name to use for java class name from this meta
     */
    public String getName() {
        return ivName;
    }
    
    /**
     * Return java class name of validator
     * @return java class name of validator
     */
    public String getValidatorJavaClass() {
        return ivValidatorClass;
    }
        
    /**
     * Return number of properties in file described by this meta
     * @return number of properties in file described by this meta
     */
    public int size() {
    	return ivPropMetas.size();
    }
    
    /**
     * Return PropertyMeta for specified index.
     * @param index
     * @return PropertyMeta for specified index.
     */
    public PropertyMeta get(int index) {
		return (PropertyMeta)ivPropMetas.get(index);
    }

    /**
     * Return PropertyMeta for specified property name.
     * @param name of property
     * @return PropertyMeta for specified property name.
     */
    public PropertyMeta get(String name) {
		return (PropertyMeta)ivPropMetas.get(name);
    }
    
    /**
     * Add PropertyMeta for propert to this properties file.
     * @param propMeta
     */
    public void add(PropertyMeta propMeta) {
		ivPropMetas.put(propMeta.getName(),propMeta);
    }

    /**
     * Indicates if properties file is readOnly
     * @return boolean
     */
	public final boolean isReadOnly() {
		return readOnly;
	}
	
	/**
	 * Set readOnly indicates that property file cannot be edited.
	 * @param readOnly boolean
	 */
	public final void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
