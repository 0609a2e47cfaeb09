/*
 * Describes one property: its name, type, display name, default, edit, view and encryption flags,
 * documentation, render hint, mode, restart flag and optional VSM key name. The constructor fills
 * every field, using the name when the display name is null and "application" when the mode is
 * null. Apart from the VSM key name, no field can change afterwards.
 */
package com.dorsavik.properties;

public class PropertyMeta {

  private String        ivName;
  private String        ivDisplayName;
  private PropertyFileMeta ivPropertyFileMeta;
  private boolean       ivUserEditable;
  private boolean       ivUserViewable;
  private boolean       ivEncrypted;
  private String        ivDefaultValue;
  private String        ivDoc;
  private String        ivRender;
  
  /**
   * Never null once constructed, so the generator takes its factory branch only when a mode other
   * than "application" is passed explicitly.
   */
  private String mode;
  
  private boolean restartRequired;
  
  /**
   * When non-null, the generator uses it instead of the name as the key for application-mode reads
   * and writes; setVsmKeyName can replace it after construction.
   */
  private String vsmKeyName;
  // type of the property value, defaults to String
  private String ivType = "String";
  /**
   * These spellings match the names the generator compares against, ignoring case, while getType()
   * is still emitted verbatim as the Java return type.
   */
  public final static String TYPE_STRING = "String";
  public final static String TYPE_BOOLEAN = "boolean";
  public final static String TYPE_INT = "int";
  public final static String TYPE_LONG = "long";

  public PropertyMeta(PropertyFileMeta propFileMeta,
                      String name,
                      String displayName,
                      String type,
                      String defaultValue,
                      boolean userEditable,
                      boolean userViewable,
                      boolean encrypted,
                      String doc,
                      String render,String mode,boolean restartRequired,String vsmKeyName){
    super();
    ivName = name;
    ivType = type;
    	ivDisplayName = displayName != null ? displayName : name;
    ivDefaultValue = defaultValue;
    ivPropertyFileMeta = propFileMeta;
    ivUserEditable = userEditable;
    ivUserViewable = userViewable;
    ivEncrypted = encrypted;
    ivDoc = doc;
    ivRender = render;
    if(mode != null){
    	this.mode = mode;
    }
    else{
    	this.mode="application";
    }
    
    this.restartRequired= restartRequired;
    this.vsmKeyName=vsmKeyName;
  }
  public String getType(){
    return ivType;
  }
  public String getName(){
    return ivName;
  }
  public String getDisplayName(){
	return ivDisplayName;
  }
  public PropertyFileMeta getPropertyFileMeta(){
    return ivPropertyFileMeta;
  }
  public boolean getUserEditable(){
    return ivUserEditable;
  }
  public boolean getUserViewable(){
    return ivUserViewable;
  }
  public boolean getEncrypted(){
    return ivEncrypted;
  }
  public String getDefaultValue(){
    return ivDefaultValue;
  }
  public String getDoc(){
    return ivDoc;
  }
  public String getRender(){
    return ivRender;
  }
  
  public String getMode()
  {
      return this.mode;
  }
  
  public boolean getRestartRequired()
  {
      return this.restartRequired;
  }
  public String getVSMKeyName()
  {
	  return this.vsmKeyName;
	  
  }
public void setVsmKeyName(String vsmKeyName) {
	this.vsmKeyName = vsmKeyName;
}
}
