/*
 * Measure types that a MeasureMeta element's "type" attribute can name.
 */
package com.melnenix.service.cube.data;

public enum MeasureType
{
  SPEND,
  COUNT,
  NUMBER
}
