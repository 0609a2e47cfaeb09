package com.melnenix.zport.analytics.dimension;

import java.sql.ResultSet;

/**
 * This implementation of the <code>RowHandler</code> interface returns <code>true</code> for all rows processed.
 */
public class DefaultRowHandler implements RowHandler {

    @Override
    public boolean processRow(ResultSet rs) {
        // Accepts every row, and holds no state that reset would need to clear.
        return true;
    }

    @Override
    public void reset() {
    }

}
