// Stand-in for org.java2tex.custom.MultiPageTable of the java2tex LaTeX document library, which
// no registry serves: a table that runs over several pages (longtable), its header repeated on
// each page, rows optionally shaded in turn.
package org.java2tex.custom;

import org.java2tex.core.ColumnMeta;

import java.util.ArrayList;
import java.util.List;

public class MultiPageTable {

    private String caption;
    private String id;
    private boolean shading;
    private List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    private List<String> rows = new ArrayList<String>();

    public MultiPageTable(String caption) {
        this.caption = caption;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void hasShading(boolean shading) {
        this.shading = shading;
    }

    public void addColumn(ColumnMeta column) {
        columns.add(column);
    }

    /**
     * Adds a row: its cells joined by " & ", without the closing \\\\.
     */
    public void addRow(String row) {
        rows.add(row);
    }

    /**
     * The longtable of the table.
     */
    public String toLatex() {
        StringBuilder format = new StringBuilder();
        StringBuilder header = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            format.append(columns.get(i).getFormat());
            if (i > 0) {
                header.append(" & ");
            }
            header.append(columns.get(i).getHeaderCell());
        }
        header.append(" \\\\\n\\hline\n");

        StringBuilder sb = new StringBuilder("{\n");
        if (shading) {
            sb.append("\\rowcolors{2}{gray!15}{white}\n");
        }
        sb.append("\\begin{longtable}{").append(format).append("}\n");
        sb.append("\\caption{").append(caption == null ? "" : caption).append("}");
        if (id != null) {
            sb.append("\\label{").append(id).append("}");
        }
        sb.append(" \\\\\n\\hline\n");
        sb.append(header).append("\\endfirsthead\n");
        sb.append("\\hline\n").append(header).append("\\endhead\n");
        sb.append("\\hline\n\\endfoot\n");
        for (String row : rows) {
            sb.append(row).append(" \\\\\n\\hline\n");
        }
        sb.append("\\end{longtable}\n}\n");
        return sb.toString();
    }
}
