package com.melnenix.sync.common.config;

import java.io.Serializable;
import java.util.Map;

/**
 * What a data-sync client tells the sync server about itself: its application (name, version),
 * its client and node ids, how the server reaches it (protocol, port, the servlet path of each DTO
 * class), the serializer of its messages and the channel each DTO class comes on.
 */
public class HttpSyncClientConfig implements Serializable {

    /**
     * Fixed, so the client and the server read the same serialized form as long as the fields
     * match.
     */
    private static final long serialVersionUID = 1L;

    private String applicationName;
    private String applicationVersion;
    private String clientId;
    private String clientNodeId;
    private String protocol;
    /**
     * 0 until set.
     */
    private int port;
    private String messageSerializerClassName;
    /** DTO class name to the servlet path (below the client's root) that receives it */
    private Map<String, String> classToServlet;
    /** DTO class name to the channel it is sent on */
    private Map<String, String> channelSelection;

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientNodeId(String clientNodeId) {
        this.clientNodeId = clientNodeId;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setMessageSerializerClassName(String messageSerializerClassName) {
        this.messageSerializerClassName = messageSerializerClassName;
    }

    public void setClassToServlet(Map<String, String> classToServlet) {
        // Keeps the caller's maps themselves, not copies. The maps must be serializable for the
        // configuration to be sent.
        this.classToServlet = classToServlet;
    }

    public void setChannelSelection(Map<String, String> channelSelection) {
        this.channelSelection = channelSelection;
    }

    /**
     * Used in the configurator's registration log line. With no equals or hashCode, two
     * configurations with the same values count as different entries in a set.
     */
    @Override
    public String toString() {
        return "HttpSyncClientConfig[" + applicationName + " " + applicationVersion + ", client " + clientId + "/" + clientNodeId
                + ", " + protocol + ":" + port + ", servlets " + classToServlet + ", channels " + channelSelection + "]";
    }
}
