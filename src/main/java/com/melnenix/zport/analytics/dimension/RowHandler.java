/*
 * Callback contract that consumes result-set rows one at a time and can be reset.
 */
package com.melnenix.zport.analytics.dimension;

import com.melnenix.zport.common.ZPortException;

import java.sql.ResultSet;

public interface RowHandler {

     boolean processRow(ResultSet rs) throws ZPortException;
     void reset();
}
