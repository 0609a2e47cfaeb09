package com.dorsavik.cubem.model;

import com.dorsavik.dao.GenericHome;

/**
 * Interface for the crud operations on the EMChartState objects.
 */
public interface EMChartStateHome extends GenericHome<EMChartState> {
}
