/*
 * Command-line generator that turns XML form definitions into Java source classes extending
 * DefaultForm. main passes each XML file to generate, which parses it, validates it and ends the
 * JVM if errors were logged. It then writes one class per Form element through genForm, runs
 * PageUtilGenerator over the whole document and overwrites a timestamp file. Each generated class
 * gets name constants, typed getters and setters, per-property error adders, metadata accessors
 * and action accessors.
 */
package com.dorsavik.web;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;
import com.dorsavik.util.GenUtil;
import com.dorsavik.util.Util;
import com.dorsavik.util.XMLUtil;
import com.dorsavik.web.gen.PageUtilGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Generates out the Java code
 */
public class FormGenTool {
    private static ClassLogger logger = ClassLogger.getInstance(FormGenTool.class);

    /**
     * Shared by main across every XML file, so errors logged for one file stay logged for the
     * later ones.
     */
    private static ErrorCollector collector = new ErrorCollector();


    /**
     * Order matters: validation must finish before any class is written, and the timestamp file is
     * written only after the input stream is closed and generation has not thrown.
     */
    public void generate(File srcDir, File xmlFile, ErrorCollector collector) throws IOException {
        logger.debug("generate", "Form gen tool processing:" + xmlFile.getCanonicalPath());
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(xmlFile);
            Document root = XMLUtil.parseDocument(fin);

            //1. Validation of the XML
            FormGenValidator validator = new FormGenValidator();
            validator.validate(root, collector);
            // Exits with status -1 instead of throwing, so later XML files on the command line are
            // not processed either.
            if (collector.isErrorLogged()) {
                System.out.println("Errors found - Stopping");
                System.exit(-1);
            }

            List<Node> forms = XMLUtil.getNodes(root, "Form", true);
            for (int index = 0; index < forms.size(); index++) {
                Node formNode = forms.get(index);
                this.genForm(srcDir, formNode);
            }

            //Generic util gen
            PageUtilGenerator pageUtilGen = new PageUtilGenerator();
            // Runs once per XML document, after all Form classes for that document have been
            // written.
            pageUtilGen.generate(root, srcDir);
        } finally {
            if (fin != null) {
                fin.close();
            }
        }
        //Stamp
        FileOutputStream fout = null;
        // Overwritten on every run, so it records only the most recent generation time.
        File formStampFile = new File(srcDir, "FormGenTimestamp.txt");
        try {
            fout = new FileOutputStream(formStampFile);
            PrintStream pout = new PrintStream(fout);
            pout.println("Forms last generated:" + new Date());
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
    }

    private void genStandardImports(PrintStream pout) {
        pout.println("import com.dorsavik.web.*;");
    }

    /**
     * tagDups is shared across one generated class, so a tag used on several properties or actions
     * produces its TAG_ constant once. Example: tags "a,b" on one property and "b,c" on another
     * yield TAG_a, TAG_b and TAG_c, with TAG_b written only the first time. A node without a tags
     * attribute emits nothing.
     */
    private void processTags(Node nd, HashMap tagDups, PrintStream pout) {
        String tagsStr = XMLUtil.getStringAtr(nd, "tags");
        String[] tags = null;
        if (tagsStr != null) {
            tags = Util.parse(tagsStr, ",");
            for (int tindex = 0; tindex < tags.length; tindex++) {
                String tag = tags[tindex];
                if (tagDups.get(tag) == null) {
                    pout.println("public static final String TAG_" + tag + "=\"" + tag + "\";");
                    tagDups.put(tag, tag);
                }
            }
        }
    }

