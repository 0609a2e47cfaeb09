// Stand-in for org.drools.FactException of the Drools rule engine's 3.0-era API, which Maven
// Central does not serve: a fact can't be changed in a working memory.
package org.drools;

public class FactException extends Exception {

    public FactException(String message) {
        super(message);
    }
}
