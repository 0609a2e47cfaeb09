/*
 * Loads descriptions of property files from XML resources and serves cached property values read
 * from classpath .properties files. addXMLResource parses a document whose Properties element
 * holds File elements, each holding Property elements, into a package meta, and registers each
 * file meta under its file name. getPropertyFile creates one DefaultPropertyFile per meta on first
 * request and fills it through readValuesFromFile. For files not marked read-only, it reloads when
 * more than REFRESH_TIME has passed and the file on disk is newer. Changed values flow back
 * through writeValuesToFile, which DefaultPropertyFile calls on the shared instance from
 * getFactory to rewrite the whole file.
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

/**
 *
 * A simple implementation of PropertyFactory. This factory allows adding
 * PropertyFileMeta objects.
 */
public class DefaultPropertyFactory implements PropertyFactory {
    /**
     * Used as a set of XML resource names already given to addXMLResource; key and value are the
     * same string.
     */
    private HashVector<String, String> ivDocs = new HashVector<String, String>();   // xml resources that have already been processed

    /**
     * Metas are keyed by file name (see add), so lookups by name must use the file name.
     */
    private HashVector<String, PropertyFileMeta> ivPropFileMetas = new HashVector<String, PropertyFileMeta>();  // metas for the property files

    /**
     * One DefaultPropertyFile per meta, created on first getPropertyFile and kept for the
     * factory's lifetime; it holds the loaded values and the timestamps that drive reloads.
     */
    private HashMap<PropertyFileMeta, DefaultPropertyFile> ivPropFileCache = new HashMap<PropertyFileMeta, DefaultPropertyFile>();

    /**
     * DefaultPropertyFile casts this shared instance back to DefaultPropertyFactory to call
     * writeValuesToFile.
     */
    private static DefaultPropertyFactory ivInst = new DefaultPropertyFactory();

    /**
     * The comparison in getPropertyFile is strictly greater, so after a load at 10000 ms a call at
     * 15000 skips the check and one at 15001 makes it.
     */
    private final static long REFRESH_TIME = 5000;    // number of milliseconds

    private static ClassLogger logger = ClassLogger.getInstance(DefaultPropertyFactory.class);

    //------------------------------------------------------------------------
    // Constructor
    // Create an instance of the DefaultPropertyFactory
    //------------------------------------------------------------------------
    DefaultPropertyFactory() {
    }

    //------------------------------------------------------------------------
    // getFactory
    // Get an instance of the PropertyFactory
    //------------------------------------------------------------------------
    public static PropertyFactory getFactory() {
        return ivInst;
    }

    //------------------------------------------------------------------------
    // addXMLResource
    // Add xml from a resource. This xml defines a the file metas.
    //
    //------------------------------------------------------------------------
    @Override
    public void addXMLResource(String resource) {
        try {
            // The name is recorded before parsing, so a resource whose parse throws is still
            // marked, and a later call with the same name does nothing.
            if (ivDocs.get(resource) == null) {
                ivDocs.put(resource, resource);
                // With no collector, a File element lacking a filename is not reported here.
                PropertyPackageMeta res = parseFileMetas(this.getClass(), resource, null);
                // res is null when the document has no Properties element; the resulting
                // NullPointerException is caught below and wrapped like any other failure.
                for (int index = 0; index < res.size(); index++) {
                    add(res.get(index));
                } // for index
            }
        } catch (Exception e) {
            throw new NestedRuntimeException("Failed to process properties file:" + resource, e);
        }
    }

