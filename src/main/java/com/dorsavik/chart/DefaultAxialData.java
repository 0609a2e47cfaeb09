package com.dorsavik.chart;

import java.util.List;

/**
 * Wraps a row-major matrix: the outer array holds rows (y), each inner array holds columns (x).
 * The matrix and name lists are held by reference, not copied.
 */
public class DefaultAxialData implements AxialData {
   private double[][] ivMatrix;
   private List<String> ivRowNames;
   private List<String> ivColumnNames;
   private double ivMin = 0;
   private double ivMax = 0;
   private double ivStaggerMax = 0;

   public DefaultAxialData(double[][] val, List<String> rowNames, List<String> columnNames) {
      ivMatrix = val;
      ivRowNames = rowNames;
      ivColumnNames = columnNames;
      // Min and max are fixed here, so later changes to the passed matrix do not update them.
      calcRange();
   }

   /**
    * Both bounds start at 0, so the range always includes zero: values {3, 7} give min 0 and max
    * 7. Infinite values count as 0; NaN is not filtered out.
    */
   private void calcRange() {
      for (int x = 0; x < getXCount(); x++) {
         // The stagger (stacked) total of a column is the sum of its values over all rows.
         double columnTotal = 0;
         for (int y = 0; y < getYCount(); y++) {
            double val = getValueAt(x, y);
            if (Double.isInfinite(val)) val = 0;
            ivMin = Math.min(val,ivMin);
            ivMax = Math.max(val,ivMax);
            columnTotal += val;
         }
         ivStaggerMax = Math.max(columnTotal, ivStaggerMax);
      }
   }

   /**
    * Arguments are (x, y) but the storage is indexed [y][x].
    */
   public double getValueAt(int x, int y) {
      return ivMatrix[y][x]; //[x][y] is flipped
   }

   public double[] getRowAt(int y) {
      return ivMatrix[y];
   }

   public int getXCount() {
      // Column count is read from the first row, so an empty matrix throws here, including during
      // construction.
      return ivMatrix[0].length; //flip
   }

   public int getYCount() {
      return ivMatrix.length; //flip
   }

   public String getRowName(int y) {
      return ivRowNames.get(y);
   }

   public String getColumnName(int x) {
      return ivColumnNames.get(x);
   }

   public double getMin() {
      return ivMin;
   }

   public double getMax() {
      return ivMax;
   }

   /**
    * The largest column total over all rows, which is the top of a stacked chart; never below 0.
    */
   public double getIvStaggerMax() {
      return ivStaggerMax;
   }

   public List<String> getRowNames() {
      return ivRowNames;
   }

   public List<String> getColumnNames() {
      return ivColumnNames;
   }

   public double[][] getDataMatrix() {
      return ivMatrix;
   }
}
