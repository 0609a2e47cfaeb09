package com.melnenix.spendmanager.webservices.shared.client.soap;

import com.melnenix.spendmanager.webservices.shared.RemoteProxyException;

/**
 * Denotes exceptional situation happened during communication with remote service
 * This is usually an user-level error
 *
 *
 */
public class SOAPRemoteProxyException extends RemoteProxyException {
   /**
    * Has the same value as in XmlRemoteProxyException.
    */
   private static final long serialVersionUID = -3964355589858178781L;

/**
 * Thrown by SOAPRemoteProxy to wrap any failure in building or calling the CXF client.
 */
public SOAPRemoteProxyException(String msg) {
        super(msg);
    }

    public SOAPRemoteProxyException(String msg, Throwable t) {
        super(msg, t);
    }
}
