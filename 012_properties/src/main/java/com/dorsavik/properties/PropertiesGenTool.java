/*
 * Generates one Java accessor class per File element of a properties XML definition. The XML is
 * parsed with DefaultPropertyFactory.parseFileMetas, and the process exits if the collector logged
 * errors. Each generated class has a FILE_NAME constant, a static initializer that registers the
 * XML resource with the factory, and for every property a static getter typed from its type
 * attribute plus a String setter, both going through the factory's cached property file. In
 * incremental mode an output is skipped when Util.checkNeedToGenerate says so, and a timestamp
 * file is rewritten after all outputs.
 */
package com.dorsavik.properties;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.util.GenUtil;
import com.dorsavik.util.Util;
import com.dorsavik.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Class to generate java classes from properties XML definition.
 * 
 * 
 */

public class PropertiesGenTool {

    /**
     * Must not be null: generate calls isErrorLogged on it, and the parser reports missing
     * filename attributes into it.
     */
    private ErrorCollector ivCollector=null;

    private static ClassLogger logger=ClassLogger.getInstance(PropertiesGenTool.class);
    
    /**
     * Constructs PropertiesGenTool with given error collector.
     * @param coll
     */
    public PropertiesGenTool(ErrorCollector coll) {
        ivCollector=coll;
    }

    /**
     * Generate code for given properties definition xml.
     * If incremental - then only generate if xml newer than
     * generated source.
     * 
     * @param srcDir
     * @param xmlFile
     * @param incremental
     * @throws IOException
     */
    public void generate(File srcDir,File xmlFile,boolean incremental) throws IOException {

        FileInputStream fin = null;
        
        try {
            fin = new FileInputStream(xmlFile);
            Document doc = XMLUtil.parseDocument(fin);
            
            // Only the XML file's bare name is embedded in the generated code, so at run time the
            // XML must sit at the classpath root.
            String resourceName = "/" + xmlFile.getName();

            PropertyPackageMeta packageMeta = DefaultPropertyFactory.parseFileMetas(doc,ivCollector);
            
            // Exits with -1 instead of throwing, so the caller never gets control back.
            if (ivCollector.isErrorLogged()) {
                System.out.println("Errors found - Stoping");
                System.exit(-1);
            }

            String packageName = packageMeta.getJavaPackageName();
            String baseDir = srcDir.getAbsolutePath().replace('\\', '/'); 
            // Package dots become directories, e.g. package a.b under /src gives /src/a/b; no
            // directories are created, so it must already exist or FileOutputStream fails.
            File packageDir = new File(baseDir,packageName.replace('.', File.separatorChar));

            for(int index=0;index<packageMeta.size();index++) {
                PropertyFileMeta propFileMeta=packageMeta.get(index);
                
                File srcFile = new File(packageDir,propFileMeta.getName()+".java");
                File[] srcFiles=new File[]{xmlFile};
                File[] outFiles=new File[]{srcFile};
                
                // Checked per File element against the one XML file, so unchanged outputs are
                // skipped while others are rewritten.
                if (incremental && !Util.checkNeedToGenerate(srcFiles,outFiles)) {
                    System.out.println("PropertiesGenToolCLI: Not generating because incremental and nothing changed.");
                    continue;
                }
                String methodName = "getStringValue";
                String getterType = "get";
                logger.debug("generate","Writing to:"+srcFile.getAbsolutePath());
                FileOutputStream fout=null;
                try {
	                fout = new FileOutputStream(srcFile);
	                PrintStream pout = new PrintStream(fout);
	                
	                pout.println("package "+packageName+";");
	                pout.println();
	
	                GenUtil.genStandardReadOnlyHeader(pout);
	                	
	                pout.println("import com.dorsavik.properties.DefaultPropertyFactory;");
	                pout.println();
	                
	                String className = propFileMeta.getName();
	                pout.println("public class "+className+" {");
	                pout.println(" "); 
	                pout.println("\tpublic static final String FILE_NAME=\""+propFileMeta.getFileName()+"\";");
	                pout.println(" "); 
	                pout.println("\tstatic { ");
	                pout.println(" "); 
	                // The static initializer registers the metas before any getter runs;
	                // addXMLResource skips repeats, so classes generated from the same XML share
	                // one registration.
	                pout.println("\t\tDefaultPropertyFactory.getFactory().addXMLResource(\""+resourceName+"\");");
	                pout.println(" "); 
	                pout.println("\t}"); 
	                pout.println(" "); 
	                pout.println("\tpublic "+className+"(){");
	                pout.println(" "); 
	                pout.println("\t}"); 
	                pout.println(" "); 
	                
	                for(int j=0;j<propFileMeta.size();j++) {
	                    PropertyMeta propMeta=propFileMeta.get(j);
	
	                    // boolean maps to getBooleanValue with an "is" prefix, int and long to
	                    // their parsers, and any other type to getStringValue; the matching
	                    // ignores case.
	                    if(propMeta.getType().equalsIgnoreCase("boolean")) {
	                    	methodName="getBooleanValue";
	                    	getterType = "is";
	                    }
                        else if(propMeta.getType().equalsIgnoreCase("int")) {
                        	methodName="getIntegerValue";
                        	getterType = "get";
                        }
                        else if(propMeta.getType().equalsIgnoreCase("long")) {
                        	methodName="getLongValue";
                        	getterType = "get";
                        }
                        else if(propMeta.getType().equalsIgnoreCase("String")) {
                        	methodName="getStringValue";
                        	getterType = "get";
                        }
                        else {
                        	methodName="getStringValue";
                        	getterType = "get";
                        }
	                    String propName = propMeta.getName();
	                    pout.println("\t/**");
	                    pout.println(" \t* Return value of property : "+propName);
	                    pout.println(" \t* @return "+propMeta.getType());
	                    pout.println("\t**/"); 
	                    pout.println(" ");
	                    // The return type is the type attribute as written; e.g. type int and name
	                    // max.rows gives a static int getter named "get" plus
	                    // formatPropName("max.rows") that returns getIntegerValue("max.rows").
	                    pout.println("\tpublic static "+propMeta.getType()+" "+getterType+formatPropName(propName.trim())+"() {");
	                    pout.println("\t\treturn DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME)."+methodName+"(\""+propName+"\");");
	                    pout.println("\t}");
	                    pout.println();
	
	                    pout.println("\t/**");
	                    pout.println(" \t* Set value of property : "+propName);
	                    pout.println(" \t* @param val");
	                    pout.println("\t**/");
	                    pout.println(" ");
	                    // The setter always takes a String whatever the type, and the two-argument
	                    // setStringValue writes the whole file back to disk.
	                    pout.println("\tpublic static void set"+formatPropName(propName.trim())+"(String val) {");
	                    pout.println("\t\tDefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue(\""+propName+"\",val);");
	                    pout.println("\t}");
	                    pout.println();
	                 }
	                
	                 pout.println("}");
	             } finally {
	                if(fout != null){
	                    fout.close();
	                }	                
	             }
                }
            // Runs after all File elements, even when each was skipped as unchanged, but not when
            // an exception is thrown.
            updateTimeStamps(srcDir);
        }
        catch(Exception e) {
            e.printStackTrace(System.out);
            // Every failure, parse errors included, is printed to standard output and rethrown as
            // IOException; the input stream is still closed below.
            throw new IOException(e);
        } finally {
        	if (fin != null) {
        		fin.close();
        	}
        }

    }
    
