package org.plinthos.host;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Scanner;

import com.melnenix.service.zport.RemoteTaskState;
import com.melnenix.service.zport.impl.ZPortServiceImpl;

/**
 * What the report task tests share: the stand-in PlinthOS host started in this JVM on a free port
 * of 127.0.0.1 with the project's request types, the project's MariaDB (scripts/db.sh; another
 * server through -Dreport.test.db=host:port), SQL test data loaded from the class path, and the
 * wait for a request's end as the gateway client reads it.
 */
public final class ReportHostSupport {

    /**
     * The default points to a local server on port 3307, and -Dreport.test.db overrides it.
     */
    public static final String DB = System.getProperty("report.test.db", "127.0.0.1:3307");

    private static PlinthosHost host;

    private ReportHostSupport() {
    }

    /**
     * The gateway URL of the host, started at the first call.
     */
    public static synchronized String gatewayUrl() throws Exception {
        if (host == null) {
            // Port 0 lets the host take a free port, and getPort() gives the bound one. The host
            // is started once per JVM, shared by all test classes, and never stopped.
            host = PlinthosHost.start(0, PlinthosHost.DEFAULT_REQUEST_TYPES);
        }
        return "http://127.0.0.1:" + host.getPort() + "/plinthos/gateway";
    }

    /**
     * A connection string as the tasks read it (user@jdbc-url) to a database of the test server.
     */
    public static String connectionString(String database) {
        return "root@" + jdbcUrl(database);
    }

    public static String jdbcUrl(String database) {
        return "jdbc:mysql://" + DB + "/" + database + "?useSSL=false";
    }

    public static Connection connect(String database) throws Exception {
        // This connects as root with an empty password.
        return DriverManager.getConnection(jdbcUrl(database), "root", "");
    }

    /**
     * Runs the statements (ended by ';' at a line's end) of an SQL file of the class path.
     */
    public static void loadSql(String resource) throws Exception {
        InputStream in = ReportHostSupport.class.getResourceAsStream(resource);
        // The "\\A" delimiter makes next() return the whole file. An empty file throws
        // NoSuchElementException.
        String sql = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        Connection connection = connect("");
        try {
            Statement statement = connection.createStatement();
            // A ';' splits statements only when just whitespace and a line end follow it, so a ';'
            // inside a line stays in the statement.
            for (String part : sql.split(";\\s*\n")) {
                // Only whole-line "--" comments are removed. Text after code on the same line is
                // kept.
                String text = part.replaceAll("(?m)^--.*$", "").trim();
                if (text.length() > 0) {
                    statement.execute(text);
                }
            }
            statement.close();
        } finally {
            connection.close();
        }
    }

    /**
     * Polls the request's state through ZPortServiceImpl until the task has ended (the host set
     * its completion date), at most the given seconds.
     */
    public static RemoteTaskState waitForEnd(String url, String requestId, int seconds) throws Exception {
        // The long literal keeps seconds × 1000 from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        RemoteTaskState state = new ZPortServiceImpl().getStaus(url, requestId);
        // The loop ends when the completion date is set or time runs out. A state that timed out
        // is returned as is, so callers must check its status.
        while (state.getCompletionDate() == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            state = new ZPortServiceImpl().getStaus(url, requestId);
        }
        return state;
    }
}
