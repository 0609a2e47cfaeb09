// Stand-in for org.java2tex.core.LatexGraphics of the java2tex LaTeX document library, which no
// registry serves: an image file placed as a figure, with its size and caption.
package org.java2tex.core;

public class LatexGraphics {

    private String fileName;
    private String caption;
    private String width;
    private String height;

    /**
     * @param fileName the image file, relative to the document's folder
     */
    public LatexGraphics(String fileName) {
        this.fileName = fileName;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * The figure environment of the image.
     */
    String toLatex() {
        StringBuilder options = new StringBuilder();
        if (width != null) {
            options.append("width=").append(width);
        }
        if (height != null) {
            if (options.length() > 0) {
                options.append(",");
            }
            options.append("height=").append(height);
        }
        StringBuilder sb = new StringBuilder("\\begin{figure}[h!]\n\\centering\n");
        sb.append("\\includegraphics");
        if (options.length() > 0) {
            sb.append("[").append(options).append("]");
        }
        sb.append("{").append(fileName).append("}\n");
        if (caption != null) {
            sb.append("\\caption{").append(caption).append("}\n");
        }
        sb.append("\\end{figure}\n");
        return sb.toString();
    }
}