    /**
     * The first nextToken(".") switches the tokenizer's delimiters from whitespace to dots, so
     * each dot-separated segment goes through Util.startUpperCase and the segments are joined with
     * no separator.
     */
    private String formatPropName(String propName) {
    	StringTokenizer token = new StringTokenizer(propName);
    	
    	StringBuilder builder = new StringBuilder();
    	while(token.hasMoreTokens()) {
       		builder.append(Util.startUpperCase(token.nextToken(".")));
    	}
		return builder.toString();
    }

    private void updateTimeStamps(File srcDirectoryRoot) throws IOException {
        
        // Written at the root of the source directory, not inside the package directory, and
        // replaced on every run.
        File timeStampFile = new File(srcDirectoryRoot,"PropCodeGenTimestamp.txt");

            FileOutputStream fout=null;
            try {
                fout = new FileOutputStream(timeStampFile);
                PrintStream pout = new PrintStream(fout);
                pout.println("Last Gen Time:"+new Date());
            } finally {
                if(fout != null){
                    fout.close();
                }                
            }
    }

    

	/**
	 * The command-line entry point is PropertiesGenToolCLI, which parses the -F, -O and -I options
	 * and then calls generate.
	 */
	public static void main(String args[]) {
	    throw new RuntimeException("Use PropertiesGenToolCLI!");
	}
	
}
