/*
 * Holds the metadata for one generated accessor class: its class name, backing file name,
 * validator class name, display name, read-only and hidden flags, and its PropertyMeta entries.
 * The entries sit in a HashVector keyed by property name, so they can be read by position, as the
 * generator's loop does, or by name.
 */
package com.dorsavik.properties;

import com.dorsavik.util.HashVector;

public class PropertyFileMeta {

  /**
   * ivName becomes the generated class name and source file name; ivFileName becomes the generated
   * FILE_NAME constant.
   */
  private String ivFileName = null, ivName=null,
         ivValidatorClass = null;
  
  /**
   * Both flags start as false and change only through their setters after construction.
   */
  private boolean readOnly;
  
  private boolean isHiddenFromUI;
  
  private String displayName;   
  
  private HashVector ivPropMetas = new HashVector();
  private PropertyPackageMeta ivPackageMeta = null;
  
  
  public  PropertyFileMeta(PropertyPackageMeta packageMeta,
                                     String name,
                                     String fileName,
                                     String displayName,
                                     String validatorJavaClass)
  {
    super();
    ivName           = name;
    ivFileName       = fileName;
    ivValidatorClass = validatorJavaClass;
    ivPackageMeta = packageMeta;
    this.displayName = displayName;
  }

public PropertyPackageMeta getPackageMeta(){
    return ivPackageMeta;
}
  
  public String getFileName(){
    return ivFileName;
  }
  public String getName(){
    return ivName;
  }
  public String getValidatorJavaClass(){
    return ivValidatorClass;
  }

  public int size(){
    return ivPropMetas.size();
  }

  public PropertyMeta get(int index){
    return (PropertyMeta)ivPropMetas.get(index);
  }

  public PropertyMeta get(String name){
    return (PropertyMeta)ivPropMetas.get(name);
  }

  /**
   * The key is propMeta.getName() exactly as stored, so a lookup by name must use the untrimmed
   * name.
   */
  public void add(PropertyMeta propMeta){
    ivPropMetas.put(propMeta.getName(), propMeta);
  }

  /**
   * The list of PropertyMeta that makes up this property file
   */ 
  public HashVector<String, PropertyMeta> getPropertyMetas()
  {
	  return ivPropMetas;
  }

public final boolean isReadOnly() {
	return readOnly;
}

public final void setReadOnly(boolean readOnly) {
	this.readOnly = readOnly;
}

public boolean isHiddenFromUI() {
	return isHiddenFromUI;
}
public void setIsHiddenFromUI(boolean isHiddenFromUI) {
	this.isHiddenFromUI = isHiddenFromUI;
}
public String getDisplayName() {
	return displayName;
}
public void setDisplayName(String displayName) {
	this.displayName = displayName;
}

}
