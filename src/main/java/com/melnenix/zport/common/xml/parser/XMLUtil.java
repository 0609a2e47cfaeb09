package com.melnenix.zport.common.xml.parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


/**
 * The XMLUtil.java
 * the class contains common used util methods for ZPORT. 
 */

public class XMLUtil {
  
  private static final Logger log  =  Logger.getLogger(XMLUtil.class);
 
  
  
  /**
   * Placeholder overload; always returns null.
   *
   * @param requestTime the request time
   * @return null
   */
  public static Object createEndTag(Object requestTime) {
    return null;
  }

  /** 
   * Return a string attribute.
   *
   * @param aNode the node
   * @param name the attribute name
   * @return the string atr
   */
	public static String getStringAtr(Node aNode, String name)
	{
		return getStringAtr(aNode, name, false);
	}
	
	/** 
	 * return a string attribute with default.
	 *
	 * @param aNode the node
	 * @param name the attribute name
	 * @param def the default value
	 * @return the string atr
	 */
	public static String getStringAtr(Node aNode, String name, String def)
    {
		return getStringAtr(aNode, name, def, false); 
    }
	
	/** 
	 * Gets the string attribute.
	 *
	 * @param aNode the node
	 * @param name the attribute name
	 * @param required the required
	 * @return the string atr
	 */
	public static String getStringAtr(Node aNode, String name, boolean required)
    {
      return getStringAtr(aNode,name,null,required);
    }	
	
	/** 
	 * Gets the string attribute.
	 *
	 * @param aNode the node
	 * @param name the attribute name
	 * @param def the default value
	 * @param required the required
	 * @return the string atr
	 */
	public static String getStringAtr(Node aNode, String name, String def, boolean required)
	{
		// Nodes with no attribute map, such as text nodes, return def instead of failing; only a
		// null node is rejected.
		if(aNode == null)
		{
			throw new IllegalArgumentException("Node may not be null");
		}
		NamedNodeMap objAttributes = aNode.getAttributes();
		if (objAttributes == null)
		{
			return def;
		}
		else
		{
			return getStringAttrValue(objAttributes, name, def, required );
		}

	}
	
	/**
	 * Gets the string attribute value.
	 *
	 * @param objAttrMap the obj attr map
	 * @param sAttributeName the s attribute name
	 * @return the string attr value
	 */	
	public static String getStringAttrValue(NamedNodeMap objAttrMap, String sAttributeName)
	{
		return getStringAttrValue (objAttrMap, sAttributeName, false); 
	}
	
	/**
	 * Gets a string attribute value.
	 *
	 * @param objAttrMap the obj attr map
	 * @param sAttributeName the s attribute name
	 * @param bRequired the b required
	 * @return the string attr value
	 */
	public static String getStringAttrValue(NamedNodeMap objAttrMap, String sAttributeName, boolean bRequired)
	{
	  return getStringAttrValue(objAttrMap, sAttributeName, null, bRequired);
	}
	
	/**
	 * Gets a string attribute value
	 *
	 * @param objAttrMap the obj attr map
	 * @param sAttributeName the s attribute name
	 * @param def the def
	 * @param bRequired the b required
	 * @return the string attr value
	 */
	public static String getStringAttrValue(NamedNodeMap objAttrMap, String sAttributeName, String def, boolean bRequired)
	{
		// With bRequired false, a missing attribute gives def. A present attribute is returned as
		// it is, even when its value is empty.
		Node objAttribute = objAttrMap.getNamedItem (sAttributeName);

		if (objAttribute == null) {
		 if (bRequired) {
		   throw new RuntimeException("Attribute is required but was missing. atr:"+sAttributeName);
		 }
		 return def; 
		} else
		{
		  return objAttribute.getNodeValue ();  
		}	
	}
	
	//getIntAtr
	public static int getIntAtr(Node aNode, String name, int nullMeans)
	{
		return getIntAtr( aNode, name, nullMeans,false);
	}	
	
