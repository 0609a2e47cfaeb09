/*
 * Generates Java source from a forms XML document. For each Package element it writes
 * <ShortName>PageUtil.java into the package's directory under the source root. For each Page
 * element in that package it adds static include, redirect, parameter and view-permission methods
 * to that file, and it writes a separate Params<PageName> class extending WebParameters next to
 * it. The package directories must already exist, because FileOutputStream does not create missing
 * parent directories. Generated files use their wildcard imports to refer to WebParameters,
 * WebParametersUtil, PageContext and the servlet exceptions without qualification.
 */
package com.dorsavik.web.gen;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.util.GenUtil;
import com.dorsavik.util.Util;
import com.dorsavik.util.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Generates code for PageUtils for pages defined in the forms document
 *
 */
public class PageUtilGenerator {
    private static ClassLogger logger = ClassLogger.getInstance(PageUtilGenerator.class);

    public PageUtilGenerator() {
    }

    /**
     * Each Package node yields one PageUtil file, and each Page node under it yields one Params
     * file, so a package with three pages produces four files.
     */
    public void generate(Node formsRoot, File srcRoot) throws IOException {
        List<Node> packages = XMLUtil.getNodes(formsRoot, "Package", true);
        for (int index = 0; index < packages.size(); index++) {
            Node packageNode = packages.get(index);
            String packageName = XMLUtil.getStringAtr(packageNode, "name");
            // Takes the text after the last dot: "com.acme.travel" gives "travel". With no dot,
            // lastIndexOf returns -1, so substring(0) keeps the whole name.
            String shortName = packageName.substring(packageName.lastIndexOf(".") +

                1);
            // Turns the package into a relative path, for example com/acme/travel with a '/'
            // separator, which matches the generated package declaration.
            String srcOffset = packageName.replace('.', File.separatorChar);
            File fPath = new File(srcRoot, srcOffset);
            String className = Util.startUpperCase(shortName) + "PageUtil";
            File fName = new File(fPath, className + ".java");

            logger.debug("PageUtilGenerator.generate()", "Writing to:" +
                fName.getAbsolutePath());

            // The stream is closed in finally even if a page throws, for example on a non-String
            // Param type, which leaves the file partly written.
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(fName);

                PrintStream pout = new PrintStream(fout);
                GenUtil.genStandardReadOnlyHeader(pout);

                pout.println("package " + packageName + ";");
                pout.println();
                renderImports(pout);
                pout.println();
                pout.println("public class " + className);
                pout.println("{");

                // Each page appends its methods inside the class body opened above, and the
                // closing brace is printed only after every page has been rendered.
                List<Node> pages = XMLUtil.getNodes(packageNode, "Page");
                for (int pageIndex = 0; pageIndex < pages.size();
                    pageIndex++) {
                    Node pageNode = pages.get(pageIndex);
                    renderPageMethods(pageNode, pout, fPath, packageName);
                }
                pout.println("}");
            } finally {
                if (fout != null) {
                    fout.close();
                }
            }
        }
    }

    /**
     * Builds a parameter list that always begins with the context argument. Param name=id
     * type=String with contextType PageContext gives "PageContext context,String id".
     */
    private String genParams(String contextType, Node pageNode) {
        String res = contextType + " context";
        List<Node> params = XMLUtil.getNodes(pageNode, "Param");
        for (int index = 0; index < params.size(); index++) {
            Node paramNode = params.get(index);
            String name = XMLUtil.getStringAtr(paramNode, "name");
            String type = XMLUtil.getStringAtr(paramNode, "type");
            // res always starts with the context argument and is never empty, so a comma comes
            // before every Param.
            if (res.length() > 0) {
                res = res + ",";
            }
            res = res + type + " " + name;
        }
        return res;
    }

    /**
     * Emits code that creates the page's Params object and adds each Param under its own name,
     * taking the value from the generated method argument of the same name.
     */
    private void genAddWebParamsCode(String webParamsClassName, Node pageNode,
        PrintStream pout) {
        pout.println("    WebParameters params=new " + webParamsClassName +
            "();");
        List<Node> params = XMLUtil.getNodes(pageNode, "Param");
        for (int index = 0; index < params.size(); index++) {

            Node param = params.get(index);
            String pName = XMLUtil.getStringAtr(param, "name");
            String pType = XMLUtil.getStringAtr(param, "type");

            // Only String params are supported. Any other type stops generation with a
            // RuntimeException.
            if (!pType.equals("String")) {
                throw new RuntimeException("Param Type not handled:" + pType);
            }

            pout.println("    params.add(\"" + pName + "\"," + pName + ");");
        }
    }

    /**
     * The wildcard imports cover every type the generated methods name without a package, such as
     * PageContext, ServletException, WebParameters and WebParametersUtil.
     */
    private void renderImports(PrintStream pout) {
        pout.println("import com.dorsavik.util.*;");
        pout.println("import com.dorsavik.web.*;");
        pout.println("import java.util.*;");
        pout.println("import javax.servlet.http.*;");
        pout.println("import javax.servlet.jsp.*;");
        pout.println("import javax.servlet.*;");
        pout.println("import java.net.*;");
        pout.println("import java.io.*;");
    }

    /**
     * srcRoot here receives the package directory from generate, so the Params class is written
     * beside the PageUtil file.
     */
    private void renderPageMethods(Node pageNode, PrintStream pout,
        File srcRoot, String packageName) throws IOException {
        String pageName = XMLUtil.getStringAtr(pageNode, "name");
        String url = XMLUtil.getStringAtr(pageNode, "url");
        String returnType = XMLUtil.getStringAtr(pageNode, "return");

        String[] viewPerms =
            XMLUtil.getStringArAtr(pageNode, "view-perms", ",", true);

        // A Page with no return attribute produces void include methods and no setReturnVal
        // method.
        if (returnType == null) {
            returnType = "void";
        }

        String paramsStr = genParams("PageContext", pageNode);
        String paramsClassName = "Params" + pageName;
        pout.println("//Begin " + pageName);
        pout.println();
        // print is used instead of println, so the throws clause emitted next lands on the same
        // line as the signature.
        pout.print("public static " + returnType + " include" + pageName + "(" +
            paramsStr + ")");
        pout.println("    throws IOException, ServletException");
        pout.println("{");

        genAddWebParamsCode(paramsClassName, pageNode, pout);

        // With a return type, the emitted include statement becomes "return (Type)
        // WebParametersUtil.includePage(...)", casting the result to the declared type.
        if (!returnType.equals("void")) {
            pout.print("return (" + returnType + ")");
        }
        pout.println("  WebParametersUtil.includePage(context,\"" + url +
            "\",params);");
        pout.println("}");

        pout.println();
        // The setter for the return value is generated only for pages that declare a return type.
        if (!returnType.equals("void")) {
            pout.println("public static void set" + pageName +
                "ReturnVal(PageContext pageContext," + returnType + " retVal)");
            pout.println("    throws IOException");
            pout.println("{");
            pout.println("  WebParametersUtil.setReturnValue(pageContext,retVal);");
            pout.println("}");
        }

        // Two redirect overloads are generated with the same parameters, one taking a PageContext
        // and one taking a FormContext, and both redirect to the same url.
        pout.println("public static void redirect" + pageName + "(" + paramsStr +
            ")");
        pout.println("    throws IOException");
        pout.println("{");
        genAddWebParamsCode(paramsClassName, pageNode, pout);
        pout.println("  WebParametersUtil.redirectPage(context,\"" + url +
            "\",params);");
        pout.println("}");

        pout.println();
        pout.println("public static void redirect" + pageName + "(" +
            genParams("FormContext", pageNode) + ")");
        pout.println("    throws IOException");
        pout.println("{");
        genAddWebParamsCode(paramsClassName, pageNode, pout);
        pout.println("  WebParametersUtil.redirectPage(context,\"" + url +
            "\",params);");
        pout.println("}");

        pout.println();
        // Gives typed access to the incoming parameters by asking WebParametersUtil for an
        // instance of the page's Params class.
        pout.println("public static " + paramsClassName + " getParamsFor" +
            pageName + "(PageContext context)");
        pout.println("{");
        pout.println("      return (" + paramsClassName +
            ") WebParametersUtil.getParameters(context," + paramsClassName +
            ".class);");
        pout.println("}");

        pout.println();
        // Bakes the page's view-perms attribute, split on commas, into a literal array in the
        // generated code.
        pout.println("public static String[]  getViewPermissionsFor" +
            pageName + "()");
        pout.println("{");
        pout.println("      return " + genStringArraySource(viewPerms) + ";");
        pout.println("}");

        pout.println();
        pout.println("//End " + pageName);

        // genAddWebParamsCode has already run for this page, so every Param type reaching
        // generateParams is String. That is why the generated setters take a String.
        generateParams(pageNode, paramsClassName, packageName, srcRoot);
    }

    /**
     * Builds Java array source: ["a","b"] gives new String[]{"a", "b"}, with a comma only between
     * elements, and an empty array gives new String[0].
     */
    private static String genStringArraySource(String[] array) {
        if (array.length == 0) {
            return "new String[0]";
        }
        String genString = "new String[]{";
        for (int c = 0; c < array.length; c++) {
            genString = genString + "\"" + array[c] + "\"";
            if (c != array.length - 1) {
                genString = genString + ", ";
            }
        }
        genString = genString + "}";
        return genString;
    }

    private void generateParams(Node pageNode, String paramClassName,
        String packageName, File srcRoot) throws IOException {
        File paramClass = new File(srcRoot, paramClassName + ".java");

        logger.debug("PageUtilGenerator.generateParams()", "Writing to:" +
            paramClass.getAbsolutePath());

        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(paramClass);
            PrintStream pout = new PrintStream(fout);
            GenUtil.genStandardReadOnlyHeader(pout);
            pout.println("package " + packageName + ";");
            pout.println();
            renderImports(pout);
            pout.println("public class " + paramClassName +
                " extends WebParameters");
            pout.println("{");

            List<Node> params = XMLUtil.getNodes(pageNode, "Param");
            for (int index = 0; index < params.size(); index++) {
                Node param = params.get(index);
                String pName = XMLUtil.getStringAtr(param, "name");
                String pType = XMLUtil.getStringAtr(param, "type");

                // The getter casts the stored value to the declared type, and its name is derived
                // through Util.startUpperCase from the Param name.
                pout.println("public " + pType + " get" +
                    Util.startUpperCase(pName) + "()");
                pout.println("{");
                pout.println(" return (" + pType + ")get(\"" + pName + "\");");
                pout.println("}");

                // The setter stores the value under the Param name, the same key used by the
                // generated add calls and read by the getter.
                pout.println("public void set" + Util.startUpperCase(pName) +
                    "(String val)");
                pout.println("{");
                pout.println(" add(\"" + pName + "\",val);");
                pout.println("}");
            }
            pout.println("}");
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
    }
}