    //------------------------------------------------------------------------------
    // readValuesFromFile
    // Read the values from PropertyFileMeta properties file into a DefaultPropertyFile 
    // object
    //------------------------------------------------------------------------------
    private void readValuesFromFile(DefaultPropertyFile propFile) throws IOException {
        PropertyFileMeta propFileMeta = propFile.getMeta();
        logger.debug("readValuesFromFile", "Loading properties for:" + propFileMeta.getName() + " file:" + propFileMeta.getFileName());

        // File names in metas are relative to the classpath root; the leading slash makes
        // getResource ignore this class's package.
        String resourceName = "/" + propFileMeta.getFileName();
        URL url = this.getClass().getResource(resourceName);
        if (url == null) {
            throw new RuntimeException("Resource not found:" + resourceName);
        }

        propFile.setURL(url);
        // The load time set here restarts the REFRESH_TIME window that getPropertyFile measures.
        propFile.setChangeCheckTime(System.currentTimeMillis());
        Properties props = Util.getResourceProperties(this.getClass(), resourceName);
        // Only properties declared in the meta are copied; other keys in the file are ignored.
        for (int index = 0; index < propFileMeta.size(); index++) {
            PropertyMeta propMeta = propFileMeta.get(index);
            String val = props.getProperty(propMeta.getName());
            // Decryption runs before the default is applied, so default values are used as written
            // and never decrypted.
            if (val != null && propMeta.getEncrypted()) {
                val = CryptoHelper.decrypt(val, 0L);
            }
            if (val == null) {
                val = propMeta.getDefaultValue();
            }
            // encrypted values are not written to the log
            logger.debug("readValuesFromFile", "Setting prop:" + propMeta.getName() + " val:" + (propMeta.getEncrypted() ? "****" : val));
            // writeThrough is false, so loading does not call writeValuesToFile back;
            // setStringValue still skips values equal to the current one.
            propFile.setStringValue(propMeta.getName(), val, false);
        } // for index
    }

    //------------------------------------------------------------------------------
    // writeValuesToFile
    // Write (save) the values of DefaultPropertyFile into an OutputStream (properties file),
    // to be called by the DefaultPropertyFile when the Property has been changed.
    //------------------------------------------------------------------------------
    void writeValuesToFile(PropertyFile propFile) throws IOException {
        // The whole file is rebuilt from the in-memory values, not merged with what the file
        // already holds.
        PropertyFileMeta propFileMeta = propFile.getMeta();

        String resourceName = "/" + propFileMeta.getFileName();
        URL url = this.getClass().getResource(resourceName);
        if (url == null) {
            throw new RuntimeException("Resource not found:" + resourceName);
        }

        if (propFileMeta.isReadOnly()) {
            throw new RuntimeException("Property file is not modifiable:" + propFileMeta.getFileName());
        }

        Properties props = new Properties();
        for (int index = 0; index < propFileMeta.size(); index++) {
            PropertyMeta propMeta = propFileMeta.get(index);
            // getStringValue returns trimmed text, so saved values lose leading and trailing
            // whitespace.
            String val = propFile.getStringValue(propMeta.getName());
            if (val != null && propMeta.getEncrypted()) {
                val = CryptoHelper.encrypt(val, 0L);
            }
            // Properties cannot hold null values, so unset properties are left out and fall back
            // to their default on the next load.
            if (val != null) {
                props.put(propMeta.getName(), val);
            }
        } // for index

        OutputStream out = null;
        try {
            // append is false, so the existing file is replaced; Properties.store writes a blank
            // comment line and a timestamp line before the entries.
            out = newOutputStream(this.getClass(), propFileMeta.getFileName(), false);
            props.store(out, "");
        } finally {
            // Closing in finally releases the file handle even when store throws; the IOException
            // still propagates.
            if (out != null) {
                out.close();
            }
        }
    }

    //------------------------------------------------------------------------
    // processFileMeta
    // Process meta information for a properties file
    //------------------------------------------------------------------------
    private static void processFileMeta(Node fileMetaNode, PropertyFileMeta fileMeta) {
        // Filler nodes are skipped; any other child that is not a Property element aborts the
        // whole parse.
        for (Node nd = fileMetaNode.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
            if (!XMLUtil.isFiller(nd)) {
                if (!nd.getNodeName().equals("Property")) {
                    throw new RuntimeException("Found unexpected node:" + nd);
                }
                String name = XMLUtil.getStringAtr(nd, "name", true);
                String disName = XMLUtil.getStringAtr(nd, "displayname");
                String defaultValue = XMLUtil.getStringAtr(nd, "defaultvalue");
                // new Boolean(String) is true only for "true" in any letter case, so a missing or
                // misspelled flag yields false.
                boolean editable = new Boolean(XMLUtil.getStringAtr(nd, "editable")).booleanValue();
                boolean viewable = new Boolean(XMLUtil.getStringAtr(nd, "viewable")).booleanValue();
                boolean encrypted = new Boolean(XMLUtil.getStringAtr(nd, "encrypted")).booleanValue();
                boolean restartRequired = new Boolean(XMLUtil.getStringAtr(nd, "restartRequired")).booleanValue();
                String doc = XMLUtil.getStringAtr(nd, "doc");
                String type = XMLUtil.getStringAtr(nd, "type");
                String mode = XMLUtil.getStringAtr(nd, "mode");
                if (type == null) {
                    type = "String";
                }
                String render = XMLUtil.getStringAtr(nd, "render");
                String vsmKeyName = XMLUtil.getStringAtr(nd, "vsmKeyName");

                // The file meta is passed as owner and the property is also added to it, linking
                // the two both ways.
                PropertyMeta propMeta = new PropertyMeta(fileMeta, name, disName, type, defaultValue, editable, viewable, encrypted, doc, render, mode, restartRequired, vsmKeyName);
                fileMeta.add(propMeta);
            }
        } // for nd
    }

