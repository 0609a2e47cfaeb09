// Stand-in for org.java2tex.core.Java2TeXException of the java2tex LaTeX document library, which no
// registry serves: the failure of a LaTeX processor step.
package org.java2tex.core;

public class Java2TeXException extends Exception {

    private static final long serialVersionUID = 1L;

    public Java2TeXException(String message) {
        super(message);
    }

    public Java2TeXException(String message, Throwable cause) {
        super(message, cause);
    }
}
