package com.melnenix.zport.analytics.dimension;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This class implements a method to monitor the rows encountered in a result set and maintain the running total for the
 * specified value in the ResultSet.
 * 
 * When we reach the threshold, we stop returning rows from the DB -- we return <code>true</code> for every row until
 * the threshold is reached, and then return <code>false</code>.
 */
public class CumulativeRowHandler implements RowHandler {

    private static final Logger log = Logger.getLogger(CumulativeRowHandler.class);

    private String fieldName;
    private double upperLimit;
    private double runningTotal = 0.0;
    private boolean found = false;

    CumulativeRowHandler(String fieldName, double upperLimit) {
        this.fieldName = fieldName;
        this.upperLimit = upperLimit;
        log.info("Constructed CumulativeRowHandler for " + fieldName + " with limit = " + upperLimit);
    }

    /**
     * @see com.melnenix.zport.analytics.dimension.RowHandler#processRow(java.sql.ResultSet)
     */
    @Override
    public boolean processRow(ResultSet rs) throws ZPortException {
        // Once the limit is reached, every later row is rejected until reset is called.
        if (found) {
            return false;
        }
        try {
            runningTotal += rs.getDouble(fieldName);
            // The row that first reaches or passes the limit is still accepted; for example, with
            // a limit of 100, rows of 60 and 50 are both accepted and the next is not.
            found = (runningTotal >= upperLimit);
            log.info("current row " + rs.getDouble(fieldName) + ", running sum = " + runningTotal + ", found ="
                    + found);
        } catch (SQLException e) {
            log.info("SQLException while processing result row ", e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
        return true;
    }

    @Override
    public void reset() {
        // Must be called before reusing the handler on a new result set, or it keeps rejecting
        // rows.
        runningTotal = 0.0;
        found = false;
    }

}
