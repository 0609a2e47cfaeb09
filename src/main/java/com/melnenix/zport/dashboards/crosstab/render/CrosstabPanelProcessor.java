/*
 * Renders one crosstab dashboard panel into a LaTeX document for PDF export, either as a chart
 * image or as a table. executeRequest is the entry point. A panel carrying an error message adds
 * that text instead of any content. A crosstabgraph view takes the chart path, and any other view
 * takes the table path. Both paths read data over the connection inherited from
 * AbstractPanelProcessor. The chart path writes a JPEG under the LaTeX root directory and adds it
 * as a figure; the table path builds a data tree and hands it to a renderer together with an HTML
 * writer.
 */
package com.melnenix.zport.dashboards.crosstab.render;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.dashboards.AbstractPanelProcessor;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabData;
import com.melnenix.zport.dashboards.crosstab.data.RowByRowCrosstabData;
import com.melnenix.zport.dashboards.helper.PDFGenerator;
import com.melnenix.zport.dashboards.request.ChartPreferences;
import com.melnenix.zport.dashboards.request.CrossTabChartPanel;
import com.melnenix.zport.dashboards.request.CrossTabTablePanel;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;
import com.melnenix.zport.dashboards.request.DashboardPanel;
import com.melnenix.zport.dashboards.util.DashboardUtil;

import ilog.views.chart.IlvChart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.java2tex.core.LatexDocument;
import org.java2tex.core.LatexGraphics;

/**
 * CrossTabPanelProcessor
 * 
 */
public class CrosstabPanelProcessor extends AbstractPanelProcessor {
	private static final Logger log = Logger.getLogger(CrosstabPanelProcessor.class);
	private DashboardExportRequest request;
	private String sqlComment = "";

	public CrosstabPanelProcessor(DashboardExportRequest request) {
		this.request = request;
		sqlComment = "/* PDF_EXPORT_JOB_ID:" + request.getRequestId()	+ " */ ";
	}
	
	@Override
	public void executeRequest(PDFGenerator manager, LatexDocument doc, DashboardPanel panel) throws ZPortException	{
		// An empty message counts as no error; a non-empty one replaces the panel's content
		// entirely.
		if(panel.getErrorMessage() != null && !panel.getErrorMessage().equals("")) {					
			doc.add(panel.getErrorMessage());
		} else	{
			// The view type decides the cast, so the panel must be a CrossTabChartPanel for
			// crosstabgraph and a CrossTabTablePanel otherwise, or a ClassCastException follows; a
			// null view type throws NullPointerException.
			if(panel.getViewType().equalsIgnoreCase("crosstabgraph")){
				createCrossTabChart(manager.getLatexRootDir(), doc, (CrossTabChartPanel) panel );
			}
			else {
				createCrossTabTable(doc, (CrossTabTablePanel) panel);
			}
		}
	}

