/*
 * Holds the rendering settings that a table generator reads: output format, row colours and
 * alternation, instance name, context path, border, background colour, spacing, padding, width and
 * target frame. All are fixed at construction except the target frame and the image-link flag,
 * which have setters. The three constructors fill different subsets, and anything a constructor
 * skips keeps the Java default of 0, false or null.
 */
package com.dorsavik.web.table;

import java.awt.Color;

public class DefaultWebTableGeneratorEnv implements WebTableGeneratorEnv {
	private int ivFormat;
	private Color ivInitialColor;
	private Color ivAlternateColor;
	private boolean ivIsAlternateRowColor;

	private String ivInstanceName;
	private String ivContextPath;

	private int ivTableBorder;
	private String ivTableBGColor;

	private int ivCellSpacing;
	private int ivCellPadding;

	private String ivTableWidth;

	private String ivTargetFrame;

	/**
	 * Starts as true under every constructor; DefaultWebTableCellViewGenerator then writes a
	 * non-breaking space before HTML cell text.
	 */
	private boolean ivRenderImageLinks = true;

	public DefaultWebTableGeneratorEnv(int format,
			Color initialColor, Color alternateColor, boolean isAlternateRowColors,
			String instanceName, String contextPath, int tableBorder, String tableBGColor,
			int cellSpacing, int cellPadding, String tableWidth) {
		// Delegates every shared setting to the ten-argument constructor and adds only the width,
		// which stays null under the other two constructors.
		this(format, initialColor, alternateColor, isAlternateRowColors,
				instanceName, contextPath, tableBorder, tableBGColor, cellSpacing, cellPadding);

		ivTableWidth = tableWidth;
	}

	public DefaultWebTableGeneratorEnv(int format,
			Color initialColor, Color alternateColor, boolean isAlternateRowColors,
			String instanceName, String contextPath, int tableBorder, String tableBGColor,
			int cellSpacing, int cellPadding) {

		System.out.println("******Context path:" + contextPath);

		ivFormat = format;
		ivInitialColor = initialColor;
		ivAlternateColor = alternateColor;
		ivIsAlternateRowColor = isAlternateRowColors;
		ivInstanceName = instanceName;
		ivContextPath = contextPath;

		ivTableBorder = tableBorder;
		ivTableBGColor = tableBGColor;

		ivCellSpacing = cellSpacing;
		ivCellPadding = cellPadding;

		// The ten- and six-argument constructors both start the target frame as "_top";
		// setTargetFrame can change it later.
		ivTargetFrame = "_top";
	}

	/**
	 * Sets only format, colours, alternation, instance name and context path; border, spacing and
	 * padding stay 0, and the background colour and width stay null.
	 */
	public DefaultWebTableGeneratorEnv(int format,
			Color initialColor, Color alternateColor, boolean isAlternateRowColors,
			String instanceName, String contextPath) {

		ivFormat = format;
		ivInitialColor = initialColor;
		ivAlternateColor = alternateColor;
		ivIsAlternateRowColor = isAlternateRowColors;
		ivInstanceName = instanceName;
		ivContextPath = contextPath;

		ivTargetFrame = "_top";
	}

	public boolean renderImageLinks() {
		return ivRenderImageLinks;
	}

	public void setRenderImageLinks(boolean render) {
		ivRenderImageLinks = render;
	}

	public int getFormat() {
		return ivFormat;
	}

	public Color getInitialRowColor() {
		return ivInitialColor;
	}

	public Color getAlternateRowColor() {
		return ivAlternateColor;
	}

	public boolean getIsAlternateRowColors() {
		return ivIsAlternateRowColor;
	}

	public String getInstanceName() {
		return ivInstanceName;
	}

	public String getContextPath() {
		return ivContextPath;
	}

	public int getTableBorder() {
		return ivTableBorder;
	}

	public String getTableBackGroundColor() {
		return ivTableBGColor;
	}

	public int getCellSpacing() {
		return ivCellSpacing;
	}

	public int getCellPadding() {
		return ivCellPadding;
	}

	public String getTableWidth() {
		return ivTableWidth;
	}


	public String getTargetFrame() {
		return ivTargetFrame;
	}

	public void setTargetFrame(String frame) {
		ivTargetFrame = frame;
	}
}
