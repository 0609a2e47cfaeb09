/*
 * Builds and serializes W3C DOM documents: it escapes text for XML, prints a node tree as indented
 * markup, and assembles two kinds of request documents whose root carries submitter attributes and
 * a single request wrapper. The create and add methods work in pairs: createVendorImportDocument
 * or createCommodityImportDocument lays out a root, a request element and an action element. Each
 * later addVendor or addCommodity call finds that action element by taking the first child twice,
 * then appends one new entry under it. printNode walks a node recursively into one shared
 * StringBuffer, escaping attribute values and text through validXMLFromString, which applies the
 * entity table by scanning the buffer backward.
 */
package com.dorsavik.expensemap.view;

import com.dorsavik.expensemap.util.ExpenseMapAppProperties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentUtil {

	/**
	 * Emitted by printNode first for a Document node, with no line break after it, so the doctype
	 * or root element follows on the same line.
	 */
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Ampersand must stay first: each later replacement inserts an '&', so escaping '&' after them
	 * would turn "&lt;" into "&amp;lt;".
	 */
	private static final String[][] CHARS_ENTITIES = new String[][] {
			{ "&", "&amp;" }, { "\"", "&quot;" }, { "'", "&apos;" },
			{ "<", "&lt;" }, { ">", "&gt;" } };
	/**
	 * One indentation step; printNode adds it once per element nesting level.
	 */
	public static final String INDENT = "  ";

	public DocumentUtil() {
	}

	/**
	 * Wraps the value in a new StringBuffer, so the caller's String is left as is; a null value
	 * throws NullPointerException from the StringBuffer constructor.
	 */
	public static String validXMLFromString(String value) {
		return (validXMLFromString(new StringBuffer(value)).toString());
	}

	/**
	 * Applies each entity pair in table order to the given buffer and returns that same buffer,
	 * modified in place. For example "a<b & c" becomes "a&lt;b &amp; c": the '&' pass runs first
	 * and finds only the original ampersand.
	 */
	public static StringBuffer validXMLFromString(StringBuffer value) {
		int len = CHARS_ENTITIES.length;
		for (int i = 0; i < len; i++) {
			value = replaceAll(value, CHARS_ENTITIES[i][0],
					CHARS_ENTITIES[i][1]);
		}
		return (value);
	}

	/**
	 * Replaces every occurrence of searchFor in place, scanning from the end toward the start, and
	 * returns the same buffer.
	 */
	public static StringBuffer replaceAll(StringBuffer sb, String searchFor,
			String replaceWith) {
		final int length = searchFor.length();

		// The loop has no end condition of its own; it stops only when lastIndexOf finds nothing
		// at or before the current position.
		for (int lastindexof = sb.length() - 1;; lastindexof--) {
			// The buffer is converted to a String on every pass, so the cost grows with buffer
			// length times the number of matches.
			int indexof = sb.toString().lastIndexOf(searchFor, lastindexof);
			if (indexof == -1) {
				break;
			}

			// Moving the search point to the match start, and then one further left by the loop
			// step, keeps the just-inserted text out of later searches. Example: replacing "&" in
			// "a&b" gives "a&amp;b"; the next search starts at index 0 and finds no '&', so the
			// new "&amp;" is not expanded again.
			lastindexof = indexof;
			sb.replace(indexof, (indexof + length), replaceWith);
		}
		return (sb);
	}

	/**
	 * Starts at one INDENT step, so an element passed in directly prints indented by two spaces; a
	 * Document node prints its children with no indent.
	 */
	public static String printNode(Node node) {
		return (printNode(new StringBuffer(), node, INDENT));
	}

	/**
	 * Appends the markup for node and its descendants to sBuf and returns the whole buffer text,
	 * including anything it held before. A null node returns "" without touching the buffer; a
	 * null buffer is replaced by a fresh one. Node types not matched below, such as comments, add
	 * nothing.
	 */
	public static String printNode(StringBuffer sBuf, Node node, String indent) {
		Node current = null;

		if (node == null) {
			return ("");
		}

		if (sBuf == null) {
			sBuf = new StringBuffer();
		}

		switch (node.getNodeType()) {
		// Header, then the doctype from getDoctype, then each child with an empty indent so
		// top-level elements start at column zero.
		case Node.DOCUMENT_NODE:
			sBuf.append(XML_HEADER);
			Document doc = (Document) node;
			DocumentType docType = doc.getDoctype();
			if (docType != null) {
				printDocType(sBuf, docType);
			}
			NodeList nodes = node.getChildNodes();
			if (nodes != null) {
				int len = nodes.getLength();
				for (int i = 0; i < len; i++) {
					printNode(sBuf, nodes.item(i), "");
				}
			}
			break;

		case Node.DOCUMENT_TYPE_NODE:
			String tmp = sBuf.toString();
			// The Document branch has already printed the doctype and then visits its children,
			// which can include this same doctype node; the text check stops it from appearing
			// twice. Any earlier "<!DOCTYPE " anywhere in the buffer also suppresses it.
			if (tmp.indexOf("<!DOCTYPE ") < 0) {
				printDocType(sBuf, (DocumentType) node);
			}
			break;

		// Elements always print as an open tag and a matching close tag on their own lines, never
		// self-closing.
		case Node.ELEMENT_NODE:
			String name = node.getNodeName();
			sBuf.append(indent).append("<").append(name);
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0, len = attributes.getLength(); i < len; i++) {
				current = attributes.item(i);
				sBuf.append(" ").append(current.getNodeName()).append("=\"")
						.append(validXMLFromString(current.getNodeValue()))
						.append("\"");
			}
			sBuf.append(">\n");

			NodeList children = node.getChildNodes();
			if (children != null) {
				int len = children.getLength();
				for (int i = 0; i < len; i++) {
					// Each nesting level adds one INDENT; text children ignore the indent and are
					// appended right after the parent's open-tag line.
					printNode(sBuf, children.item(i), indent + INDENT);
				}
			}
			sBuf.append(indent).append("</").append(name).append(">\n");
			break;

		// Reference nodes are written back as "&name;" with a trailing newline rather than
		// expanded.
		case Node.ENTITY_REFERENCE_NODE:
			sBuf.append("&").append(node.getNodeName()).append(";\n");
			break;

		case Node.CDATA_SECTION_NODE:
		case Node.TEXT_NODE:
			// Text and CDATA are appended with entity escaping, without a CDATA wrapper.
			sBuf.append(validXMLFromString(node.getNodeValue()));
			break;

		// Written as "<?target data?>" from the node name and value.
		case Node.PROCESSING_INSTRUCTION_NODE:
			sBuf.append("<?").append(node.getNodeName()).append(" ").append(
					node.getNodeValue()).append("?>\n");
			break;
		}

		return (sBuf.toString());
	}

	/**
	 * Appends the DOCTYPE name, then a PUBLIC id and a SYSTEM id, each only when present and
	 * non-empty.
	 */
	private static void printDocType(StringBuffer sBuf, DocumentType docType) {
		// <!DOCTYPE name [ public | system ("systemid" | "uri") ]>
		String systemId = null;
		String publicId = null;

		sBuf.append("<!DOCTYPE ").append(docType.getName());
		publicId = docType.getPublicId();
		if ((publicId != null) && (publicId.length() > 0)) {
			sBuf.append(" PUBLIC \"").append(publicId).append("\" ");
		}
		systemId = docType.getSystemId();
		if ((systemId != null) && (systemId.length() > 0)) {
			// A system id that already starts with "SYSTEM" is appended verbatim; any other is
			// quoted after the keyword, e.g. "ePASS3.dtd" gives SYSTEM "ePASS3.dtd">.
			if (systemId.startsWith("SYSTEM")) {
				sBuf.append(" ").append(systemId).append(">\n");
			} else {
				sBuf.append(" SYSTEM \"").append(systemId).append("\">\n");
			}
		}
	}

	/**
	 * Returns null both when the node has no attribute map (DOM gives null for non-element nodes)
	 * and when the named attribute is absent, so callers cannot tell these cases apart.
	 */
	public static String getAttributeValue(Node node, String name) {
		NamedNodeMap attributes = node.getAttributes();
		if (attributes == null) {
			return null;
		}
		Node attribute = attributes.getNamedItem(name);
		if (attribute == null) {
			return null;
		}
		return attribute.getNodeValue();
	}

	/**
	 * Creates an empty document whose root element and doctype share one name, with the DTD given
	 * as a system id and no public id or namespace. Parser configuration errors propagate as
	 * exceptions.
	 */
	public static Document createEPASSRequestDocument() throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		DOMImplementation domImpl = documentBuilder.getDOMImplementation();
		DocumentType docType = domImpl.createDocumentType("ePASSRequest",
				null, "ePASS3.dtd");
		return domImpl.createDocument(null, "ePASSRequest", docType);
	}
	
	/**
	 * The nesting built here is what addVendor depends on: the request element must be the root's
	 * first child, and createSupplierProfile must be that element's first child.
	 */
	public static Document createVendorImportDocument(String organization, String user) throws Exception { 
		Document document = createEPASSRequestDocument();
		
		Element ePASSRequest = document.getDocumentElement();
		ePASSRequest.setAttribute("requestID", "1");
		ePASSRequest.setAttribute("submitterOrganization", organization);
		ePASSRequest.setAttribute("submitterUser", user);
		ePASSRequest.setAttribute("submitterPassword", "SUBMITTER_PASSWORD");
		

		Element SupplierProfileRequest = document.createElement("SupplierProfileRequest");
		Element createSupplierProfile = document.createElement("createSupplierProfile");
		createSupplierProfile.setAttribute("ignoreDuplicates", "true");
		
		
		SupplierProfileRequest.appendChild(createSupplierProfile);			
		ePASSRequest.appendChild(SupplierProfileRequest);
		return document;
	}
	
	public static void addVendor(Document document, String vendorName, String vendorCode){
		// The code is appended to the name in parentheses, e.g. name "Office Supply" and code
		// "S17" give "Office Supply(S17)". This combined name is also used as the organization
		// name and, with "_Admin" added, as the login name.
		vendorName = vendorName + "(" + vendorCode + ")";
		Element ePASSRequest = document.getDocumentElement();
		// Both casts assume the layout from createVendorImportDocument; if another node, such as
		// whitespace text, came first, the cast throws ClassCastException.
		Element SupplierProfileRequest = (Element)ePASSRequest.getFirstChild();
		Element createSupplierProfile = (Element)SupplierProfileRequest.getFirstChild();
		

		Element SupplierProfile = document.createElement("SupplierProfile");
		SupplierProfile.setAttribute("SupplierName", vendorName);
		SupplierProfile.setAttribute("SupplierEM_NodeID", vendorCode);
		SupplierProfile.setAttribute("SupplierContactName", "Admin Manager");
				
		Element Contact = document.createElement("Contact");
		Contact.setAttribute("WorkPhoneNumber", "800-555-1212");
		Contact.setAttribute("EmailAddress", "test@test.com");
		SupplierProfile.appendChild(Contact);
		
		Element BusinessUser = document.createElement("BusinessUser");
		BusinessUser.setAttribute("OrganizationName", vendorName);
		BusinessUser.setAttribute("BusinessUserRole", "Supplier Application Manager");
		BusinessUser.setAttribute("BusinessUserLoginName", vendorName + "_Admin");
		BusinessUser.setAttribute("BusinessUserFirstName", "Admin");
		BusinessUser.setAttribute("BusinessUserLastName", "Manager");
		BusinessUser.setAttribute("BusinessUserApproved", "false");
		BusinessUser.setAttribute("BusinessUserNotification", "true");
		BusinessUser.setAttribute("BusinessUserEmailAddress", "test@test.com");
		BusinessUser.setAttribute("BusinessUserWorkPhoneNumber", "800-555-1212");
		// The time zone is read from application properties on every call rather than passed in.
		BusinessUser.setAttribute("BusinessUserTimeZone", ExpenseMapAppProperties.getIntegrationFrameworkTimezone());
		SupplierProfile.appendChild(BusinessUser);		
		
		createSupplierProfile.appendChild(SupplierProfile);
	}
	
	/*<CatalogRequest>
	    <createCategory ignoreDuplicates="true" useExpenseMapID="true">
	        <Category
	            EN_CategoryName="categoryName" EN_CategoryDescription="categoryDescription"
	            CategoryEM_NodeID="categoryCode" CatalogCode = "catalogName" CategoryStatus="active">
	        </Category>
	    </createCategory>
	</CatalogRequest>*/
	
	public static Document createCommodityImportDocument(String organization, String user) throws Exception { 
		// Same root attributes as the vendor document. The action element asks for duplicates to
		// be ignored and for the supplied ids to be used, and addCommodity finds it by first-child
		// position.
		Document document = createEPASSRequestDocument();
		
		Element ePASSRequest = document.getDocumentElement();
		ePASSRequest.setAttribute("requestID", "1");
		ePASSRequest.setAttribute("submitterOrganization", organization);
		ePASSRequest.setAttribute("submitterUser", user);
		ePASSRequest.setAttribute("submitterPassword", "SUBMITTER_PASSWORD");
		

		Element CatalogRequest = document.createElement("CatalogRequest");
		Element createCategory = document.createElement("createCategory");
		createCategory.setAttribute("ignoreDuplicates", "true");
		createCategory.setAttribute("useExpenseMapID", "true");		
		
		CatalogRequest.appendChild(createCategory);			
		ePASSRequest.appendChild(CatalogRequest);
		return document;
	}
	
	public static void addCommodity(Document document, String catalogName, 
			String commodityName, String commodityCode, String parentCommodityCode){
		// The combined "name(code)" text is used for both the category name and its description.
		commodityName = commodityName + "(" + commodityCode + ")";
		Element ePASSRequest = document.getDocumentElement();
		Element CatalogRequest = (Element)ePASSRequest.getFirstChild();
		// Same first-child cast assumption as addVendor, here on the layout from
		// createCommodityImportDocument.
		Element createCategory = (Element)CatalogRequest.getFirstChild();
		

		Element Category = document.createElement("Category");
		Category.setAttribute("EN_CategoryName", commodityName);
		Category.setAttribute("EN_CategoryDescription", commodityName);
		Category.setAttribute("CategoryEM_NodeID", commodityCode);
		
		// A null parent code leaves the attribute off entirely, so the category carries no parent
		// reference.
		if(parentCommodityCode != null){
			Category.setAttribute("CategoryParentCode", parentCommodityCode);
		}		
		Category.setAttribute("CatalogCode", catalogName);
		Category.setAttribute("CategoryStatus", "active");
				
		createCategory.appendChild(Category);
	}
	
	
	
}