	/**
	 * @param rootDir 
	 * @param doc
	 * @param panel
	 * @throws ZPortException
	 */
	private void createCrossTabChart(String rootDir, LatexDocument doc, CrossTabChartPanel panel) throws ZPortException	{
		try	{
			CrosstabChartUtil chartUtil = new CrosstabChartUtil();
			IlvChart chart = chartUtil.getChart(request, panel, connection, sqlComment);

			// Try to read the Panel size from user prefs
			ChartPreferences chartPreferences = panel.getChartPreferences();
			// The preferred sizes pass through DashboardUtil first, and the same width and height
			// later set the figure size in centimetres.
			int width = DashboardUtil.getDesiredChartWidth(chartPreferences.getWidth());
			int height = DashboardUtil.getDesiredChartHeight(chartPreferences.getHeight());

			BufferedImage image = chart.toImage( width, height, null);

			// The name is the decoded export file name with spaces turned into hyphens, plus the
			// current time in milliseconds, so "Sales Q1" becomes Sales-Q1-<millis>.jpg and images
			// from repeated exports differ by timestamp.
			StringBuffer title = new StringBuffer(DashboardUtil.decode(request.getFileName()).replaceAll(" ","-"));
			title.append("-").append(System.currentTimeMillis()).append(".jpg");
			log.debug("CROSSTABCHART : image location = " +  rootDir + System.getProperty("file.separator") + title.toString());
			
			File imageDir = new File(rootDir + System.getProperty("file.separator"));
			File imageFile = new File(rootDir + System.getProperty("file.separator") + title.toString());
			// The decoded name can contain path segments such as ../, so the canonical location is
			// checked to lie under the root before writing. A failed check raises an IOException,
			// which is rethrown as a ZPortException with IO_EXCEPTION.
			if (!isInsideDirectory(imageDir, imageFile)) {
				throw new IOException("Image file is outside the LaTeX root directory: " + title.toString());
			}
			ImageIO.write(image, "jpg", imageFile);
			
			// The figure refers to the image by its bare file name, relative to the LaTeX root
			// where it was written.
			LatexGraphics aeJpeg = new LatexGraphics(title.toString());
			aeJpeg.setCaption(DashboardUtil.escapeMathAndSpecialCharacter(panel.getPanelName()));
			aeJpeg.setWidth(DashboardUtil.convertPixelToCentimeters(width) + "cm");
			aeJpeg.setHeight(DashboardUtil.convertPixelToCentimeters(height) + "cm");
			doc.addFigure(aeJpeg);
		} catch (IOException e) {
			// Both the containment check and a failed JPEG write end here.
			log.error("\n IOException in createCrossTabChart() ", e);
			throw new ZPortException(ZPortErrorCodes.IO_EXCEPTION, e);
		} 
	}

	/**
	 * Walks up from the canonical parent of file and returns true at the first ancestor equal to
	 * the canonical dir. With dir /tmp/tex, the name ../x.jpg resolves to /tmp/x.jpg, whose
	 * ancestors /tmp and / never match, so the result is false. A file equal to dir also gives
	 * false, because the walk starts at its parent.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		File base = dir.getCanonicalFile();
		File current = file.getCanonicalFile().getParentFile();
		while (current != null) {
			if (current.equals(base)) {
				return true;
			}
			current = current.getParentFile();
		}
		return false;
	}

	/**
	 * @param doc
	 * @param panel
	 * @throws ZPortException
	 */
	private void createCrossTabTable(LatexDocument doc, CrossTabTablePanel panel) throws ZPortException	{	
		// Instantiate html writer
        CrosstabWriter crosstabWriter = new CrosstabHtmlWriter(false);
        
        //If xDimension is none, it is row by row
        if(panel.getXdimension() != null && !panel.getXdimension().equals("none")) {
        	// initialize data tree
            CrosstabData crosstabData = new CrosstabData(panel, connection, request.getVirtualCurrencyConversionFactor());
            // Taken when an x dimension other than none is set. initialize must run before the
            // renderer reads the tree, and the shared writer was created with drill-point links
            // off.
            crosstabData.initialize(panel);
            

            // render elements, iterate
            // for ever row, render cells
            CrosstabRowByColumnRenderer rcRenderer = new CrosstabRowByColumnRenderer(crosstabData, crosstabWriter, request.getNumberFormat(), request.getDateFormat(), request.getVirtualCurrencySymbol(), request.getLocale());
            //Create the PDF table from HTML code 
            rcRenderer.render(doc, panel.getPanelName());
            
        	
        } else {
    		//  initialize data tree
            RowByRowCrosstabData rowCrosstabData = new RowByRowCrosstabData(panel, connection, request.getVirtualCurrencyConversionFactor());
            // Row-by-row path for a missing or none x dimension; as on the other path, the data is
            // initialized before rendering.
            rowCrosstabData.initialize(panel);

            // render elements, iterate
            // for ever row, render cells
            CrosstabRowByRowRenderer rrRenderer = new CrosstabRowByRowRenderer(rowCrosstabData, crosstabWriter, request.getNumberFormat(), request.getDateFormat(), request.getVirtualCurrencySymbol(), request.getLocale());
            rrRenderer.render(doc, panel.getPanelName());
            
        }  
	}
}
