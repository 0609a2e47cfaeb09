/*
 * Unchecked base for remote-call failures; the SOAP and XML proxy exceptions extend it, so callers
 * can catch either transport's errors with one type.
 */
package com.melnenix.spendmanager.webservices.shared;

/**
 * @see {@link com.melnenix.spendmanager.webservices.shared.client.soap.SOAPRemoteProxyException}
 * @see {@link com.melnenix.spendmanager.webservices.shared.client.xml.XmlRemoteProxyException}
 *
 */
public class RemoteProxyException extends RuntimeException {
private static final long serialVersionUID = 3662112877741341701L;

public RemoteProxyException( String msg ) {
        super( msg );
    }

    public RemoteProxyException( String msg, Throwable t ) {
        super( msg, t );
    }
}
