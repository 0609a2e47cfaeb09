package com.melnenix.spendmanager.webservices.shared.client.xml;

import com.melnenix.spendmanager.webservices.shared.RemoteProxyException;

/**
 * Exception thrown by the XmlRemoteProxy when there is an error.
 *
 * @see {@link com.melnenix.spendmanager.webservices.shared.client.xml.XmlRemoteProxy}
 *
 *
 */
public class XmlRemoteProxyException extends RemoteProxyException {
   /**
    * Has the same value as in SOAPRemoteProxyException.
    */
   private static final long serialVersionUID = -3964355589858178781L;

/**
 * This one-argument form is used when the server sends back a response that is not a success.
 */
public XmlRemoteProxyException(String msg) {
        super(msg);
    }

    public XmlRemoteProxyException(String msg, Throwable t) {
        super(msg, t);
    }
}