    //------------------------------------------------------------------------
    // processFileMetas
    // Parse the file metas and add them to the package meta.
    //------------------------------------------------------------------------
    private static void processFileMetas(Node propertiesNode, PropertyPackageMeta res, ErrorCollector coll) {
        // process nodes under current node
        for (Node nd = propertiesNode.getFirstChild(); nd != null; nd = nd.getNextSibling()) {

            if (!XMLUtil.isFiller(nd)) {
                // Only File elements may appear under Properties.
                if (!nd.getNodeName().equals("File")) {
                    throw new RuntimeException("Found unexpected node:" + nd);
                }

                String filename = XMLUtil.getStringAtr(nd, "filename");
                String name = XMLUtil.getStringAtr(nd, "name");
                String displayName = XMLUtil.getStringAtr(nd, "displayName");
                String validator = XMLUtil.getStringAtr(nd, "validator");

                // A missing filename is logged and collected only when a collector is supplied;
                // either way the meta is still built with a null file name and added.
                if (filename == null && coll != null) {
                    String msg = "filename attribute required on File tag:" + nd;
                    logger.error("processFileMetas", msg, null);
                    coll.addError(msg);
                }

                PropertyFileMeta fileMeta = new PropertyFileMeta(res, name, filename, displayName, validator);
                String readOnly = XMLUtil.getStringAtr(nd, "readOnly");
                // Boolean.valueOf gives false for null, so an absent readOnly leaves the file
                // changeable, eligible for reloads and writes.
                if (java.lang.Boolean.valueOf(readOnly).booleanValue()) {
                    fileMeta.setReadOnly(true);
                }

                String isHiddenFromUI = XMLUtil.getStringAtr(nd, "isHiddenFromUI");
                if (isHiddenFromUI != null && java.lang.Boolean.valueOf(isHiddenFromUI).booleanValue()) {
                    fileMeta.setIsHiddenFromUI(true);
                }

                // The meta joins the package before its properties are parsed, so it is already
                // listed when processFileMeta runs.
                res.add(fileMeta);
                processFileMeta(nd, fileMeta);
            }
        } // for nd 
    }

    //------------------------------------------------------------------------
    // parseFileMetas
    // Parse the XML in the resource to build the properties files meta information 
    //------------------------------------------------------------------------
    private static PropertyPackageMeta parseFileMetas(Class cls, String resource, ErrorCollector collector) throws Exception {
        Document doc = XMLUtil.parseDocumentFromResource(resource, cls);
        return parseFileMetas(doc, collector);
    }

    //------------------------------------------------------------------------
    // parseFileMetas
    // Parse the XML document to build the properties files meta information 
    //------------------------------------------------------------------------
    public static PropertyPackageMeta parseFileMetas(Document doc, ErrorCollector collector) throws Exception {
        PropertyPackageMeta packageMeta = null;
        // Each top-level node that is not filler must be Properties; with no such element the
        // method returns null.
        for (Node nd = doc.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
            if (!XMLUtil.isFiller(nd)) {
                if (!nd.getNodeName().equals("Properties")) {
                    throw new RuntimeException("Found unexpected node:" + nd);
                }
                String packageName = XMLUtil.getStringAtr(nd, "package");
                packageMeta = new DefaultPropertyPackageMeta(packageName);
                processFileMetas(nd, packageMeta, collector);
            }
        } // for nd
        return packageMeta;
    }


