/*
 * Writes one table cell either as an HTML TD element or as a CSV field. Layout settings such as
 * background colour, alignment, width, wrapping and style class are held on the generator. The
 * output stream, format and cell come from the environment passed in. generate runs the begin,
 * content and end steps in that order, and each step reads the format again from the table
 * environment. An unknown format makes the begin and end steps throw, while the content step
 * writes nothing for it.
 */
package com.dorsavik.web.table;

import java.io.PrintWriter;

public class DefaultWebTableCellViewGenerator implements
		WebTableCellViewGenerator {

	private WebColor ivBackgroundColor;
	private int ivWidth;
	private int ivHeight;

	private String ivVAlign;
	private String ivHAlign;

	/**
	 * Wrapping is on by default, so NOWRAP is written only after setWrap(false).
	 */
	private boolean ivWrap = true;

	/**
	 * Values meant for setVAlign and setHAlign; they are printed as given, so any string is
	 * accepted.
	 */
	public static final String V_TOP = "top";
	public static final String V_MIDDLE = "middle";
	public static final String V_BOTTOM = "bottom";
	public static final String V_BASELINE = "baseline";

	public static final String H_LEFT = "left";
	public static final String H_CENTER = "center";
	public static final String H_RIGHT = "right";
	public static final String H_JUSTIFY = "justify";
	public static final String H_CHAR = "char";

	private String ivStyle;

	public WebColor getBackgroundColor() {
		return ivBackgroundColor;
	}

	public void setBackgroundColor(WebColor color) {
		ivBackgroundColor = color;
	}

	public String getVAlign() {
		return ivVAlign;
	}

	public void setVAlign(String val) {
		ivVAlign = val;
	}

	public String getHAlign() {
		return ivHAlign;
	}

	public void setHAlign(String val) {
		ivHAlign = val;
	}

	public void setWidth(int width) {
		this.ivWidth = width;
	}

	public int getWidth() {
		return ivWidth;
	}

	public void setHeight(int height) {
		this.ivHeight = height;
	}

	public int getHeight() {
		return ivHeight;
	}

	public void setWrap(boolean val) {
		this.ivWrap = val;
	}

	public boolean getWrap() {
		return ivWrap;
	}

	public String getStyle() {
		return ivStyle;
	}

	public void setStyle(String style) {
		ivStyle = style;
	}

	public void generateBeginCell(WebTableCellViewGeneratorEnv cellEnv) {
		PrintWriter pout = cellEnv.getOut();

		int format = cellEnv.getTableEnv().getFormat();
		// format 3: comma separated output, format 1: HTML output
		if (format == WebTableGeneratorEnv.FORMAT_CSV) {
			// CSV has no opening markup; fields are separated by the comma that generateEndCell
			// writes.
			return;
		} else if (format == WebTableGeneratorEnv.FORMAT_HTML) {
			pout.print("<TD");

			// Attributes are written only when set or different from HTML defaults: spans of 1, a
			// null colour, alignment or style, and a width of 0 or less are left out.
			if (cellEnv.getRenderColumnSpan() != 1) pout.print(" colspan=" + cellEnv.getRenderColumnSpan());
			if (cellEnv.getRenderRowSpan() != 1) pout.print(" rowspan=" + cellEnv.getRenderRowSpan());
			if (getBackgroundColor() != null) pout.print(" bgcolor=" + getBackgroundColor());
			if (getVAlign() != null) pout.print(" valign=" + getVAlign());
			if (getHAlign() != null) pout.print(" align=" + getHAlign());
			if (getWidth() > 0) pout.print(" width=" + getWidth());
			if (!getWrap()) pout.print(" NOWRAP");
			if (getStyle() != null) pout.print(" CLASS=" + getStyle());

			pout.print(">");
		} else {
			throw new RuntimeException(
					"Dont know how to render for format:" + format);
		}
	}

	public void generateEndCell(WebTableCellViewGeneratorEnv cellEnv) {
		PrintWriter pout = cellEnv.getOut();

		int format = cellEnv.getTableEnv().getFormat();
		if (format == WebTableGeneratorEnv.FORMAT_HTML) {
			pout.println("</TD>");
		} else if (format == WebTableGeneratorEnv.FORMAT_CSV) {
			// Every field, including the last one in a row, is followed by a comma.
			pout.print(",");
		} else {
			throw new RuntimeException(
					"Dont know how to render for format:" + format);
		}
	}

	public void generateCellContent(WebTableCellViewGeneratorEnv cellEnv) {
		PrintWriter pout = cellEnv.getOut();

		int format = cellEnv.getTableEnv().getFormat();
		Object data = cellEnv.getCell().getData();
		// Null data renders as an empty cell instead of the text "null".
		if (data == null) data = "";
		if (format == WebTableGeneratorEnv.FORMAT_HTML) {
			// The renderImageLinks flag, true by default in DefaultWebTableGeneratorEnv, puts a
			// non-breaking space before the escaped text.
			if (cellEnv.getTableEnv().renderImageLinks()) pout.print("&nbsp;");
			pout.print(escapeHtml(String.valueOf(data)));
		} else if (format == WebTableGeneratorEnv.FORMAT_CSV) {
			// The text is trimmed, and values that contain a comma, a quote or a line break are
			// quoted, with embedded quotes doubled.
			String text = String.valueOf(data).trim();
			// For example, the value  x,"y"  is trimmed, then quoted because of the comma, with
			// its inner quotes doubled: "x,""y""".
			if (text.indexOf(',') != -1 || text.indexOf('"') != -1
					|| text.indexOf('\n') != -1 || text.indexOf('\r') != -1) {
				pout.print("\"" + text.replace("\"", "\"\"") + "\"");
			} else {
				pout.print(text);
			}
		}
	}

	/**
	 * Replaces the five HTML-significant characters with entities, so a<b & 'c' becomes a&lt;b
	 * &amp; &#39;c&#39;, and every other character passes through unchanged.
	 */
	private static String escapeHtml(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public void generate(WebTableCellViewGeneratorEnv cellEnv) {
		generateBeginCell(cellEnv);
		generateCellContent(cellEnv);
		generateEndCell(cellEnv);
	}

	public String toString() {
		return "bgcolor:" + getBackgroundColor();
	}
}
