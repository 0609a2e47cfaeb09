// Stand-in for org.drools.spi.ConsequenceException of the Drools rule engine's 3.0-era API, which
// Maven Central does not serve: a consequence failed while firing.
package org.drools.spi;

public class ConsequenceException extends RuntimeException {

    public ConsequenceException(Throwable cause) {
        super(cause);
    }
}
