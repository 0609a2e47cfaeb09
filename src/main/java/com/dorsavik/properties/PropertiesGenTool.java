/*
 * Generates Java source for typed property accessor classes from an XML description. generate
 * parses the XML into a PropertyPackageMeta through DefaultPropertyFactory and stops the process
 * if the shared ErrorCollector logged errors. It then writes one class per PropertyFileMeta into
 * the package directory under srcDir. Each generated class registers the XML as a resource in a
 * static block and exposes a static getter and setter for each PropertyMeta. Properties in
 * "application" mode go through a config reader and management service, and all others go through
 * the factory property file named by FILE_NAME. formatPropName builds the accessor names, and
 * updateTimeStamps writes a marker file once every class is processed.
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

public class PropertiesGenTool {

	/**
	 * Passed to DefaultPropertyFactory.parseFileMetas and checked right after it; any logged error
	 * ends the JVM before a source file is written.
	 */
	private ErrorCollector ivCollector = null;

	private static ClassLogger logger = ClassLogger
			.getInstance(PropertiesGenTool.class);

	/**
	 * 
	 * @param coll
	 *            error collector
	 */
	public PropertiesGenTool(ErrorCollector coll) {
		super();
		ivCollector = coll;
	}

	/**
	 * Writes one source file per PropertyFileMeta, then rewrites the timestamp file. When
	 * incremental is true, a class is skipped unless the XML is newer than its output. Exceptions
	 * are printed and thrown as IOException.
	 */
	public void generate(File srcDir, File xmlFile, boolean incremental)
			throws IOException {

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(xmlFile);

			Document doc = XMLUtil.parseDocument(fin);
			// A leading slash plus the bare file name, embedded in each generated static block;
			// the directory part is dropped, so conf/app.xml becomes "/app.xml".
			String resourceName = "/" + xmlFile.getName();
			PropertyPackageMeta packageMeta = DefaultPropertyFactory
					.parseFileMetas(doc, ivCollector);
			// Parse errors end the process with status -1 instead of throwing, so callers of
			// generate never receive an exception for invalid metadata.
			if (ivCollector.isErrorLogged()) {
				System.out.println("Errors found - Stoping");
				System.exit(-1);
			}
			String packageName = packageMeta.getJavaPackageName();
			// Backslashes become slashes before the base path is joined with the package path,
			// whose dots become the platform separator; for example, package a.b.c under /src
			// gives /src/a/b/c.
			String baseDir = srcDir.getAbsolutePath().replace('\\', '/');
			File packageDir = new File(baseDir, packageName.replace('.',
					File.separatorChar));

			// Loop through each file and property and generate them.
			for (int index = 0; index < packageMeta.size(); index++) {
				PropertyFileMeta propFileMeta = packageMeta.get(index);
				File srcFile = new File(packageDir, propFileMeta.getName()
						+ ".java");
				// Single-element arrays because Util.checkNeedToGenerate takes arrays of inputs
				// and outputs; here the one XML is compared with the one generated class.
				File[] srcFiles = { xmlFile }, outFiles = { srcFile };

				if (incremental
						&& !Util.checkNeedToGenerate(srcFiles, outFiles)) {
					System.out
							.println("PropertiesGenToolCLI: Not generating because incremental and nothing changed.");
					continue;
				}
				logger.debug("generate",
						"Writing to:" + srcFile.getAbsolutePath());
				FileOutputStream fout = null;
				// Each class gets its own stream, closed in the finally even if writing fails part
				// way, before the exception reaches the outer catch.
				try {
					fout = new FileOutputStream(srcFile);
					PrintStream pout = new PrintStream(fout);

					// Defaults only; the type switch below reassigns both for every property, so
					// no value carries over from the previous property.
					String methodName = "getStringValue";
					String getterType = "get";
					/*
					 * Generate methods for all properties defined in xmlFiles
					 */
					pout.println("package " + packageName + ";");
					pout.println();

					GenUtil.genStandardReadOnlyHeader(pout);
					pout.println("import com.dorsavik.properties.DefaultPropertyFactory;");
					pout.println("import com.ibm.ssm.config.mgmt.client.ConfigPropertyReader;");
					pout.println("import com.ibm.ssm.config.mgmt.service.ConfigServiceManager;");
					pout.println("import com.ibm.ssm.config.mgmt.service.ConfigManagementService;");
					pout.println("import com.ibm.ssm.config.mgmt.type.*;");
					pout.println("import com.ibm.ssm.config.mgmt.ApplicationName;");
					
					pout.println();
					// The class name equals the PropertyFileMeta name, which is also the source
					// file name built above, as Java requires for a public class.
					String className = propFileMeta.getName();
					pout.println("public class " + className + " {");
					pout.println("  ");
					// Add static FILE_NAME constant
					pout.println("\tpublic static final String FILE_NAME=\""
							+ propFileMeta.getFileName() + "\";");
					// Generated static fields shared by every accessor of the class; reader is
					// assigned once, in the static block below.
					pout.println("\tprivate  static ConfigPropertyReader reader = null;");
					pout.println("\tprivate   static  ConfigManagementService service = null;");
					pout.println(" ");

					pout.println("\tstatic { ");
					
					pout.println(" ");
					// The generated block registers the XML resource first and only then fetches
					// the reader; both run once, when the generated class is initialised.
					pout.println("\t\tDefaultPropertyFactory.getFactory().addXMLResource(\""
							+ resourceName + "\");");		
					pout.println(" \t\treader = ConfigServiceManager.getConfigPropertyReader(); ");
					
					pout.println(" ");
					pout.println("\t}");		
					pout.println(" ");
					pout.println("\tpublic " + className + "(){");
					pout.println("\t}");
					pout.println(" ");

					// Generate JavaDoc, getter and setter methods for properties
					for (int j = 0; j < propFileMeta.size(); j++) {
						PropertyMeta propMeta = propFileMeta.get(j);
						// Type names are matched ignoring case, but the generated signature uses
						// getType() verbatim; for example, type "boolean" and name "cache.enabled"
						// give getBooleanValue and a getter named "is" plus
						// formatPropName("cache.enabled").
						if (propMeta.getType().equalsIgnoreCase("boolean")) {
							methodName = "getBooleanValue";
							getterType = "is";
						} else if (propMeta.getType().equalsIgnoreCase("int")) {
							methodName = "getIntegerValue";
							getterType = "get";
						} else if (propMeta.getType().equalsIgnoreCase("long")) {
							methodName = "getLongValue";
							getterType = "get";
						} else if (propMeta.getType().equalsIgnoreCase(
								"String")) {
							methodName = "getStringValue";
							getterType = "get";
						} else {
							methodName = "getStringValue";
							getterType = "get";
						}

						String propName = propMeta.getName();
						
						// Properties with mode "application" are read and written
						// through the config management service
						if (propMeta.getMode() != null && propMeta.getMode().equalsIgnoreCase("application")) {
							
							pout.println("\t/**");
							pout.println(" \t* Return value of property : "+ propName);
							pout.println(" \t* @return " + propMeta.getType());
							pout.println("\t**/");
							pout.println(" ");
							pout.println("\tpublic static " + propMeta.getType()
											+ " " + getterType
											+ formatPropName(propName.trim())
											+ "() {");
							String vsmKeyName = propMeta.getVSMKeyName();
							//use VSMKeyName for VSM registry interactions if specified
							//otherwise use propName
							 String persistedKeyName = null;
							 // The getter and the setter below both use the VSM key name when
							 // one is set.
							 if(vsmKeyName !=null){
								 persistedKeyName= vsmKeyName;
							 }
							 else{
								 persistedKeyName= propName;
							 }
							// The generated getter calls reader.getProperty twice, once for the
							// null test and once for the value, and falls back to false, 0 or an
							// empty string when the property is absent.
							if(propMeta.getType().equalsIgnoreCase("boolean")) {
							
								pout.println("\t\treturn reader.getProperty(" + "\""+ persistedKeyName + "\""+",Boolean.class)!=null?reader.getProperty(" + "\""+ persistedKeyName + "\""+",Boolean.class):" + false + ";");
							}
							
							else if(propMeta.getType().equalsIgnoreCase("int")) {
								pout.println("\t\treturn reader.getProperty(" + "\""+ persistedKeyName + "\""+",Integer.class)!=null?reader.getProperty(" + "\""+ persistedKeyName + "\""+",Integer.class):" +  0 + ";");
							}
							else if(propMeta.getType().equalsIgnoreCase("long")) {
								pout.println("\t\treturn reader.getProperty(" + "\""+ persistedKeyName + "\""+",Long.class)!=null?reader.getProperty(" + "\""+ persistedKeyName + "\""+",Long.class):" +  0 + ";");
							}
							else if(propMeta.getType().equalsIgnoreCase("String")) {
								pout.println("\t\treturn reader.getProperty(" + "\""+ persistedKeyName + "\""+",String.class)!=null?reader.getProperty(" + "\""+ persistedKeyName + "\""+",String.class):" +  "\"\"" + ";");
							}
							
							pout.println("\t}");
							pout.println();
							pout.println("\t/**");
							pout.println(" \t* Set value of property : "
									+ propName);
							pout.println(" \t* @param val");
							pout.println("\t**/");
							pout.println(" ");
							// Setters always take a String and convert it in the generated body;
							// for a boolean property Boolean.valueOf stores false for any text
							// other than "true" in any case, and a long property is parsed with
							// Long.valueOf.
							pout.println("\tpublic static void set"
									+ formatPropName(propName.trim())
									+ "(String val) {");
						
							// Lazy lookup emitted into every application-mode setter; the first
							// setter call to run fills the shared static service field, and later
							// calls reuse it.
							pout.println(" \tif(service==null){ ");
							pout.println(" \t\t  service = ConfigServiceManager.getConfigManagementService(); ");
							pout.println(" \t}");
							
							if(propMeta.getType().equalsIgnoreCase("boolean")) {
								
								pout.println("\t\tservice.setPropertyValue(ApplicationName.SPEND.name(), new BooleanProperty(\""+persistedKeyName+"\",Boolean.valueOf(val).booleanValue()));");
							
							}
							
							else if(propMeta.getType().equalsIgnoreCase("int")) {
							
								pout.println("\t\tservice.setPropertyValue(ApplicationName.SPEND.name(), new LongProperty(\""+persistedKeyName+"\",Long.valueOf(val).longValue()));");
							
							}
							else if(propMeta.getType().equalsIgnoreCase("long")) {
								
								pout.println("\t\tservice.setPropertyValue(ApplicationName.SPEND.name(), new LongProperty(\""+persistedKeyName+"\",Long.valueOf(val).longValue()));");
							
							}
							else if(propMeta.getType().equalsIgnoreCase("String")) {
								
								pout.println("\t\tservice.setPropertyValue(ApplicationName.SPEND.name(), new StringProperty(\""+persistedKeyName+"\",val));");
							
							}
						
							pout.println("\t}");
							pout.println();
						}
						 else {
							pout.println("\t/**");
							pout.println(" \t* Return value of property : "
									+ propName);
							pout.println(" \t* @return " + propMeta.getType());
							pout.println("\t**/");
							pout.println(" ");
							pout.println("\tpublic static " + propMeta.getType()
									+ " " + getterType
									+ formatPropName(propName.trim())
									+ "() {");
							// The factory-mode getter looks up the property file by FILE_NAME on
							// every call and uses the typed method chosen above, keyed by the
							// untrimmed propName, while the accessor name comes from the trimmed
							// name.
							pout.println("\t\treturn DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME)."
									+ methodName + "(\"" + propName + "\");");
							pout.println("\t}");
							pout.println();
							pout.println("\t/**");
							pout.println(" \t* Set value of property : "
									+ propName);
							pout.println(" \t* @param val");
							pout.println("\t**/");
							pout.println(" ");
							pout.println("\tpublic static void set"
									+ formatPropName(propName.trim())
									+ "(String val) {");
							// Stores the raw string whatever the declared type is.
							pout.println("\t\tDefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue(\""
											+ propName + "\",val);");
							pout.println("\t}");
							pout.println();
						}
					}
					pout.println("}");
					
				} finally {
					if (fout != null) {
						fout.close();
					}
				}
			}
			// Runs after the loop, so the timestamp file is rewritten even when incremental mode
			// skipped every class.
			updateTimeStamps(srcDir);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new IOException(e);
		} finally {
			if (fin != null)
				fin.close();
		}
	}

	// Turns a dotted property name into a camel-cased method name suffix
	private String formatPropName(String propName) {
		// The tokenizer starts with whitespace delimiters, but the first nextToken(".") switches
		// the delimiter set to a dot and keeps it; so "mail.smtp.host" splits into mail, smtp and
		// host, and each part goes through Util.startUpperCase and is joined without dots. An
		// empty name returns an empty string.
		StringTokenizer token = new StringTokenizer(propName);
		StringBuilder str = new StringBuilder();
		while (token.hasMoreTokens()) {
			str.append(Util.startUpperCase(token.nextToken(".")));
		}
		return str.toString();
	}

	// Records the time of the last generation run in the source root.
	private void updateTimeStamps(File srcDirectoryRoot) throws IOException {
		// Written in the source root, not the package directory, and overwritten rather than
		// appended, so it holds only the latest run's Date.toString() value.
		File timeStampFile = new File(srcDirectoryRoot,
				"PropCodeGenTimestamp.txt");
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(timeStampFile);
			PrintStream pout = new PrintStream(fout);
			pout.println("Last Gen Time:" + (new Date()));
		} finally {
			if (fout != null) {
				fout.close();
			}
		}
	}

	/**
	 * Direct launching is refused; runs go through PropertiesGenToolCLI.
	 */
	public static void main(String[] args) {
		throw new RuntimeException("Use PropertiesGenToolCLI!");
	}
}
