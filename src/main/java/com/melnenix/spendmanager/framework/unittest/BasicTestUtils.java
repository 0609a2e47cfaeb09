package com.melnenix.spendmanager.framework.unittest;

import com.fendano.Utility.EPASSConfig;
import com.melnenix.spendmanager.framework.database.JdbcDriverUrlTemplate;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.IDatabaseConnection;

/**
 * File and database helpers shared by the server test cases: copies of feed and index files,
 * JDBC and DbUnit connections to the cube and knowledge base databases.
 */
public class BasicTestUtils {

    /**
     * Copies a file to the given file, or a directory's content into the given directory;
     * files already there under the same names are replaced.
     */
    public static void copyDirectory(File src, File dest) throws IOException {
        // A file source is copied to dest as a file path, not into dest as a directory, so dest
        // must name the target file itself.
        if (src.isDirectory()) {
            FileUtils.copyDirectory(src, dest);
        } else {
            FileUtils.copyFile(src, dest);
        }
    }

    public static String readFile(String path) throws IOException {
        // Always decodes as UTF-8 whatever the platform charset, and reads the whole file into
        // memory at once.
        return FileUtils.readFileToString(new File(path), "UTF-8");
    }

    /**
     * Connects to a database of the cube server, with the cube server's driver and url template.
     */
    public static Connection getConnection(String host, String port, String dbName, String user,
                                           String password) throws Exception {
        EPASSConfig config = EPASSConfig.getInstance();
        return getConnection(host, port, dbName, user, password,
            config.getProperty("epass.sa.ddl.cube.server.driverurl"),
            config.getProperty("epass.sa.ddl.cube.server.drivername"));
    }

    /**
     * Connects with the given driver; the url template takes {$host}, {$port} and {$dbname}.
     */
    public static Connection getConnection(String host, String port, String dbName, String user,
                                           String password, String urlTemplate,
                                           String jdbcDriverClassname) throws Exception {
        // Loading the class first registers the driver with DriverManager; a wrong class name
        // fails here before any url is built.
        Class.forName(jdbcDriverClassname);
        String url = new JdbcDriverUrlTemplate(urlTemplate).parse(host, port, dbName);
        return DriverManager.getConnection(url, user, password);
    }

    /**
     * DbUnit connection to the named cube database, as the cube admin user.
     */
    public static IDatabaseConnection getDbUnitConnection(String dbName) throws Exception {
        EPASSConfig config = EPASSConfig.getInstance();
        Connection connection = getConnection(
            config.getStringParameter("epass.sa.ddl.cube.server"),
            config.getStringParameter("epass.sa.ddl.cube.server.port"),
            dbName,
            config.getStringParameter("epass.sa.ddl.cube.admin.user"),
            config.getStringParameter("epass.sa.ddl.cube.admin.password"));
        // Nothing here closes the JDBC connection; it stays open for as long as the returned
        // DbUnit connection is in use.
        return new DatabaseConnection(connection);
    }
}
