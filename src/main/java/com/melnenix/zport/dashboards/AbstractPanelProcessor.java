/*
 * Runs one dashboard panel over a database connection opened for that panel alone. process parses
 * the panel's connection string and opens the connection. It then passes control to the subclass's
 * executeRequest, which reads the protected connection field. The connection is closed in a
 * finally block even if the request throws. After terminate, which sets a flag and closes any open
 * connection, process only logs and skips the panel.
 */
package com.melnenix.zport.dashboards;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortErrorCodes;
import com.melnenix.zport.dashboards.helper.PDFGenerator;
import com.melnenix.zport.dashboards.request.DashboardPanel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.java2tex.core.LatexDocument;

/**
 * Abstract base class for Panel Request Processor
 */
public abstract  class AbstractPanelProcessor {
    private static final Logger log = Logger.getLogger(AbstractPanelProcessor.class);//NOPMD

    /**
     * Set by initConnection and closed afterwards but never set back to null; under JDBC, closing
     * an already closed Connection does nothing.
     */
    protected Connection connection;
    private boolean terminated;

    /**
     * Opens the connection from a string of the form user[:password]@url
     */
    private void initConnection(String connectionString) throws ZPortException {
        // If there is no '@', index is -1, so the whole string is used as the URL and names its own
        // account, if any.
        int index = connectionString.indexOf('@');
        // Example: "u:p@jdbc:x" gives URL "jdbc:x", user "u" and password "p", while "u@jdbc:x"
        // gives an empty password. The split is at the first '@', so any later '@' stays in the
        // URL.
        final boolean urlOnly = index == -1;
        String dbUrl = connectionString.substring(index + 1);
        String dbUserName = urlOnly ? "" : connectionString.substring(0, index);
        index = dbUserName.indexOf(':');
        String dbPassword = "";
        if (index != -1) {
            dbPassword = dbUserName.substring(index + 1);
            dbUserName = dbUserName.substring(0, index);
        } else {
            dbPassword = "";
        }

        try {
            // A string without '@' uses the one-argument overload, so no empty user name is sent.
            connection = urlOnly ? DriverManager.getConnection(dbUrl)
                    : DriverManager.getConnection(dbUrl, dbUserName, dbPassword);
        } catch (SQLException e) {
            log.error("\n SQLException in initConnection() : " + e);
            throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
        }
    }

    protected final boolean isTerminated() {
        return terminated;
    }

    @SuppressWarnings("PMD.AccessorClassGeneration")
    public final void terminate() {
        terminated = true;
        // Closing here also reaches a request already inside executeRequest, whose further JDBC
        // calls on this closed connection fail.
        closeConnection();
    }

    public void process(PDFGenerator manager, LatexDocument doc, DashboardPanel panel) throws ZPortException {
        if (terminated) {
            log.info("Skipping panel processing for id " + panel.getPanelId() + " as the request has been cancelled");
        } else {
            try {
                this.initConnection(panel.getConnectionString());
                this.executeRequest(manager, doc, panel);
            } finally {
                this.closeConnection();
            }
        }
    }

    public abstract void executeRequest(PDFGenerator manager, LatexDocument doc, DashboardPanel panel) throws ZPortException;

    protected final void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ignore) {
                //Nothing much can be done
            }
        }
    }

    protected final void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException ignore) {
                //Nothing much can be done
            }
        }
    }
}
