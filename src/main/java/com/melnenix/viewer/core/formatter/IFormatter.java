package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.ViewerCube;

import java.io.PrintWriter;

/**
 * <code>IFormatter</code> formats a ViewerCube to a PrintWriter
 * 
 */
public interface IFormatter {
    /**
     * Formats <code>viewerCube</code> to <code>out</code> in a dimension specific maner based on 
     * <code>dimensionName</code>
     * @param viewerCube The viewerCube whose data will be formated
     * @param dimensionName The name of the ViewerDimension in viewerCube
     * @param out The PrintWriter that will receive the output
     */
    public void format(ViewerCube viewerCube, String dimensionName, PrintWriter out)
            throws CubeException;
}
