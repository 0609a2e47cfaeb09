/*
 * Runs one embedded Apache FtpServer per JVM behind an eagerly created singleton, serving a user
 * whose name, password and home directory come from FtpServerProperties. start builds a fresh
 * server on each call and stores it in the static field that isRunning and stop read. All three
 * methods synchronize on the one instance.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.ftpserver;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class EmbeddedFtpServer {
	private static EmbeddedFtpServer instance = new EmbeddedFtpServer();
	private static FtpServer server = null;

	public static EmbeddedFtpServer getInstance() {
		return instance;
	}

	private EmbeddedFtpServer() {
	}

	public synchronized boolean isRunning() {
		// False until start has run once, and false again after the server reports it has stopped.
		return (server != null && !server.isStopped());
	}

	public synchronized void start(FtpServerProperties ftpProps) {
		try {
			FtpServerFactory serverFactory = new FtpServerFactory();
			server = serverFactory.createServer();
			ListenerFactory factory = new ListenerFactory();

			factory.setPort(ftpProps.getPort());

			//  replace the default listener
			serverFactory.addListener("default", factory.createListener());

			InMemoryUserManagerFactory userManagerFactory = new InMemoryUserManagerFactory();
			UserManager userManager = userManagerFactory.createUserManager();

			BaseUser user = new BaseUser();
			user.setName(ftpProps.getUser());
			user.setPassword(ftpProps.getPassword());
			// The home directory is stored as an absolute path, so a relative home in the
			// properties is resolved against the current working directory at start time.
			user.setHomeDirectory(ftpProps.getHome().getAbsolutePath());

			userManager.save(user);

			serverFactory.setUserManager(userManager);
			
			server.start();
		} catch (Exception e) {
			// Any failure while configuring or starting, such as a port already in use, surfaces
			// as an unchecked exception.
			throw new RuntimeException("Failed to start FTP Server: ", e);
		}
	}

	public synchronized void stop() {
		server.stop();
	}
}
