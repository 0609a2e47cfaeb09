/*
 * Integration check that first needs a MySQL server on localhost:3306 with the given credentials.
 * It then prints the singleton's FTP settings with the password masked and restarts the embedded
 * FTP server using them.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.configuration;

import com.melnenix.spendmanager.coreservices.dbcopy.ftpserver.EmbeddedFtpServer;
import com.melnenix.spendmanager.coreservices.dbcopy.ftpserver.FtpServerProperties;
import com.melnenix.spendmanager.framework.database.MySQLServerUtilities;

import java.io.File;
import java.sql.Connection;

import junit.framework.TestCase;

public class DbCopyConfigurationTest extends TestCase {

    public void test_getFtpConfiguration() throws Exception {
        Connection c = MySQLServerUtilities.getConnection(
                "localhost", 3306, null, "root", "root", false);
        assertNotNull(c);
        c.close();
        DbCopyConfiguration cfg = DbCopyConfiguration.getInstance();
        FtpServerProperties ftpProps = cfg.getFtpServerProperties();

        assertNotNull(ftpProps.getHome());
        File home = ftpProps.getHome();
        System.out.println(home.getAbsolutePath());
        System.out.println(ftpProps.getHost() + ":" + ftpProps.getPort());
        System.out.println(ftpProps.getUser() + "/" + "****");
        System.out.println( "Encrypted: " +  ftpProps.isPasswordEncrypted() );

        EmbeddedFtpServer ftp = EmbeddedFtpServer.getInstance();
        // Stopping any running server first lets start apply the freshly loaded properties.
        if (ftp.isRunning()) {
            ftp.stop();
        }
        ftp.start(ftpProps);
        // 5 × 60 × 1000 = 300000 ms keeps the test, and the server it started, alive for five
        // minutes before returning.
        Thread.sleep(5 * 60 * 1000); // 5 minute wait
    }
}
