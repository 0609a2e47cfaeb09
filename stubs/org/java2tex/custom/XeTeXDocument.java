// Stand-in for org.java2tex.custom.XeTeXDocument of the java2tex LaTeX document library, which no
// registry serves: a document for XeLaTeX, with fontspec's font commands.
package org.java2tex.custom;

import org.java2tex.core.LatexDocument;

public class XeTeXDocument extends LatexDocument {

    public XeTeXDocument(String title) {
        super(title);
    }

    @Override
    public void setDefaultFontFamily(String fontFamily) {
        fontCommands.add("\\setmainfont{" + fontFamily + "}");
    }

    @Override
    public void declareTrueTypeFont(String fontName, String fontFile) {
        fontCommands.add("\\newfontfamily\\" + fontName + "{" + fontFile + "}");
    }
}
