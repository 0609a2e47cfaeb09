package com.melnenix.sync.client.config;

import com.melnenix.sync.common.config.HttpSyncClientConfig;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Configures the data-sync client side: holds the client configurations and the sync servers'
 * URLs, and on doConfigure() registers each configuration with each server (an HTTP POST of the
 * serialized configuration set). A server that can't be reached is logged and skipped, so the
 * receiving servlets still start. Also answers which hosts count as sync servers (the senders the
 * servlets accept when sender validation is on).
 */
public class HttpSyncClientConfigurator {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(HttpSyncClientConfigurator.class);

    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Linked sets keep the given order, so servers are registered and checked in that order.
     */
    private Set<HttpSyncClientConfig> configuration = new LinkedHashSet<HttpSyncClientConfig>();
    private Set<URI> syncServerUrls = new LinkedHashSet<URI>();

    public void setConfiguration(Set<HttpSyncClientConfig> configuration) {
        // Copied, so later changes to the caller's set don't reach this configurator. A null set
        // throws NullPointerException.
        this.configuration = new LinkedHashSet<HttpSyncClientConfig>(configuration);
    }

    public void setSyncServerUrls(Set<URI> syncServerUrls) {
        this.syncServerUrls = new LinkedHashSet<URI>(syncServerUrls);
    }

    /**
     * Registers the client configurations with each sync server.
     */
    public void doConfigure() {
        for (URI url : syncServerUrls) {
            try {
                register(url);
                LOGGER.info("data-sync client registered with " + url + ": " + configuration);
            } catch (IOException e) {
                LOGGER.error("doConfigure", "unable to register the data-sync client with " + url, e);
            } catch (IllegalArgumentException e) {
                LOGGER.error("doConfigure", "unable to register the data-sync client with " + url, e);
            }
        }
    }

    private void register(URI url) throws IOException {
        // toURL() throws MalformedURLException, an IOException, for a scheme that has no handler.
        HttpURLConnection connection = (HttpURLConnection) url.toURL().openConnection();
        try {
            // Each wait is bounded at 30 seconds, so an unreachable server can't hold up
            // doConfigure() indefinitely.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-java-serialized-object");
            ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream());
            try {
                // Throws NotSerializableException if a configuration holds a map that is not
                // serializable.
                out.writeObject(new HashSet<HttpSyncClientConfig>(configuration));
            } finally {
                // Closing the stream ends the request body before the response code is read.
                out.close();
            }
            // getResponseCode() waits for the server's reply. Only 200 counts as registered.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("sync server " + url + " answered " + status + " " + connection.getResponseMessage());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @param address IP address of a request's sender
     * @return true when the address is one of the sync servers'
     */
    public boolean isSyncServer(String address) {
        for (URI url : syncServerUrls) {
            // A URI without a host, such as a relative one, can match no sender and is skipped.
            if (url.getHost() == null) {
                continue;
            }
            try {
                // The host is resolved on each call, and every address of the host is compared, so
                // a name with several addresses matches any of them.
                for (InetAddress serverAddress : InetAddress.getAllByName(url.getHost())) {
                    // An exact string comparison, so the sender's address must be written the same
                    // way getHostAddress() writes it.
                    if (serverAddress.getHostAddress().equals(address)) {
                        return true;
                    }
                }
            } catch (UnknownHostException e) {
                LOGGER.error("isSyncServer", "unknown sync server host " + url.getHost(), e);
            }
        }
        return false;
    }
}