	public static boolean getBooleanAtr(Node aNode, String name)
	{
		return getBooleanAtr( aNode, name, false , false);
	}	
	
	public static boolean getBooleanAtr(Node aNode, String name, boolean nullMeans)
	{
		return getBooleanAtr( aNode, name, nullMeans , false);
	}	
	
	/**
	 * A missing attribute yields nullMeans. Any value other than "true", ignoring case, parses to
	 * false, including "yes" and "1".
	 */
	public static boolean getBooleanAtr(Node aNode, String name, boolean nullMeans, boolean required)
	{
		String val = getStringAtr( aNode, name , required);
		if(val == null)
		{
			return nullMeans;	
		}
		return	new Boolean(val).booleanValue();
	}	
	
	//getInt
	public static int getIntAtr(Node aNode, String name, int nulLMeans, boolean required)
	{
		String val = getStringAtr(aNode, name, required);
		if(val == null)
		{
			return nulLMeans;
		}
		return Integer.parseInt(val);
	}	
	
	/**
	 * Builds a lookup table indexed by char code, sized to the largest char in toReplace, so each
	 * input char is checked by one array access; e.g. toReplace {'<','&'} gives a table of 61
	 * slots. Chars at or above the table size, or with no entry, are copied as a single byte, so
	 * any char above 255 loses its high bits.
	 */
	private static String charReplace(String in, char[] toReplace, String[] replacement)
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream(in.length() + 100);
			int maxChar  = 0;
			for(int i = 0; i < toReplace.length ; i++)
			{
				maxChar = Math.max( toReplace[i], maxChar );
			}
			byte[][] replaceAr = new byte[maxChar + 1][];  
			for(int i = 0; i < toReplace.length; i++ )
		  	{
		  		int arIndex = toReplace[i];
		  		// A later duplicate in toReplace overwrites the earlier replacement for the same
		  		// char. Replacements are turned into bytes with the platform default charset, and
		  		// the result is decoded with it too.
		  		replaceAr[arIndex] = replacement[i].getBytes(); 
		  	}
			
			char[] charsIn = new char[in.length()];
			in.getChars(0, in.length(), charsIn, 0);
			
			for(int i = 0; i < charsIn.length; i++)
			{
				char ch = charsIn[i];
				int arIndex = ch;
				if(arIndex < replaceAr.length)
				{
					byte[] rep = replaceAr[arIndex];
					if(rep != null)
					{
						bout.write(rep);
					}
					else
					{
						bout.write( (byte)ch      );
					}
				}
				else
				{
					bout.write( (byte)ch      );
				}
			}
			
