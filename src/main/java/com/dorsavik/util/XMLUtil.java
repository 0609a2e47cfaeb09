package com.dorsavik.util;

import com.dorsavik.expensemap.framework.util.ErrorCollector;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Static helpers over org.w3c.dom (JAXP only): parsing documents, reading and validating
 * attributes, finding child nodes and escaping text for XML output.
 * Documents are parsed without namespaces and without loading external entities or DTDs, so nodes
 * are matched by their plain node name.
 */
public class XMLUtil {

   //------------------------------------------------------------------------
   // Parsing
   //------------------------------------------------------------------------

   /**
    * Parses an XML string. Leading and trailing whitespace (and a leading byte order mark) is
    * stripped first, since a parser rejects any text before an XML declaration. The string is read
    * as characters, so an encoding named in its declaration is not applied again.
    * @param xml the XML text
    * @return the parsed document
    * @throws IOException when the text is not well-formed XML; the SAX error is the cause
    */
   public static Document parseDocument(String xml) throws IOException {
      if (xml == null) {
         throw new IllegalArgumentException("XML string may not be null");
      }
      String text = xml.trim();
      if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
         text = text.substring(1).trim();
      }
      return parse(new InputSource(new StringReader(text)), "string");
   }

   /**
    * Parses an XML document from a stream. The stream is not closed here; the caller owns it.
    * @param in the stream to read
    * @return the parsed document
    * @throws IOException when the stream cannot be read or is not well-formed XML
    */
   public static Document parseDocument(InputStream in) throws IOException {
      if (in == null) {
         throw new IllegalArgumentException("InputStream may not be null");
      }
      return parse(new InputSource(in), "stream");
   }

   /**
    * Parses an XML document loaded as a resource of the given class, so a name starting with "/"
    * is taken from the classpath root and any other name is relative to the class's package. The
    * resource stream is always closed.
    * @param resource the resource name, e.g. "/com/dorsavik/web/forms.xml"
    * @param cls the class whose loader finds the resource
    * @return the parsed document
    * @throws IOException when the resource is missing, cannot be read or is not well-formed XML
    */
   public static Document parseDocumentFromResource(String resource, Class<?> cls) throws IOException {
      if (resource == null || cls == null) {
         throw new IllegalArgumentException("Resource and class may not be null");
      }
      URL url = cls.getResource(resource);
      if (url == null) {
         throw new IOException("Resource not found:" + resource + " (relative to " + cls.getName() + ")");
      }
      InputStream in = url.openStream();
      try {
         InputSource source = new InputSource(in);
         source.setSystemId(url.toExternalForm());
         return parse(source, resource);
      }
      finally {
         in.close();
      }
   }

   /**
    * Well-formedness errors become an IOException naming the source and position; warnings are
    * ignored so nothing is printed to standard error.
    */
   private static Document parse(InputSource source, String what) throws IOException {
      DocumentBuilder db;
      try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         dbf.setNamespaceAware(false);
         dbf.setValidating(false);
         // do not resolve external entities or DTDs; a parser that lacks a feature still parses
         setFeature(dbf, "http://xml.org/sax/features/external-general-entities", false);
         setFeature(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
         setFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         db = dbf.newDocumentBuilder();
      }
      catch (ParserConfigurationException e) {
         throw new RuntimeException("Invalid XML parser configuration", e);
      }
      db.setErrorHandler(new ErrorHandler() {
         public void warning(SAXParseException e) {
            // ignored
         }

         public void error(SAXParseException e) throws SAXException {
            throw e;
         }

         public void fatalError(SAXParseException e) throws SAXException {
            throw e;
         }
      });

      try {
         return db.parse(source);
      }
      catch (SAXParseException e) {
         throw new IOException("Error parsing XML " + what + " at line " + e.getLineNumber()
               + ", column " + e.getColumnNumber() + ": " + e.getMessage(), e);
      }
      catch (SAXException e) {
         throw new IOException("Error parsing XML " + what + ": " + e.getMessage(), e);
      }
   }

   private static void setFeature(DocumentBuilderFactory dbf, String feature, boolean value) {
      try {
         dbf.setFeature(feature, value);
      }
      catch (ParserConfigurationException e) {
         // feature not supported by this parser
      }
   }

   //------------------------------------------------------------------------
   // Attributes
   //------------------------------------------------------------------------

   /**
    * Returns an attribute's value, or null when the node has no such attribute (or no attributes
    * at all, such as a document or text node). An empty value is returned as "".
    * @param aNode the node; may not be null
    * @param name the attribute name
    * @return the value or null
    */
   public static String getStringAtr(Node aNode, String name) {
      return getStringAtr(aNode, name, false);
   }

   /**
    * Returns an attribute's value; when required, a missing attribute throws.
    * @param aNode the node; may not be null
    * @param name the attribute name
    * @param required true to throw when the attribute is missing
    * @return the value, or null when missing and not required
    * @throws RuntimeException when required and missing
    */
   public static String getStringAtr(Node aNode, String name, boolean required) {
      if (aNode == null) {
         throw new IllegalArgumentException("Node may not be null");
      }
      String val = null;
      NamedNodeMap attributes = aNode.getAttributes();
      if (attributes != null) {
         Node atr = attributes.getNamedItem(name);
         if (atr != null) {
            val = atr.getNodeValue();
         }
      }
      if (val == null && required) {
         throw new RuntimeException("Attribute is required but was missing. " + describe(aNode) + " atr:" + name);
      }
      return val;
   }

   /**
    * Returns an int attribute. A missing or blank attribute gives nullMeans; surrounding
    * whitespace is ignored.
    * @throws NumberFormatException when the value is not an int
    */
   public static int getIntAtr(Node aNode, String name, int nullMeans) {
      String val = getStringAtr(aNode, name);
      if (val == null || val.trim().length() == 0) {
         return nullMeans;
      }
      try {
         return Integer.parseInt(val.trim());
      }
      catch (NumberFormatException e) {
         throw new NumberFormatException("Attribute is not an int. " + describe(aNode) + " atr:" + name + " value:" + val);
      }
   }

   /**
    * Returns a boolean attribute. A missing attribute gives nullMeans; otherwise only "true",
    * ignoring case and surrounding whitespace, is true.
    */
   public static boolean getBooleanAtr(Node aNode, String name, boolean nullMeans) {
      String val = getStringAtr(aNode, name);
      if (val == null) {
         return nullMeans;
      }
      return Boolean.valueOf(val.trim()).booleanValue();
   }

   /**
    * Splits an attribute into values, e.g. view-perms="admin, user" with sep "," gives
    * {"admin", "user"}. Every char of sep separates, and empty values are dropped. A missing
    * attribute gives an empty array, never null.
    * @param trim true to trim each value
    */
   public static String[] getStringArAtr(Node aNode, String name, String sep, boolean trim) {
      String val = getStringAtr(aNode, name);
      List<String> res = new ArrayList<String>();
      if (val != null) {
         StringTokenizer tokenizer = new StringTokenizer(val, sep);
         while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (trim) {
               token = token.trim();
            }
            if (token.length() > 0) {
               res.add(token);
            }
         }
      }
      return res.toArray(new String[res.size()]);
   }

   /**
    * Checks that the node has every listed attribute. Each missing one is added to the collector
    * as an error, so one pass reports them all; without a collector the first missing one throws.
    * An attribute present with an empty value counts as supplied.
    */
   public static void attrRequired(Node n, String[] attrs, ErrorCollector collector) {
      for (int i = 0; i < attrs.length; i++) {
         if (getStringAtr(n, attrs[i]) == null) {
            report("Attribute required but not supplied. " + describe(n) + " atr:" + attrs[i], collector);
         }
      }
   }

   /**
    * Checks that the node has no attribute other than the allowed ones (namespace declarations,
    * xmlns and xmlns:*, are always allowed). Each other attribute is added to the collector as an
    * error; without a collector the first one throws.
    */
   public static void checkAllowedAtributes(Node n, String[] allowed, ErrorCollector collector) {
      if (n == null) {
         throw new IllegalArgumentException("Node may not be null");
      }
      NamedNodeMap attributes = n.getAttributes();
      if (attributes == null) {
         return;
      }
      for (int i = 0; i < attributes.getLength(); i++) {
         String atrName = attributes.item(i).getNodeName();
         if (atrName.equals("xmlns") || atrName.startsWith("xmlns:")) {
            continue;
         }
         if (!contains(allowed, atrName)) {
            report("Attribute not allowed. " + describe(n) + " atr:" + atrName, collector);
         }
      }
   }

   /**
    * Checks that the attribute is present and its value is one of the allowed values (compared
    * case-sensitively).
    * @throws RuntimeException when the attribute is missing or its value is not allowed
    */
   public static void enumRequired(Node n, String name, String[] allowed) {
      String val = getStringAtr(n, name, true);
      if (!contains(allowed, val)) {
         StringBuilder values = new StringBuilder();
         for (int i = 0; i < allowed.length; i++) {
            if (i > 0) {
               values.append(",");
            }
            values.append(allowed[i]);
         }
         throw new RuntimeException("Attribute value not allowed. " + describe(n) + " atr:" + name
               + " value:" + val + " allowed:" + values);
      }
   }

   private static boolean contains(String[] values, String val) {
      for (int i = 0; i < values.length; i++) {
         if (values[i].equals(val)) {
            return true;
         }
      }
      return false;
   }

   private static void report(String msg, ErrorCollector collector) {
      if (collector == null) {
         throw new RuntimeException(msg);
      }
      collector.addError(msg);
   }

   /**
    * Names a node for messages, e.g. "XMLNode:Property name:amount parentname:Order".
    */
   private static String describe(Node n) {
      String res = "XMLNode:" + n.getNodeName();
      String name = getStringAtr(n, "name");
      if (name != null) {
         res += " name:" + name;
      }
      Node parent = n.getParentNode();
      if (parent != null) {
         String parentName = getStringAtr(parent, "name");
         if (parentName != null) {
            res += " parentname:" + parentName;
         }
      }
      return res;
   }

   //------------------------------------------------------------------------
   // Nodes
   //------------------------------------------------------------------------

   /**
    * Returns the first direct child element with the given name, or null. Deeper descendants are
    * not searched, so for a document this finds the root element only if it has that name.
    */
   public static Node getFirstNode(Node parent, String name) {
      if (parent == null) {
         throw new IllegalArgumentException("Node may not be null");
      }
      for (Node nd = parent.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
         if (nd.getNodeType() == Node.ELEMENT_NODE && nd.getNodeName().equals(name)) {
            return nd;
         }
      }
      return null;
   }

   /**
    * Returns the direct child elements with the given name, in document order.
    */
   public static List<Node> getNodes(Node parent, String name) {
      return getNodes(parent, name, false);
   }

   /**
    * Returns the elements with the given name, in document order: direct children only, or when
    * recursive every descendant at any depth (the parent itself is not included).
    */
   public static List<Node> getNodes(Node parent, String name, boolean recursive) {
      return getNodes(parent, name, null, null, recursive);
   }

   /**
    * Like getNodes(parent, name, recursive), keeping only the elements whose attribute atrName
    * equals atrValue. With a null atrName no attribute is checked; with a null atrValue only
    * elements without that attribute are kept.
    */
   public static List<Node> getNodes(Node parent, String name, String atrName, String atrValue, boolean recursive) {
      if (parent == null) {
         throw new IllegalArgumentException("Node may not be null");
      }
      List<Node> res = new ArrayList<Node>();
      collectNodes(parent, name, atrName, atrValue, recursive, res);
      return res;
   }

   private static void collectNodes(Node parent, String name, String atrName, String atrValue, boolean recursive, List<Node> res) {
      NodeList children = parent.getChildNodes();
      for (int i = 0; i < children.getLength(); i++) {
         Node nd = children.item(i);
         if (nd.getNodeType() != Node.ELEMENT_NODE) {
            continue;
         }
         if (nd.getNodeName().equals(name)) {
            if (atrName == null) {
               res.add(nd);
            }
            else {
               String val = getStringAtr(nd, atrName);
               if (atrValue == null ? val == null : atrValue.equals(val)) {
                  res.add(nd);
               }
            }
         }
         if (recursive) {
            collectNodes(nd, name, atrName, atrValue, recursive, res);
         }
      }
   }

   /**
    * True for nodes that carry no content when walking children: whitespace-only text or CDATA,
    * comments, processing instructions and the document type.
    */
   public static boolean isFiller(Node nd) {
      if (nd == null) {
         throw new IllegalArgumentException("Node may not be null");
      }
      switch (nd.getNodeType()) {
         case Node.TEXT_NODE:
         case Node.CDATA_SECTION_NODE:
            String val = nd.getNodeValue();
            return val == null || val.trim().length() == 0;
         case Node.COMMENT_NODE:
         case Node.PROCESSING_INSTRUCTION_NODE:
         case Node.DOCUMENT_TYPE_NODE:
            return true;
         default:
            return false;
      }
   }

   //------------------------------------------------------------------------
   // Output
   //------------------------------------------------------------------------

   /**
    * Escapes text for XML content or attribute values: {@code & < > " '} become
    * {@code &amp; &lt; &gt; &quot; &apos;}. Other characters are kept as they are. Null gives null.
    */
   public static String encode(String str) {
      if (str == null) {
         return null;
      }
      StringBuilder res = null;
      for (int i = 0; i < str.length(); i++) {
         char ch = str.charAt(i);
         String rep;
         switch (ch) {
            case '&':  rep = "&amp;";  break;
            case '<':  rep = "&lt;";   break;
            case '>':  rep = "&gt;";   break;
            case '"':  rep = "&quot;"; break;
            case '\'': rep = "&apos;"; break;
            default:   rep = null;
         }
         if (rep != null && res == null) {
            res = new StringBuilder(str.length() + 16);
            res.append(str, 0, i);
         }
         if (res != null) {
            if (rep != null) {
               res.append(rep);
            }
            else {
               res.append(ch);
            }
         }
      }
      return res == null ? str : res.toString();
   }

   /**
    * Generates an XML attribute in the form [name]="[value]" with one space before and after,
    * e.g. {@code (a, x<y)} gives {@code  a="x&lt;y" }. The value is escaped with encode; null is
    * written as an empty value.
    */
   public static String genXMLAttribute(String name, String value) {
      return " " + name + "=\"" + (value == null ? "" : encode(value)) + "\" ";
   }
}
