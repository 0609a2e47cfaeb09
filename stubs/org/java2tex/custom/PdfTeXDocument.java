// Stand-in for org.java2tex.custom.PdfTeXDocument of the java2tex LaTeX document library, which no
// registry serves: a document for pdfLaTeX, with the font commands of the ttfucs package.
package org.java2tex.custom;

import org.java2tex.core.LatexDocument;

public class PdfTeXDocument extends LatexDocument {

    public PdfTeXDocument(String title) {
        super(title);
    }

    @Override
    public void setDefaultFontFamily(String fontFamily) {
        fontCommands.add("\\renewcommand{\\familydefault}{" + fontFamily + "}");
    }

    @Override
    public void declareTrueTypeFont(String fontName, String fontFile) {
        fontCommands.add("\\DeclareTruetypeFont{" + fontName + "}{" + fontFile + "}");
    }
}