			return bout.toString();
		}
		catch(IOException e)
		{
			throw new RuntimeException("Error doing char replace",e);
		}
	}

	
	/**
	 * Takes a char code as an int; only the five listed characters are escaped. Any other value
	 * comes back as the character itself, e.g. 'A' yields "A".
	 */
	public static String quoteXML(int intput )
    {
      switch(intput)
      {
        case '&':
          return "&amp;";
        case '<':
          return "&lt;";
        case '>':
          return "&gt;";
        case '\"':
          return "&quot;";
        case '\'':
          return "&apos;";
      }
      //default
      return String.valueOf((char) intput);
    }
	
	/**
	 * Replacements run one after another over the previous output, so order matters: the ampersand
	 * goes first, so the entities written later are not escaped again. The inputs are used as regex
	 * patterns; none of them is a regex metacharacter, so each matches literally.
	 */
	public static String encode(String str) {
	    String[] ecodeArr1 = { "&", "<", ">", "'", "\"", "!", "/"};

	    String[] ecodeArr2 = { "&amp;", "&lt;", "&gt;","&apos;","&quot;","&#33;","&#47;" };
	    String inputStr = null;
	    String patternStr = null;
	    String replacementStr = null;
	    String output = str;
	    Pattern pattern = null;
	    Matcher matcher = null;
	    for (int i = 0; i < ecodeArr1.length; i++) {
	      inputStr = output;
	      patternStr = ecodeArr1[i];
	      replacementStr = ecodeArr2[i];
	      
	      pattern = Pattern.compile(patternStr);
	      matcher = pattern.matcher(inputStr);
	      output = matcher.replaceAll(replacementStr);
	    }

	    return output;
	  }
	
	/**
	 * Reverses entity forms back to characters, one pattern at a time. Both "&#39;" and "&apos;"
	 * map to an apostrophe. The entity strings hold no regex metacharacters, so each matches
	 * literally. "&amp;" and "&#47;" are not turned back, so decode(encode(s)) does not always give
	 * s back.
	 */
	public static String decode(String str) {
	    String[] ecodeArr1 = { "<", ">", "'", "\"","!","(",")","[","]","{","}","\'"};
	    String[] ecodeArr2 = { "&lt;", "&gt;","&#39;","&quot;","&#33;","&#40;","&#41;","&#91;","&#93;","&#123;","&#125;","&apos;" };
	    String inputStr = null;
	    String patternStr = null;
	    String replacementStr = null;
	    String output = str;
	    Pattern pattern = null;
	    Matcher matcher = null;
	    for (int i = 0; i < ecodeArr1.length; i++) {
	      inputStr = output;
	      patternStr = ecodeArr2[i];
	      replacementStr = ecodeArr1[i];
	      
	      pattern = Pattern.compile(patternStr);
	      matcher = pattern.matcher(inputStr);
	      output = matcher.replaceAll(replacementStr);
	    }

	    return output;
	  }
	
	
	/**
	 * Trimming runs first, because a parser rejects any text, even whitespace, before an XML
	 * declaration. The string is then parsed as UTF-8 bytes. A null argument throws
	 * NullPointerException.
	 */
	public static Document parseDocument(String xml)
	{
		xml = xml.trim(); // Strip out lead and trailing whitespace
		ByteArrayInputStream i = null;
		try
		{
			i = new ByteArrayInputStream(xml.getBytes("UTF-8") );	
		}
		catch (UnsupportedEncodingException e1)
		{
			log.error("Unsupported encoding",e1);
			throw new RuntimeException("Unsupported encoding while parsing");	
		}
		return parseDocument( i );
	}
	
	public static Document parseDocument(InputStream in)
	{
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // do not resolve external entities or DTDs
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      //setting Error Handler
      OutputStreamWriter errorWriter = new OutputStreamWriter(System.err);
      // Parser warnings and errors go to standard error through XMLErrorHandler; the PrintWriter
      // flushes automatically.
      db.setErrorHandler(new XMLErrorHandler(new PrintWriter(errorWriter, true)));

      // Every checked failure below is logged and rethrown as a RuntimeException that does not
      // keep the cause, so callers see only the message.
      Document doc =  db.parse(in);
      return doc;
    }
    catch(ParserConfigurationException e)
    {
      log.error("Invalid Parser Configuration",e);
      throw new RuntimeException("Invalid Parser Configuration");
    }
    catch(SAXException e)
    {
      log.error("While parsing the query, system encountered some problems.Please check the query.", e);
      throw new RuntimeException("While parsing the query, system encountered some problems.Please check the query.");
    }
    catch(java.io.IOException e)
    {
      log.error("IOException occured while parsing the query.", e );
      throw new RuntimeException("IOException occured while parsing the query.");
    }
	  
	}
	
	/**
	 * The stream is closed in finally even when parsing throws; a missing file surfaces as an
	 * IOException from the constructor.
	 */
	public static Document parseDocumentFromFile(File f) throws IOException
	{
	  InputStream in = null;
	  try
	  {
	    in = new FileInputStream(f);	    
	    return parseDocument(in);
	  }
	  finally
	  {
	    if (in != null) in.close();
	  }
	}
	/**
	 * Generates an XML Attribute in form of: [name]="[value]" surrounded by spaces 
	 * @param name The name of the attribute
	 * @param value The value of the attribute
	 * @return The XML Attribute
	 */
	public static String genXMLAttribute(String name, String  value)
	{
		// The value is escaped with encode, and the result has one space before and one after,
		// e.g. (a, x<y) gives ` a="x&lt;y" `.
		String res = " " + name + "=\"" + encode(value) + "\" ";
		return res;
	}

	
	/**
	 * Checks incoming Node for all specified attributes and builds a message for each one that is missing.
	 * Nothing is thrown.
	 * @param n The node
	 * @param attrs The Array of attributes to validate
	 * @param parentName The parent node name
	 */
	public static void attrRequired(Node n, String[] attrs, String parentName)
	{
		// Builds a message for each missing attribute, but the message is neither logged nor
		// returned, so the method has no effect apart from exceptions a null node may cause.
		for(int i = 0; i < attrs.length; i++)
		{
			String it = attrs[i]; 
			String val = getStringAtr(n, it);
			String name = getStringAtr(n,"name");
			if(val == null)
			{
				String mes = "Attribute required but not supplied. XMLNode:" + n.getNodeName() ;
				if( name != null)
				{
					mes += " name:"+name;
				}
				if( parentName != null)
				{
					mes += " parentname:"+parentName;
				}
				mes += " atr:"+it;
			}
		}
	}
	
	
	/**
	 * Generates an XML Tag in form of: <[name]>[content]</[name]>
	 * @param name The name of the tag
	 * @param content The content of the tag
	 * @return the XML tag
	 */
	public static String genTag(String name, String content)
	{
		String res = "<"+name+">";
		res = res +content;
		res = res +"</"+name+">";
		return res;
	}
	
	/**
	 * Generates an XML Attribute in form of: [name]="[value]" (no space after the attribute)
	 * @param name The name of the attribute
	 * @param value The value of the attribute
	 * @return The XML Attribute
	 */
	public static String genAtr(String name, String value)
	{
		// Unlike genXMLAttribute, the value is inserted without escaping.
		return " "+name+"=\""+value+"\"";
	}
	
	public static int convertCharToInt(char _in)
	{
		return _in;
	}
	

	  public static  NodeList getElementByName(Element pElement, String sTagName) {
	    
		  return pElement.getElementsByTagName(sTagName);
		}

	  public static  Element getSingleElementByName(Element pElement, String sTagName) {

		  NodeList objList = getElementByName(pElement, sTagName);
		  
		  return getFirstElement(objList);
		}


	  /**
	   * Casts without a type check. An empty list gives null, while a non-element first node
	   * throws ClassCastException.
	   */
	  public static  Element getFirstElement(NodeList pNodeList) {

		  return (Element)pNodeList.item(0);
		  
		}


	public static  Element getElement(NodeList pNodeList, int iIndex) {

		return (Element)pNodeList.item(iIndex);
			  
	}


	public static  boolean isValidChildOfParent(Element pElement, String sParentName){

		// Throws NullPointerException when the element has no parent.
		if(pElement.getParentNode().getNodeName().equals(sParentName)) {
			return true;
		}
		return false;
	}
	

	/**
	 * Get the text value associated with a node (i.e. not the name of the node / tag)
	 * @param pNode the node
	 * @return the value of the first child, or null if there is none
	 */
	public static  String getTextValue(Node pNode) {
			
		// Only the first child is read, so mixed content or text split across nodes is cut short.
		// An element whose first child is another element returns null.
		Node objTextNode =  pNode.getFirstChild();
		
		if(objTextNode==null) {
			return null;
		}
		return objTextNode.getNodeValue();
	}
	
	
	public static  String createAttribute(String sAttributeName, String sAttributeValue) {


		StringBuffer objTag  = new StringBuffer();

		objTag.append(" ");
		objTag.append(sAttributeName);
		objTag.append("=");
		objTag.append("\"");
		objTag.append(sAttributeValue);
		objTag.append("\"");
		return objTag.toString();
	}
	

	  public static String createStartTag(String sTagName)
	  {
	    StringBuffer objTag  = new StringBuffer();

	    objTag.append("<");
	    objTag.append(sTagName);
	    objTag.append(">");

	    return objTag.toString();
	  }

	  public static  String createEndTag(String sTagName) {

		  StringBuffer objTag  = new StringBuffer();

		  objTag.append("</");
		  objTag.append(sTagName);
		  objTag.append(">");

		  return objTag.toString();
	}

	/**
	 * A null value gives an empty string, so the tag is left out entirely rather than written
	 * empty. The data is not escaped.
	 */
	public static  String createTagWithData(String sTagName, String data) {


		StringBuffer sb = new StringBuffer();
		
		if(data != null)
		{		
			sb.append(createStartTag(sTagName));		
			sb.append(data);
			sb.append(createEndTag(sTagName));
			
			return sb.toString();
		}
		
		return "";
    }
	
	/**
	 * Looks only at direct element children and returns the first whose name matches.
	 */
	public static  Node findSubNode(String name, Node n)
	{
		if(n.getNodeType() != Node.ELEMENT_NODE)
		{
			log.error("Search node not of element type");
			throw new RuntimeException("Search node not of element type");	
		}
		if(!n.hasChildNodes())
		{
			return null;
		}
		NodeList list = n.getChildNodes();
		for(int i=0;i< list.getLength();i++)
		{
			Node subnode = list.item(i); 
			if(subnode.getNodeType()==Node.ELEMENT_NODE)
			{
				if(subnode.getNodeName().equals(name))
				{
					return subnode;	
				}
			}
	    }
		return null;
	}
	
	/**
	 * Depth-first, in document order: a match deeper under an earlier child wins over a later
	 * sibling, and the root itself is never compared.
	 */
	public static  Node findNode(String name, Node n)
	{
		if(n.getNodeType() != Node.ELEMENT_NODE)
		{
			log.error("Search node not of element type");
			throw new RuntimeException("Search node not of element type");	
		}
		if(!n.hasChildNodes())
		{
			return null;
		}
		NodeList list = n.getChildNodes();
		for(int i=0;i< list.getLength();i++)
		{
			Node subnode = list.item(i); 
			if(subnode.getNodeType()==Node.ELEMENT_NODE)
			{
				if(subnode.getNodeName().equals(name))
				{
					return subnode;	
				} else
				{
				  Node found = findNode(name, subnode);
				  if(found != null)
				  {
				    return found;
				  }
				}
			}
	    }
		return null;
	}	  
	
	public static Transformer getTransformer(){
		try {
      
      TransformerFactory tFactory = TransformerFactory.newInstance();
      Transformer transformer = tFactory.newTransformer();
      return transformer;
    }
    catch (Exception exception) {
      
      log.error("Exception while crating the transformer", exception);
      throw new RuntimeException("Exception while crating the transformer");
    }
  }
	
	public static Element getRootElement(String xmlData){
	  Document document = parseDocument(xmlData);
	  return document.getDocumentElement();
	}
	
	public static String getXMLAsString(Document document){
	  try {
      
      DOMSource source = new DOMSource(document);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(outputStream);
      
      Transformer transformer = getTransformer();
      transformer.transform(source, result);
      
      // Decodes the serialized bytes with the encoding the transformer declared in its output.
      String xmlString =  new String(outputStream.toByteArray(), transformer.getOutputProperty(OutputKeys.ENCODING));
      return xmlString;
      
    } catch (Exception exception) {
    
      log.error("Exception while converting xml to string", exception);
      throw new RuntimeException("Exception while converting xml to string");
    }
	}
	
	 /**
	  * A null value is passed through as null. An input with a bad percent escape makes URLDecoder
	  * throw IllegalArgumentException, which is not caught.
	  */
	 public static String getURLDecodeValue(String name)
	  {
       String decodeName=name;
	    try
	    {
  	    if(name!=null)
  	      decodeName=URLDecoder.decode(name, "UTF-8");
	    }
	    catch(UnsupportedEncodingException ignore){}
      return decodeName;
	  }
	
}
