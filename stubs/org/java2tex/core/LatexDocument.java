// Stand-in for org.java2tex.core.LatexDocument of the java2tex LaTeX document library, which no
// registry serves: a LaTeX document built up in order (preamble settings, sections, text, figures,
// tables) that writes its own source. The engine-specific font commands come from the
// org.java2tex.custom documents.
package org.java2tex.core;

import org.java2tex.custom.MultiPageTable;

import java.util.ArrayList;
import java.util.List;

public abstract class LatexDocument {

    private String title;
    private String filename;
    private String documentStyle = "article";
    private String styleOptions;
    private List<String> packages = new ArrayList<String>();
    /** Font commands of the preamble, written by the engine-specific subclasses. */
    protected List<String> fontCommands = new ArrayList<String>();
    private String author;
    private String localeDate;
    private String notes;
    private String leftHeader;
    private String centerHeader;
    private String rightHeader;
    private String centerFooter;
    private StringBuilder body = new StringBuilder();
    private int tableCount;

    protected LatexDocument(String title) {
        this.title = title;
        this.filename = title + ".tex";
    }

    /**
     * Adds a package; the argument is what follows \\usepackage, e.g. "[utf8]{inputenc}".
     */
    public void usePackage(String packageSpec) {
        packages.add(packageSpec);
    }

    public void setDocumentStyle(String documentStyle) {
        this.documentStyle = documentStyle;
    }

    public void setStyleOptions(String styleOptions) {
        this.styleOptions = styleOptions;
    }

    public abstract void setDefaultFontFamily(String fontFamily);

    public abstract void declareTrueTypeFont(String fontName, String fontFile);

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLocaleDate(String localeDate) {
        this.localeDate = localeDate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setLeftHeader(String leftHeader) {
        this.leftHeader = leftHeader;
    }

    public void setCenterHeader(String centerHeader) {
        this.centerHeader = centerHeader;
    }

    public void setRightHeader(String rightHeader) {
        this.rightHeader = rightHeader;
    }

    public void setCenterFooter(String centerFooter) {
        this.centerFooter = centerFooter;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Appends LaTeX text to the body as it is.
     */
    public void add(String latex) {
        body.append(latex == null ? "" : latex).append("\n");
    }

    public void newLine() {
        body.append("\\newline\n");
    }

    public void newPage() {
        body.append("\\newpage\n");
    }

    public void addSection(String sectionTitle) {
        body.append("\\section{").append(sectionTitle).append("}\n");
    }

    public void addSectionNoLabel(String sectionTitle) {
        body.append("\\section*{").append(sectionTitle).append("}\n");
    }

    public void addSubsection(String subsectionTitle) {
        body.append("\\subsection{").append(subsectionTitle).append("}\n");
    }

    public void addFigure(LatexGraphics graphics) {
        body.append(graphics.toLatex());
    }

    public void addTable(MultiPageTable table) {
        body.append(table.toLatex());
    }

    /**
     * A new label for a table of this document.
     */
    public String getNewTableId() {
        tableCount++;
        return "table" + tableCount;
    }

    /**
     * The whole LaTeX source of the document.
     */
    String getSource() {
        StringBuilder sb = new StringBuilder();
        sb.append("\\documentclass");
        if (styleOptions != null && styleOptions.length() > 0) {
            sb.append("[").append(styleOptions).append("]");
        }
        sb.append("{").append(documentStyle).append("}\n");
        for (String packageSpec : packages) {
            sb.append("\\usepackage").append(packageSpec).append("\n");
        }
        // what the document's own features need: figures, shaded tables, landscape pages, headers
        sb.append("\\usepackage{graphicx}\n");
        sb.append("\\usepackage[table]{xcolor}\n");
        sb.append("\\usepackage{pdflscape}\n");
        sb.append("\\usepackage{fancyhdr}\n");
        for (String fontCommand : fontCommands) {
            sb.append(fontCommand).append("\n");
        }
        sb.append("\\title{").append(nullToEmpty(title)).append("}\n");
        sb.append("\\author{").append(nullToEmpty(author)).append("}\n");
        sb.append("\\date{").append(nullToEmpty(localeDate)).append("}\n");
        sb.append("\\pagestyle{fancy}\n");
        sb.append("\\fancyhead[L]{").append(nullToEmpty(leftHeader)).append("}\n");
        sb.append("\\fancyhead[C]{").append(nullToEmpty(centerHeader)).append("}\n");
        sb.append("\\fancyhead[R]{").append(nullToEmpty(rightHeader)).append("}\n");
        sb.append("\\fancyfoot[C]{").append(nullToEmpty(centerFooter)).append("}\n");
        sb.append("\\begin{document}\n");
        sb.append(body);
        sb.append("\\end{document}\n");
        return sb.toString();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
