/*
 * Kinds of measure that a MeasureMeta element's "class" attribute can name.
 */
package com.melnenix.service.cube.data;

public enum MeasureClass
{
  DATA,
  CALCULATION,
  VARIANCE
}
