package com.dorsavik.util;

import java.io.PrintStream;

import org.w3c.dom.Node;

public class GenUtil {
   public static void genStandardReadOnlyHeader(PrintStream pout) {
      pout.println("/**\n * (C) COPYRIGHT Sample Software Ltd. 2012,2013. All Rights Reserved \n * US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Software Ltd.\n */ ");
      pout.println();
   }

   public static void genJavaDoc(String doc, PrintStream pout) {
      pout.println("  /**");
      pout.println("  * " + doc);
      pout.println("  **/");
   }

   /**
    * Prefers the node's doc attribute. Otherwise it uses the value of the first child of the first
    * Doc element, and it returns "" rather than null when neither exists.
    */
   public static String getDoc(Node nd) {
      String doc = XMLUtil.getStringAtr(nd, "doc");
      if (doc == null) {
         Node docNode = XMLUtil.getFirstNode(nd, "Doc");
         if (docNode != null) {
            Node text = docNode.getFirstChild();
            if (text != null) {
               doc = text.getNodeValue();
            }
         }
      }
      if (doc == null) doc = "";
      return doc;
   }
}
