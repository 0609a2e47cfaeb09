/*
 * Downloads one file from an FTP server and passes its content straight to a StreamProcessor.
 * Host, port, user, password, remote file name and processor are set through the setters before
 * download is called. Until then the port is 0 and the other fields are null, and nothing here
 * checks them.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.gridnode;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * Fetches one file from an FTP server (the controller's embedded server) and hands its content, as
 * it arrives, to the stream processor; nothing is stored on the way. Every failure is thrown as an
 * IOException.
 */
class RemoteFileDownloader {
  private static final Logger logger = Logger.getLogger(RemoteFileDownloader.class);
  private String host;
  private int port;
  private String user;
  private String password;
  private String remoteFilename;
  private StreamProcessor streamProcessor;

  public RemoteFileDownloader() {
  }

  public void download() throws IOException {
    FTPClient ftp = new FTPClient();
    try {
      logger.info("Downloading '" + remoteFilename + "' from " + host + ":" + port);
      ftp.connect(host, port);
      // connect can return while the server answers with a refusal code, so the reply code is
      // checked before logging in.
      if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
        throw new IOException("FTP server " + host + ":" + port + " refused connection: " + ftp.getReplyString());
      }
      if (!ftp.login(user, password)) {
        throw new IOException("FTP login as '" + user + "' failed: " + ftp.getReplyString());
      }
      // Binary type sends the bytes unchanged. Passive mode makes the client open the data
      // connection to the server.
      ftp.setFileType(FTP.BINARY_FILE_TYPE);
      ftp.enterLocalPassiveMode();

      InputStream remoteInputStream = ftp.retrieveFileStream(remoteFilename);
      if (remoteInputStream == null) {
        throw new IOException("Failed to open remote file '" + remoteFilename + "': " + ftp.getReplyString());
      }
      try {
        streamProcessor.process(remoteInputStream);
      } finally {
        // The stream is closed before completePendingCommand, which waits for the server's final
        // reply on the transfer. That reply tells whether the whole file was sent.
        remoteInputStream.close();
      }
      if (!ftp.completePendingCommand()) {
        throw new IOException("Transfer of '" + remoteFilename + "' failed: " + ftp.getReplyString());
      }
      ftp.logout();
    } finally {
      // Runs after success and after failure alike. A failing disconnect is dropped, so it cannot
      // replace an exception that is already leaving the method.
      if (ftp.isConnected()) {
        try {
          ftp.disconnect();
        } catch (IOException e) {
          // ignore failures on disconnect
        }
      }
    }
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setRemoteFilename(String remoteFilename) {
    this.remoteFilename = remoteFilename;
  }

  public void setStreamProcessor(StreamProcessor streamProcessor) {
    this.streamProcessor = streamProcessor;
  }
}
