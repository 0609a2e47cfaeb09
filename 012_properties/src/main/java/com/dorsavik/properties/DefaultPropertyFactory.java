/*
 * Keeps one shared registry of property-file descriptions read from XML and a cache of the values
 * loaded for each file. addXMLResource parses a Properties/File/Property document into
 * PropertyFileMeta objects keyed by file name; getPropertyFile then finds the meta, creates a
 * cached DefaultPropertyFile on first use and fills it from the classpath resource through
 * readValuesFromFile. A changeable file is checked again once more than REFRESH_TIME ms have
 * passed since its last load, and is re-read only if its modification time has grown.
 * DefaultPropertyFile.setStringValue calls back into writeValuesToFile, which rewrites the whole
 * resource. Values of encrypted properties are decrypted on read and encrypted on write with
 * CryptoHelper.
 */
package com.dorsavik.properties;

import com.dorsavik.crypto.base64.CryptoHelper;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.util.HashVector;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.util.Util;
import com.dorsavik.util.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DefaultPropertyFactory implements PropertyFactory{

    /**
     * Resources already handled, so repeated calls (one per generated accessor class using the
     * same XML) parse it once; the entry is added before parsing, so a later call for the same
     * resource is skipped even if this parse threw.
     */
    private HashVector<String, String> ivDocs 	= new HashVector<String, String>();
    /**
     * Keyed by getFileName(), not by the File element's name attribute, so get(String) and
     * getPropertyFile(String) expect the file name.
     */
    private HashVector<String, PropertyFileMeta> ivPropFileMetas = new HashVector<String, PropertyFileMeta>();
    /**
     * PropertyFileMeta defines no equals or hashCode, so entries are matched by meta object
     * identity.
     */
    private HashMap<PropertyFileMeta, DefaultPropertyFile> ivPropFileCache = new HashMap<PropertyFileMeta, DefaultPropertyFile>();
	private static DefaultPropertyFactory ivInst = new DefaultPropertyFactory();   
	
	/**
	 * Minimum age in milliseconds of the last load before a changeable file is checked again.
	 */
	private static final long REFRESH_TIME = 5000; //5 seconds
	
	private static ClassLogger logger= ClassLogger.getInstance(DefaultPropertyFactory.class);

    DefaultPropertyFactory() {
    }
    
	public static PropertyFactory getFactory() {
		return ivInst;
	} 
    
    public void addXMLResource(String resource) {
        try {
            if (ivDocs.get(resource) == null) {
                ivDocs.put(resource, resource);

	            // No collector is passed, so a File element without a filename is not reported
	            // here; unexpected elements still throw.
	            PropertyPackageMeta res = parseFileMetas(getClass(),resource,null);
	            for (int index = 0; index < res.size(); index++) {
	                add(res.get(index));
	            }
            }
        } catch (Exception ne) {
            // Wraps every failure, including unexpected-element errors from the parser, so callers
            // only see NestedRuntimeException.
            throw new NestedRuntimeException("Failed to process properties file:" + resource, ne);
        }
    }

    private void readValuesFromFile(DefaultPropertyFile propFile) throws IOException {

    	PropertyFileMeta propFileMeta = propFile.getMeta();
        
        logger.debug("readValuesFromFile","Loading properties for:" + propFileMeta.getName() + " file:" + propFileMeta.getFileName());
        
        // The leading slash makes Class.getResource resolve from the classpath root instead of
        // this class's package.
        String resourceName = "/" + propFileMeta.getFileName();
        URL url = getClass().getResource(resourceName);
        
        if(url == null)
        	throw new RuntimeException("Resource not found:"+resourceName);
        
        propFile.setURL(url);
        
        // Stamped before loading; getPropertyFile measures REFRESH_TIME from this value.
        propFile.setChangeCheckTime(System.currentTimeMillis());
    	Properties props = Util.getResourceProperties(getClass(),resourceName);
        
    	for (int index = 0; index < propFileMeta.size(); index++) {
    	    PropertyMeta propMeta = propFileMeta.get(index);
    	    String val = props.getProperty(propMeta.getName());
            // Only values found in the file are decrypted; a missing encrypted property falls back
            // to its default value as written in the XML, without decryption.
            if (val != null && propMeta.getEncrypted()) {
                val = CryptoHelper.decrypt(val, 0L);
            }
            if (val == null) {
            	val = propMeta.getDefaultValue();
            }
    	    
    	    logger.debug("readValuesFromFile","Setting prop:" + propMeta.getName() + " val:" + val);
    	    // writeThrough is false so loading does not call writeValuesToFile and rewrite the
    	    // file it just read.
    	    propFile.setStringValue(propMeta.getName(), val, false);
    	}
   
    }

    /**
     * Called from DefaultPropertyFile.setStringValue; the resource must exist and the meta must
     * not be read-only, both checked before any value is gathered.
     */
    void writeValuesToFile(PropertyFile propFile) throws IOException {

        PropertyFileMeta propFileMeta = propFile.getMeta();
        
        String resourceName = "/" + propFileMeta.getFileName();
        URL url = getClass().getResource(resourceName);
        
        if (url == null)
        	throw new RuntimeException("Resource not found:"+resourceName);
        
        if (propFileMeta.isReadOnly()){
        	throw new RuntimeException("Property file is not modifiable:"+propFileMeta.getFileName());
        }
		
        Properties props = new Properties();
        
		// Only properties described by the meta are collected and null values are left out, and
		// the stream below is opened without append, so any other keys in the file are dropped
		// when it is rewritten.
		for (int index = 0; index < propFileMeta.size(); index++) {
		    PropertyMeta propMeta = propFileMeta.get(index);
		    String val = propFile.getStringValue(propMeta.getName());
		    
            if (val != null && propMeta.getEncrypted()){
                val = CryptoHelper.encrypt(val, 0L);
            }
		    if (val != null) {
		        props.put(propMeta.getName(), val);
		    }
		}

		OutputStream out = null;
		try {
		    out = newOutputStream(getClass(), propFileMeta.getFileName(), false);

		    props.store(out, "");

		} finally {
		    if (out != null) {
		        out.close();
		    }
		}
    }

	/**
	 * Every non-filler child of a File element must be a Property element, otherwise a
	 * RuntimeException stops the parse.
	 */
	private static void processFileMeta(Node fileMetaNode,PropertyFileMeta fileMeta) {
	    
		for(Node nd=fileMetaNode.getFirstChild();nd != null;nd=nd.getNextSibling()){

		    if (XMLUtil.isFiller(nd)){
		        continue;
		    }
			
		    if(nd.getNodeName().equals("Property")){
		        
		        String name = XMLUtil.getStringAtr(nd,"name",true);
		        String disName = XMLUtil.getStringAtr(nd,"displayname");
		        String defaultValue = XMLUtil.getStringAtr(nd,"defaultvalue");
		        
		        // new Boolean(String) is true only for "true" in any case; a missing attribute
		        // gives null and so false.
		        boolean editable= new Boolean(XMLUtil.getStringAtr(nd,"editable")).booleanValue();
		        boolean viewable= new Boolean(XMLUtil.getStringAtr(nd,"viewable")).booleanValue();
		        boolean encrypted= new Boolean(XMLUtil.getStringAtr(nd,"encrypted")).booleanValue();
		        
		        String doc =  XMLUtil.getStringAtr(nd,"doc");
		        
                String type = XMLUtil.getStringAtr(nd,"type");
                // A property without a type attribute is treated as String, which
                // PropertiesGenTool maps to getStringValue.
                if (type == null) {
                	type = "String";
                }

		        String render =  XMLUtil.getStringAtr(nd,"render");
		        PropertyMeta propMeta = new PropertyMeta(fileMeta,name,disName,type,defaultValue,
		        		editable,viewable,encrypted,doc,render);
		        fileMeta.add(propMeta);
		    }
		    else {
		        throw new RuntimeException("Found unexpected node:"+nd);
		    }
		}    
	}

	/**
	 * Each File element becomes a PropertyFileMeta added to the package meta before its Property
	 * children are parsed.
	 */
	private static void processFileMetas(Node propertiesNode,PropertyPackageMeta res,ErrorCollector coll){

		for(Node nd=propertiesNode.getFirstChild();nd != null;nd=nd.getNextSibling()){

	            if (XMLUtil.isFiller(nd)){
				continue;
	            }
			
			if(nd.getNodeName().equals("File")){
				
			    String filename = XMLUtil.getStringAtr(nd,"filename");
			    String name = XMLUtil.getStringAtr(nd,"name");
			    String validator = XMLUtil.getStringAtr(nd,"validator");
			    // A missing filename is logged and collected only when a collector is given; the
			    // meta is still built, so parsing continues and more errors can be collected.
			    if (filename == null && coll!=null){
			        String msg = "filename attribute required on File tag:"+nd;
		            logger.error("processFileMetas",msg,null);
		            coll.addError(msg);
				}

			    PropertyFileMeta fileMeta = new PropertyFileMeta(res,name,filename,validator);
			    String readOnly = XMLUtil.getStringAtr(nd,"readOnly");
			    // Boolean.valueOf gives false for null, so files are writable unless readOnly is
			    // "true" in any case.
			    if (Boolean.valueOf(readOnly)) {
			    	fileMeta.setReadOnly(true);
			    }
			    res.add(fileMeta);
				processFileMeta(nd,fileMeta);
			}
			else {
				throw new RuntimeException("Found unexpected node:"+nd);
			}
		}
	}
    
    private static PropertyPackageMeta parseFileMetas(Class cls,String resource,ErrorCollector collector) throws Exception {
        
        Document doc = XMLUtil.parseDocumentFromResource(resource,cls);
        return parseFileMetas(doc,collector);
    }
    
	/**
	 * Each Properties element creates a new package meta, so with several only the last is
	 * returned; with none the result is null.
	 */
	public static PropertyPackageMeta parseFileMetas(Document doc,ErrorCollector collector) throws Exception {

		PropertyPackageMeta packageMeta = null;		
		for(Node nd=doc.getFirstChild();nd != null;nd=nd.getNextSibling()){
			if (XMLUtil.isFiller(nd)){
				continue;
			}

			if(nd.getNodeName().equals("Properties")){
				String packageName = XMLUtil.getStringAtr(nd,"package");
				packageMeta = new DefaultPropertyPackageMeta(packageName);
				processFileMetas(nd,packageMeta,collector);

			}
			else {
				throw new RuntimeException("Found unexpected node:"+nd);
			}
		}	
		return packageMeta;
	}	
	
    /**
     * Maps a classpath resource to a writable file path through its URL, so the resource must
     * resolve to a URL whose path names a file on disk.
     */
    private static OutputStream newOutputStream(Class cls, String propFile, boolean append) throws IOException {
        
        String resourceName = "/" + propFile;
        URL url = cls.getResource(resourceName);
        
        if (url == null)
        	throw new IOException("Resource not found:"+resourceName);
        
	    // "+" is escaped to %2B first because URLDecoder.decode turns "+" into a space; a literal
	    // plus in the path then survives while %20 still becomes a space.
	    FileOutputStream fout = new FileOutputStream(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"),append);
	    return fout; 
    }
    
    /**
     * Used only for its modification time; File.lastModified returns 0 when the file cannot be
     * read.
     */
    private static File getFile(String resourceName) throws IOException {
        
        URL url =ivInst.getClass().getResource(resourceName);
        if (url == null)
            throw new IOException("Resource not found:"+resourceName);
        
        File f = new File(url.getFile());
        return f; 
    }

    public PropertyFile getPropertyFile(String name) {
    	
    	PropertyFileMeta propFileMeta = get(name);
    	return getPropertyFile(propFileMeta);
    }

    public PropertyFile getPropertyFile(PropertyFileMeta propFileMeta) {
    	
    	try {
            DefaultPropertyFile propFile = ivPropFileCache.get(propFileMeta);
            
            boolean isNew = false;
            if (propFile  == null) {
                propFile = new DefaultPropertyFile(propFileMeta);
                ivPropFileCache.put(propFileMeta, propFile);
                isNew = true;
            }
            
            // Example: loaded at 10000 ms, a call at 15001 ms gives 5001 > 5000 and checks; a call
            // at 15000 ms does not.
            boolean checkNeeded=(System.currentTimeMillis()-propFile.getChangeCheckTime()>REFRESH_TIME);
            if (isNew || (propFile.getIsChangeable() && checkNeeded)) {
                if (propFile.getIsChangeable()) {
                    // reload only when the file on disk is newer than the loaded values
                    File actualFile = getFile("/" + propFileMeta.getFileName());
                    // The first access always loads, even when the file's modification time
                    // cannot be read.
                    if (isNew || actualFile.lastModified() > propFile.getFileLastModified()) {
                        readValuesFromFile(propFile);
                        // If the time cannot be read, 0 is stored and 0 > 0 never holds, so the
                        // values are not reloaded afterwards.
                        propFile.setFileLastModified(actualFile.lastModified());
                        
                    }
                }
                else {
                    // read-only files are loaded once, on first access
                    readValuesFromFile(propFile);
                }
            }
            return propFile;
        } catch (IOException ioe) {
            // Only IOException is wrapped; the RuntimeException for a missing resource passes
            // through as thrown.
            throw new NestedRuntimeException("Failed to get property file", ioe);
        }
    }

    public PropertyFileMeta get(int index) {
        return (PropertyFileMeta)ivPropFileMetas.get(index);
    }
    
    public int getPropertyFileCount() {
        return ivPropFileMetas.size();
    }

    public PropertyFileMeta get(String resourceName) {
        return (PropertyFileMeta)ivPropFileMetas.get(resourceName);
    }

    public void add(PropertyFileMeta propFileMeta) {
        // Keyed by file name; the generated classes look files up through their FILE_NAME
        // constant.
        ivPropFileMetas.put(propFileMeta.getFileName(),propFileMeta);
    }
    
}
