/*
 * Cube-job subclass of CubeException, declared by the submission service; both constructors pass
 * their message, and the cause when given, to the superclass.
 */
package com.melnenix.spendmanager.components.cube.spi.job;

import com.melnenix.spendmanager.components.cube.spi.exception.CubeException;

public class CubeJobException extends CubeException {

    private static final long serialVersionUID = -7799197205000435395L;

    public CubeJobException(String msg) {
        super(msg);
    }

    public CubeJobException(String msg, Throwable t) {
        super(msg, t);
    }

}