    //------------------------------------------------------------------------
    // newOutputStream
    // Opens and returns an outputStream to the specified file in the package.
    //------------------------------------------------------------------------
    private static OutputStream newOutputStream(Class cls, String propFile, boolean append) throws IOException {
        // The resource is found through the classpath and written at its location on disk, so it
        // must be a plain file, not an entry inside a jar.
        String resourceName = "/" + propFile;
        URL url = cls.getResource(resourceName);
        if (url == null) {
            throw new IOException("Resource not found:" + resourceName);
        }
        // '+' is escaped first because URLDecoder turns '+' into a space; for example
        // /conf/a+b/my%20app.properties decodes to /conf/a+b/my app.properties instead of /conf/a
        // b/my app.properties.
        FileOutputStream fout = new FileOutputStream(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"), append);
        return fout;
    }

    //------------------------------------------------------------------------
    // getFile
    // Return the File for the specified property file(file name can be wrapped in a URL)
    //------------------------------------------------------------------------
    private static File getFile(String resourceName) throws IOException {
        // The lookup goes through the singleton's class, so resourceName must be absolute, as
        // getPropertyFile builds it.
        URL url = ivInst.getClass().getResource(resourceName);
        if (url == null) {
            throw new IOException("Resource not found:" + resourceName);
        }

        // File.lastModified returns 0 when the path does not exist, which the caller compares
        // against the stored time.
        File f = new File(url.getFile());
        return f;
    }

    //------------------------------------------------------------------------
    // getPropertyFile
    // Get the property file based on the property file meta name
    //------------------------------------------------------------------------
    @Override
    public PropertyFile getPropertyFile(String name) {
        // For an unknown name the meta is null, the cache misses, and the DefaultPropertyFile
        // constructor throws IllegalArgumentException, which is not wrapped below.
        PropertyFileMeta propFileMeta = get(name);
        return this.getPropertyFile(propFileMeta);
    }

    //------------------------------------------------------------------------
    // getPropertyFile
    // Get the property file, refresh properties from the file if needed
    // based on the PropertyFileMeta
    //------------------------------------------------------------------------
    @Override
    public PropertyFile getPropertyFile(PropertyFileMeta propFileMeta) {
        try {
            DefaultPropertyFile propFile;
            boolean isNew = false;
            // A new file object starts with check time and last-modified time of 0; isNew forces
            // its first load.
            propFile = ivPropFileCache.get(propFileMeta);
            if (propFile == null) {
                propFile = new DefaultPropertyFile(propFileMeta);
                ivPropFileCache.put(propFileMeta, propFile);
                isNew = true;
            }
            // Example: loaded at 10000, called at 16000 gives 6000 > 5000, so a changeable file is
            // checked.
            boolean checkNeeded = (System.currentTimeMillis() - propFile.getChangeCheckTime()) > REFRESH_TIME;
            // Read-only files are loaded once, on first request, and never checked again.
            if (isNew || (propFile.getIsChangeable() && checkNeeded)) {
                if (propFile.getIsChangeable()) {
                    File actualFile = getFile("/" + propFileMeta.getFileName());
                    // The first use always loads, even when the file's modification time cannot
                    // be read; after that, values are only reloaded when the file is newer.
                    if (isNew || actualFile.lastModified() > propFile.getFileLastModified()) {
                        readValuesFromFile(propFile);
                        // The check time is reset only inside readValuesFromFile, so while the
                        // file stays unchanged each later call reads its modification time again.
                        propFile.setFileLastModified(actualFile.lastModified());
                    }
                } else {
                    // Reached only for a newly cached read-only file.
                    readValuesFromFile(propFile);
                }
            }
            return propFile;
        } catch (IOException e) {
            // I/O failures while loading reach the caller as unchecked exceptions.
            throw new NestedRuntimeException("Failed to get property file", e);
        }
    }

    //------------------------------------------------------------------------
    // get 
    // Get property file meta(index position). The properties files metas are numbered from 0..n.
    // Use getPropertyFileCount to get the number of property files
    //------------------------------------------------------------------------
    @Override
    public PropertyFileMeta get(int index) {
        return ivPropFileMetas.get(index);
    }

    //------------------------------------------------------------------------
    // getPropertyFileCount 
    // Get property file count
    //------------------------------------------------------------------------
    @Override
    public int getPropertyFileCount() {
        // Valid indexes for get(int) run from 0 to this count minus one.
        return ivPropFileMetas.size();
    }

    //------------------------------------------------------------------------
    // get 
    // Get a property file meta by name
    //------------------------------------------------------------------------
    @Override
    public PropertyFileMeta get(String resourceName) {
        return ivPropFileMetas.get(resourceName);
    }

    //------------------------------------------------------------------------
    // add
    // Add a property file's meta information to this factory
    //------------------------------------------------------------------------
    public void add(PropertyFileMeta propFileMeta) {
        // The key is the file name, not the meta's name attribute.
        ivPropFileMetas.put(propFileMeta.getFileName(), propFileMeta);
    }
}
