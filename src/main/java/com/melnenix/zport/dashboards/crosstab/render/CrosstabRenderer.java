package com.melnenix.zport.dashboards.crosstab.render;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.util.DashboardUtil;
import com.ibm.icu.text.DecimalFormat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.java2tex.core.LatexDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base of the crosstab table renderers: the writer the table goes through, the user's formats and
 * messages, and the turning of the written XHTML table into a LaTeX table.
 */
public abstract class CrosstabRenderer {

	private static final Logger logger = Logger.getLogger(CrosstabRenderer.class);

	protected CrosstabWriter crosstabWriter;

	/**
	 * Row-header columns taken by dimension attributes beyond the first of each row dimension.
	 */
	protected int extraAttributeOffset;

	protected DecimalFormat decimalFormat;

	/**
	 * The user's date format, for date attributes.
	 */
	protected DateFormat dateFormat;

	/**
	 * The format dates are stored in.
	 */
	protected SimpleDateFormat standardDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	protected ResourceBundle bundle;

	protected String virtualCurrencySymbol;

	/**
	 * Writes the whole crosstab through the writer.
	 */
	public abstract void renderCrosstab() throws ZPortException;

	/**
	 * The measure's value as the measure formats it, with the virtual currency symbol where one
	 * is set.
	 */
	protected String formatMeasureValue(double value, Measure measure, DecimalFormat format) {
		return measure.formatMeasureValue(value, format, virtualCurrencySymbol);
	}

	/**
	 * Renders the crosstab and adds it to the document as a table with the caption.
	 */
	public void render(LatexDocument latexDocument, String caption) throws ZPortException {
		renderCrosstab();
		String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + crosstabWriter.getHtmlBuffer();
		Document doc = parseDocument(DashboardUtil.decode(html));
		if (doc == null) {
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, null);
		}
		Element tableElement = doc.getDocumentElement();
		// the first row spans the full width of the table
		int numCols = getNumColumns(tableElement.getChildNodes().item(0));
		Table table = new Table(latexDocument.getNewTableId(), caption, numCols);
		for (int i = 0; i < tableElement.getChildNodes().getLength(); i++) {
			processRow(table, tableElement.getChildNodes().item(i));
		}
		latexDocument.add(table.getLatexString());
	}

	private static void processRow(Table table, Node rowNode) {
		Row row = table.createRow();
		NodeList cellList = rowNode.getChildNodes();
		for (int i = 0; i < cellList.getLength(); i++) {
			Node cell = cellList.item(i);
			row.addCell(new Cell(getSpan(cell, "colspan"), getSpan(cell, "rowspan"),
					DashboardUtil.replaceSpecialCharacters(cell.getTextContent())));
		}
	}

	private static int getNumColumns(Node row) {
		int numCols = 0;
		NodeList cellList = row.getChildNodes();
		for (int i = 0; i < cellList.getLength(); i++) {
			numCols += getSpan(cellList.item(i), "colspan");
		}
		return numCols;
	}

	private static int getSpan(Node cell, String attribute) {
		Node span = cell.getAttributes().getNamedItem(attribute);
		return span != null ? Integer.parseInt(span.getNodeValue()) : 1;
	}

	private static Document parseDocument(String xmlString) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// the rendered table never carries a DTD, so reject any to keep entities out
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			return db.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));
		} catch (ParserConfigurationException e) {
			logger.error("Invalid parser configuration", e);
		} catch (SAXException e) {
			logger.error("The rendered crosstab table is no well-formed XML", e);
		} catch (IOException e) {
			logger.error("IOException while reading the rendered crosstab table", e);
		}
		return null;
	}
}
