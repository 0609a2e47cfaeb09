package com.dorsavik.properties;

import java.util.ArrayList;

/**
 * 
 * Class to represent meta information for package and its files.</p>
 * 
 * 
 */

public class DefaultPropertyPackageMeta implements PropertyPackageMeta {

    /**
     * Holds file metas in the order they appear in the XML; indexes follow that insertion order,
     * and duplicates are kept.
     */
    private String ivJavaPackageName;
    private ArrayList ivFileMetas=new ArrayList();
    
    /**
     * Constructs DefaultPropertyPackageMeta with given package name.
     * @param javaPackageName
     */
    public DefaultPropertyPackageMeta(String javaPackageName) {
        ivJavaPackageName=javaPackageName;
    }

    /**
     * Returns java package name for this packge meta.
     */
    public String getJavaPackageName() {
        return ivJavaPackageName;
    }
    
    /**
     * Returns number of property files in this package.
     */
    public int size() {
        return ivFileMetas.size();
    }
    
    /**
     * Returns property file meta of specified index.
     */
    public PropertyFileMeta get(int index) {
        return (PropertyFileMeta)ivFileMetas.get(index);
    }
    
    /**
     * Add property file meta to this package.
     * @param meta
     */
    public void add(PropertyFileMeta meta) {
        ivFileMetas.add(meta);
    }

}
