/*
 * Indexed, growable list of property file metadata tied to a Java package name.
 */
package com.dorsavik.properties;

public interface PropertyPackageMeta {

    public String getJavaPackageName();
    
    public int size();
    
    public PropertyFileMeta get(int index);
    
    public void add(PropertyFileMeta propFileMeta);
}
