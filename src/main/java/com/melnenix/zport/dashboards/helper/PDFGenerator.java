/*
 * Builds one LaTeX document from every dashboard and panel in an export request, compiles it, and
 * leaves a renamed .tex and .pdf in a per-user folder. The constructor picks the TeX engine from a
 * property, sets the LaTeX root folder and creates one panel processor per panel id. generatePDf
 * then writes a preamble and notes page, one section per dashboard and one subsection per panel,
 * and hands each panel to its processor. After compiling, cleanUp deletes auxiliary files and
 * renames the output. cancelPDFJob stops the panel processors and then the LaTeX processor.
 */
package com.melnenix.zport.dashboards.helper;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.dashboards.AbstractPanelProcessor;
import com.melnenix.zport.dashboards.DashboardPropertiesReader;
import com.melnenix.zport.dashboards.analytics.render.AnalyticsPanelProcessor;
import com.melnenix.zport.dashboards.bookmark.render.BookmarkPanelProcessor;
import com.melnenix.zport.dashboards.crosstab.render.CrosstabPanelProcessor;
import com.melnenix.zport.dashboards.request.Dashboard;
import com.melnenix.zport.dashboards.request.DashboardExportRequest;
import com.melnenix.zport.dashboards.request.DashboardPanel;
import com.melnenix.zport.dashboards.util.DashboardUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java2tex.core.Java2TeXException;
import org.java2tex.core.LatexDocument;
import org.java2tex.core.LatexProcessor;
import org.java2tex.custom.PdfTeXDocument;
import org.java2tex.custom.XeTeXDocument;

/**
 * PDFGenerator class to convert data to PDF.
 */
public class PDFGenerator {

	private static final Logger log = Logger.getLogger(PDFGenerator.class);

	/**
	 * Created once in the constructor with the engine chosen there; generatePDf, getLatexRootDir,
	 * cleanUp and cancelPDFJob all use this one instance.
	 */
	private LatexProcessor latexProc = null;
	private DashboardExportRequest request = null;
	/**
	 * Maps panel id to its processor. Ids repeated across dashboards keep only the processor put
	 * last, and the LinkedHashMap keeps cancelPDFJob's termination order the same as the panel
	 * order.
	 */
	private Map<String, AbstractPanelProcessor> workers = null;

