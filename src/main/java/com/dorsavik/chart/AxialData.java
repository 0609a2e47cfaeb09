/*
 * Exposes a named grid of doubles, indexed by column x and row y, with its minimum and maximum.
 */
package com.dorsavik.chart;

public interface AxialData {
   public double getValueAt(int x, int y);
   public double[] getRowAt(int y);
   public int getXCount();
   public int getYCount();
   public String getRowName(int y);
   public String getColumnName(int x);
   public double getMin();
   public double getMax();
}
