package com.fendano.Utility;

import com.fendano.Utility.Exception.EPASSRuntimeException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import org.apache.commons.codec.binary.Base64;

public class UID {
    static private UID ivUID = new UID();
    private int ivPort = 6000;
    private String ivIP;
    private long ivTime;
    private ServerSocket ivPortLock;

    /**
     * Binding a port from 6001 upward and holding it keeps ip:port distinct between processes on
     * one host, so ids from separate processes differ.
     */
    public UID() {
        try {
            ivTime = System.currentTimeMillis();
            ivIP = InetAddress.getLocalHost().getHostAddress();

            // Find a free port and keep it bound
            while (ivPortLock == null) {
                try {
                    ivPort++;
                    ivPortLock = new ServerSocket(ivPort);
                } catch (Exception ee) {
                    // nothing here just an expected exception,
                    continue;
                }
            }
        } catch (UnknownHostException e) {
            throw new EPASSRuntimeException("Could no init UID tool", null,  e);
        }
    }

    static public UID getUID() {
        return ivUID;
    }

    /**
     * The timestamp is made strictly increasing per instance, so ids within this process never
     * repeat even if the clock stalls or steps back.
     */
    public String genID() {
        synchronized (this) {
            long time = System.currentTimeMillis();
            if (time <= ivTime) {
                // if the current time is not after the previous timeStamp
                // increase Time stamp
                time = ++ivTime;
            } else {
                ivTime = time;
            }
            String buf = ivIP + ":" + ivPort;

            //.. _ is used as the base64 pad character.
            buf = Base64.encodeBase64String(buf.getBytes());
            buf = buf.replace('=', '_');
            buf = "" + time + "_" + buf;
            return buf;
        }

    }
}