	/**
	 * Constructor for PDFGenerator
	 *
	 * @param request
	 * @throws ZPortException 
	 */
	public PDFGenerator(DashboardExportRequest request) throws ZPortException  {

		try {
			this.request = request;
			// The root folder and user id are joined with no separator, so any separator must
			// already end the root folder value.
			String dir = request.getPdfRootFolder() + request.getUserId();
			
			// Only the value "true", in any case, selects xelatex at the configured executable
			// location; a missing or other value uses the default processor.
			if ("true".equalsIgnoreCase(DashboardPropertiesReader.getInstance().getProperty("enable.texlive.for.pdf"))) {
				latexProc = new LatexProcessor(null, "xelatex", DashboardPropertiesReader.getInstance().getProperty("texlive.executable.location"));

			} else {
				latexProc = new LatexProcessor();
			}
			// The root folder must be set here, because save, process and cleanUp all read and
			// write files under it.
			latexProc.setupLatexRootDir(dir);
			initWorkers();
			
		} catch (Java2TeXException j2tX) {
			log.error("FATAL ERROR: " + j2tX.getMessage());
			// The library exception is logged and rethrown as the generic error code, so callers
			// only see ZPortException.
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, j2tX);
		}

	}

	private void initWorkers() {

		// The initial capacity is the number of dashboards, not panels; the map grows as panels
		// are added.
		workers = new LinkedHashMap<String, AbstractPanelProcessor>(request
				.getDashboardList().size());

		for (Dashboard dashboard : request.getDashboardList()) {
			Iterator<DashboardPanel> panelsIter = dashboard.getPanelList()
					.iterator();
			while (panelsIter.hasNext()) {

				DashboardPanel panel = panelsIter.next();
				AbstractPanelProcessor worker = null;
				// View types are compared ignoring case, and the table and graph forms of a family
				// share one processor class. Each panel gets a new instance, and an unmatched view
				// type stores null for that id.
				if (panel.getViewType().equalsIgnoreCase("bookmarktable")) {

					worker = new BookmarkPanelProcessor(request);

				} else if (panel.getViewType().equalsIgnoreCase("bookmarkgraph")) {

					worker = new BookmarkPanelProcessor(request);

				} else if (panel.getViewType().equalsIgnoreCase("crosstabgraph")) {

					worker = new CrosstabPanelProcessor(request);

				} else if (panel.getViewType().equalsIgnoreCase("crosstabtable")) {

					worker = new CrosstabPanelProcessor(request);

				} else if (panel.getViewType().equalsIgnoreCase("analyticstable")) {

					worker = new AnalyticsPanelProcessor(request);

				} else if (panel.getViewType()
						.equalsIgnoreCase("analyticsgraph")) {

					worker = new AnalyticsPanelProcessor(request);

				}

				workers.put(panel.getPanelId(), worker);

			}
		}

	}

	/**
	 * @throws ZPortException
	 */
	public void generatePDf() throws ZPortException {

		// The preamble, header and notes section are written first, so the notes always come
		// before any dashboard.
		LatexDocument doc = prepareDocument();

		List<Dashboard> dashboardList = request.getDashboardList();

		try {

			// This page break puts the first dashboard section on a fresh page after the notes.
			doc.newPage();
			for (Dashboard dashboard : dashboardList) {

				doc.addSection(DashboardUtil.escapeMathAndSpecialCharacter(dashboard.getName()));
				Iterator<DashboardPanel> panelsIter = dashboard.getPanelList().iterator();

				while (panelsIter.hasNext()) {

					DashboardPanel panel = panelsIter.next();

					// Only crosstabtable panels are wrapped in landscape. The begin and end both
					// test the same condition, so they always come as a pair.
					if (panel.getViewType().equalsIgnoreCase("crosstabtable")) {
						doc.add("\\begin{landscape}");
					}

					doc.addSubsection(DashboardUtil.escapeMathAndSpecialCharacter(panel.getPanelName()));

					AbstractPanelProcessor worker = workers.get(panel.getPanelId());
					// The processor writes the panel body into doc between the subsection heading
					// and the page break that follows.
					worker.process(this, doc, panel);

					if (panel.getViewType().equalsIgnoreCase("crosstabtable")) {
						doc.add("\\end{landscape}");
					}
					// A page break after every panel puts each panel on its own page.
					doc.newPage();
				}
			}

			// The .tex file must be saved before it is compiled, and cleanUp must run after both
			// because it renames the files they produce.
			latexProc.save(doc);
			latexProc.process(doc);

			cleanUp(doc);
			
		} catch (Java2TeXException jX) {
			log.error("FATAL ERROR: " + jX.getMessage());
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, jX);
		}

	}

	public String getLatexRootDir() throws ZPortException {
		try {
			return latexProc.getLatexRootDir();
		} catch (Java2TeXException e) {
			log.error("FATAL ERROR: " + e.getMessage());
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
		}
	}

	/**
	 * cancelPDFJob
	 */
	public void cancelPDFJob() {
		// Every panel processor is stopped first, then the LaTeX run itself.
		for (AbstractPanelProcessor worker : workers.values()) {
			worker.terminate();
		}

		latexProc.terminate();
	}

	/**
	 * Builds the LaTeX document with packages, fonts, headers and notes.
	 *
	 * @return the prepared document
	 */
	private LatexDocument prepareDocument() {

		// The decoded, character-replaced name becomes the document name and the right-hand
		// header; the file name on disk is set separately below.
		String fileName = DashboardUtil.replaceSpecialCharacters(DashboardUtil
				.decode(request.getFileName()));

		LatexDocument doc;

		// This test matches the one in the constructor: only the exact value "true" (any case)
		// picks the XeTeX document, and a missing or other value picks pdfTeX.
		if (!"true".equalsIgnoreCase(DashboardPropertiesReader.getInstance().getProperty("enable.texlive.for.pdf"))) {

			doc = new PdfTeXDocument(fileName);

			// With pdfTeX, UTF-8 input is read through TrueType support, which matches the
			// TrueType font declared further down.
			doc.usePackage("[utf8ttf]{inputenc}");
			doc.usePackage("{ttfucs}");

		} else {

			doc = new XeTeXDocument(fileName);
			doc.usePackage("{xltxtra}");
		}

		doc.usePackage("{longtable}");
		doc.usePackage("{supertabular}");
		doc.usePackage("{array}");
		// the crosstab tables' cells that span rows (crosstab.render.Cell)
		doc.usePackage("{multirow}");
		// Every document uses the article class, 9pt type on A4, two-sided, with equations set
		// flush left.
		doc.setDocumentStyle("article");
		doc.setStyleOptions("9pt,a4paper,twoside,fleqn");

		if (!"true".equalsIgnoreCase(DashboardPropertiesReader.getInstance().getProperty("enable.texlive.for.pdf"))) {

			doc.setDefaultFontFamily("far");
			doc.declareTrueTypeFont("cyberbit", "cyberb");

		} else {

			// With XeTeX, xeCJK handles CJK text and Linux Libertine is the default font.
			doc.usePackage("[CJKchecksingle]{xeCJK}");
			doc.setDefaultFontFamily("Linux Libertine");
		}

		doc
				.setAuthor(DashboardUtil.escapeMathAndSpecialCharacter(request
						.getUserDisplayName()));
		// The header date is the time of generation, formatted with the pattern the request
		// supplies.
		doc.setLocaleDate(getLocaleDate(request.getDateFormat()));
		doc.setNotes(DashboardUtil.escapeMathAndSpecialCharacter(request
				.getNotes()));
		doc.setLeftHeader("");
		doc.setRightHeader(fileName);
		doc.setCenterHeader("");
		doc.setCenterFooter("");
		// The notes block is spacing, an unnumbered "Notes" section at normal size, then the
		// escaped notes text.
		doc.add("\\vspace{1.5cm}");
		doc.addSectionNoLabel("Notes");
		doc.add("\\normalsize");
		doc.add(doc.getNotes());
		// The working file name comes only from the request id, for example id 42 gives "42.tex";
		// cleanUp later renames it to the readable title.
		doc.setFilename(request.getRequestId() + ".tex");
		return doc;
	}

	private String getBaseFileName(LatexDocument doc) {
		// Removes the ".tex" suffix, so "42.tex" gives "42", the base that the auxiliary files
		// share.
		return doc.getFilename().replaceAll(".tex", "");
	}

	/**
	 * @throws Java2TeXException
	 */
	private void cleanUp(LatexDocument doc) throws Java2TeXException {

		String dir = latexProc.getLatexRootDir();
		String baseFileName = getBaseFileName(doc);

		List<String> deleteExtn = new ArrayList<String>();
		deleteExtn.add(".aux");
		deleteExtn.add(".idx");
		deleteExtn.add(".lof");
		deleteExtn.add(".out");
		deleteExtn.add(".toc");
		deleteExtn.add(".log");
		deleteExtn.add(".lot");

		for (String ext : deleteExtn) {
			String fileName = dir + System.getProperty("file.separator")
					+ baseFileName + ext;
			File file = new File(fileName);
			// A file that cannot be deleted, for example one this run did not produce, is only
			// logged at debug level and does not stop cleanup.
			boolean successFullyDeleted = file.delete();
			if (successFullyDeleted) {
				log.debug("\nSUCCESSFULLY DELETED FILE : " + fileName + "\n");
			} else {
				log.debug("\nUNABLE TO DELETE FILE : " + fileName + "\n");
			}
		}

		// Spaces, slashes and backslashes become hyphens, so a decoded name "Sales Q1/East" with
		// request id 42 gives "Sales-Q1-East_42.tex" and "Sales-Q1-East_42.pdf".
		String title = DashboardUtil.decode(request.getFileName().toString())
				.replaceAll(" ", "-").replace('/', '-').replace('\\', '-');
		File tempTexFile = new File(latexProc.getLatexRootDir()
				+ File.separator + doc.getFilename());
		StringBuilder origTexFilename = new StringBuilder();
		origTexFilename.append(latexProc.getLatexRootDir() + File.separator)
        .append(title).append("_")
        .append(request.getRequestId()).append(".tex");
		// The result of renameTo is not read, so if the rename fails the file keeps its request-id
		// name and no error is raised.
		tempTexFile.renameTo(new File(origTexFilename.toString()));

		File tempPdfFile = new File(latexProc.getLatexRootDir()
				+ File.separator
				+ doc.getFilename().replaceAll(".tex", ".pdf"));
		StringBuilder origPdfFilename = new StringBuilder();
		
		origPdfFilename.append(latexProc.getLatexRootDir() + File.separator)
        .append(title).append("_")
        .append(request.getRequestId()).append(".pdf");
		tempPdfFile.renameTo(new File(origPdfFilename.toString()));

	}

	/**
	 * Formats the current date with the given pattern.
	 *
	 * @return the formatted date
	 */
	private String getLocaleDate(String dateFormat) {
		// SimpleDateFormat uses the default locale and time zone, and throws
		// IllegalArgumentException for a malformed pattern.
		DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
		return dateFormatter.format(new Date());
	}

}
