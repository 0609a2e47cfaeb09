/*
 * Adapts a JDBC ResultSet to the Example interface: next() advances the cursor and getAttribute
 * reads the named column of the current row as a string.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.example;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.sql.ResultSet;

/**
 * Example based on the Db source.
 */
public class DbBasedExample implements Example {
    ResultSet set;

    public DbBasedExample(ResultSet s) {
        this.set = s;
    }

    public String getAttribute(String tag) throws Exception {
            return set.getString(tag);
    }

    public boolean next() throws Exception {
            return set.next();
    }
}
