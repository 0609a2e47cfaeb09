// Stand-in for ilog.views.chart.IlvStyle of the JViews Charts library, which no registry serves:
// how a data set is drawn (stroke, line colour, fill colour), kept but not drawn by the stand-in.
package ilog.views.chart;

import java.awt.Color;
import java.awt.Stroke;

public class IlvStyle {

    private Stroke stroke;
    private Color strokePaint;
    private Color fillPaint;

    public IlvStyle(Stroke stroke, Color strokePaint, Color fillPaint) {
        this.stroke = stroke;
        this.strokePaint = strokePaint;
        this.fillPaint = fillPaint;
    }
}