    /**
     * Writes one Java class for a Form node. The package comes from the parent element's name
     * attribute, and the file is placed under srcDir in the matching directory. Example: package
     * com.x.forms with form UserForm gives srcDir/com/x/forms/UserForm.java. The directory is not
     * created here.
     */
    private void genForm(File srcDir, Node formNode) throws IOException {
        String formName = XMLUtil.getStringAtr(formNode, "name");
        String packageName = XMLUtil.getStringAtr(formNode.getParentNode(), "name");

        File packageDir = new File(srcDir, packageName.replace('.', File.separatorChar));
        File srcFile = new File(packageDir, formName + ".java");
        // An existing read-only file is left untouched and the form is skipped without an
        // exception.
        if (srcFile.exists() && !srcFile.canWrite()) {
            logger.error("genForm()", "Cant write to file, skipping." + srcFile.getAbsolutePath(), null);
            return;
        }
        logger.error("genForm()", "Writing to:" + srcFile.getAbsolutePath(), null);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(srcFile);
            PrintStream pout = new PrintStream(fout);
            // Created per form, so tag constants are deduplicated only within one generated class.
            HashMap tagDups = new HashMap();
            String className = packageName + "." + formName;
            GenUtil.genStandardReadOnlyHeader(pout);
            pout.println("package " + packageName + ";");
            pout.println();
            genStandardImports(pout);
            pout.println();
            GenUtil.genJavaDoc(GenUtil.getDoc(formNode), pout);
            pout.println("public class " + formName + " extends DefaultForm ");
            pout.println("{");
            // Fully qualified name, so forms with the same simple name in different packages get
            // distinct FORM_NAME values.
            pout.println("public static final String FORM_NAME=\"" + className + "\";");
            pout.println(" public " + formName + "()");
            pout.println(" {");
            pout.println(" }");
            pout.println();

            //Process the local properties
            List<Node> propNodes = XMLUtil.getNodes(formNode, "Property");
            for (int index = 0; index < propNodes.size(); index++) {
                Node propNode = propNodes.get(index);
                String name = XMLUtil.getStringAtr(propNode, "name");
                String specType = XMLUtil.getStringAtr(propNode, "type");
                this.processTags(propNode, tagDups, pout);

                pout.println("public static final String PROP_" + name + "=\"" + name + "\";");

                // Only String, CollectionPropertyValue and FormCollection keep their own type, and
                // File maps to FilePropertyValue. Every other type, including boolean, Date and
                // Timestamp, is held as a String, with the typed helpers below converting to and
                // from it.
                String type = null;
                if (specType.equals("String") || specType.equals("CollectionPropertyValue")
                        || specType.equals("FormCollection")) {
                    type = specType;
                } else if (specType.equals("File")) {
                    type = "FilePropertyValue";
                } else {
                    //All other types are held as Strings
                    type = "String";
                }
                //Specific errors
                pout.println(" public void add" + Util.startUpperCase(name) + "Error(String message)");
                pout.println(" {");
                pout.println(" addPropertyError(\"" + name + "\",message);");
                pout.println(" }");


                //GET
                GenUtil.genJavaDoc(GenUtil.getDoc(propNode), pout);
                // The generated getter casts the stored value to the mapped type, so a value of
                // another type set through setPropertyValue fails at that cast.
                pout.println(" public " + type + " get" + Util.startUpperCase(name) + "()");
                pout.println(" {");
                pout.println("  return (" + type + ")getPropertyValue(\"" + name + "\");");
                pout.println(" }");
                pout.println();
                //SET
                GenUtil.genJavaDoc(GenUtil.getDoc(propNode), pout);
                pout.println(" public void set" + Util.startUpperCase(name) + "(" + type + " val)");
                pout.println(" {");
                pout.println("  setPropertyValue(\"" + name + "\",val);");
                pout.println(" }");
                pout.println();
                //Property Metadata
                String getMetaMethod = "get" + Util.startUpperCase(name) + "Meta()";

                // The accessor name built above is reused by the Date and Timestamp helpers, which
                // pass it to FormUtil for conversion.
                GenUtil.genJavaDoc("Metadata for " + name + "." + GenUtil.getDoc(propNode), pout);
                pout.println(" public FormPropertyMetadata " + getMetaMethod);
                pout.println(" {");
                pout.println("  return getMetadata().getPropertyMeta(\"" + name + "\");");
                pout.println(" }");
                pout.println();
                //Specific Special types
                if (specType.equals("boolean")) {
                    // This boolean overload sits next to the String setter and stores the value as
                    // "true" or "false".
                    pout.println(" public void set" + Util.startUpperCase(name) + "(" + specType + " valIn)" + " throws TypeConvertException");
                    pout.println(" {");
                    pout.println(" String val=\"\"+valIn;");
                    pout.println("  setPropertyValue(\"" + name + "\",val);");
                    pout.println(" }");
                    pout.println();
                    // Named with a Val suffix so it does not clash with the String getter; any
                    // stored value other than "true", including null, reads as false.
                    pout.println(" public " + specType + " get" + Util.startUpperCase(name) + "Val()" + " throws TypeConvertException");
                    pout.println(" {");
                    pout.println("  String strVal= (String)getPropertyValue(\"" + name + "\");");
                    pout.println("  return(" + specType + ") \"true\".equals(strVal);");
                    pout.println(" }");
                    pout.println();
                }
                if (specType.equals("Date") || specType.equals("Timestamp")) {
                    // Date and Timestamp map to java.sql classes, so the generated signatures use
                    // java.sql.Date or java.sql.Timestamp.
                    String javaClass = "java.sql." + specType;
                    pout.println(" public void set" + Util.startUpperCase(name) + "Obj(" + javaClass + " valIn)" + " throws TypeConvertException");
                    pout.println(" {");
                    pout.println(" String val=FormUtil.getUtil().convertToString(valIn," + getMetaMethod + ");");
                    pout.println("  setPropertyValue(\"" + name + "\",val);");
                    pout.println(" }");
                    pout.println();
                    // Produces the same code as the Obj setter above, so callers can use either
                    // name.
                    pout.println(" public void set" + Util.startUpperCase(name) + "(" + javaClass + " valIn)" + " throws TypeConvertException");
                    pout.println(" {");
                    pout.println(" String val=FormUtil.getUtil().convertToString(valIn," + getMetaMethod + ");");
                    pout.println("  setPropertyValue(\"" + name + "\",val);");
                    pout.println(" }");
                    pout.println();
                    // Converts the stored String back through FormUtil using the property's
                    // metadata, which keeps setting and reading symmetric.
                    pout.println(" public " + javaClass + " get" + Util.startUpperCase(name) + "Obj()" + " throws TypeConvertException");
                    pout.println(" {");
                    pout.println("  String strVal= (String)getPropertyValue(\"" + name + "\");");
                    pout.println("  return(" + javaClass + ") FormUtil.getUtil().convertToObj(strVal," + javaClass + ".class," + getMetaMethod + ");");
                    pout.println(" }");
                    pout.println();
                }
            }
            // Action elements are collected together with their Form or Property parents, and each
            // one gets an ACTION_ constant and a getter.
            List<Node> actionNodes = XMLUtil.getNodes(formNode, "Action", true);
            for (int index = 0; index < actionNodes.size(); index++) {
                Node actionNode = actionNodes.get(index);
                String actionName = XMLUtil.getStringAtr(actionNode, "name");
                this.processTags(actionNode, tagDups, pout);

                pout.println("public static final String ACTION_" + actionName + "=\"" + actionName + "\";");

                GenUtil.genJavaDoc(GenUtil.getDoc(actionNode), pout);
                pout.println(" public Action get" + Util.startUpperCase(actionName) + "Action()");
                pout.println(" {");
                // An action directly under the Form element is looked up in the form metadata.
                // Otherwise it is looked up in the metadata of the enclosing element, found by
                // that element's name attribute.
                if (actionNode.getParentNode().getNodeName().equals("Form")) {
                    pout.println("  return getMetadata().getAction(\"" + actionName + "\");");
                } else {
                    String parentProp = XMLUtil.getStringAtr(actionNode.getParentNode(), "name");
                    pout.println("  return getMetadata().getPropertyMeta(\"" + parentProp + "\").getAction(\"" + actionName + "\");");
                }
                pout.println(" }");
                pout.println();
            }
            // Closes the class body; the finally block below closes the file even when writing
            // fails partway.
            pout.println("}");
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
    }

    /**
     * Expects the source directory as the first argument and one or more XML definition files
     * after it; with only one argument, nothing is generated.
     */
    public static void main(String[] args) {
        try {
            File srcDir = new File(args[0]);
            FormGenTool gt = new FormGenTool();
            for (int i = 1; i < args.length; i++) {
                File xmlFile = new File(args[i]);
                gt.generate(srcDir, xmlFile, collector);
            }
        } catch (Exception e) {
            // Any failure while processing a file is logged and recorded, then the JVM exits with
            // status -1, skipping the remaining files.
            logger.error("genForm()", "Error during gen", e);
            collector.addError("Error during gen");

            System.exit(-1);
        }
    }

}
