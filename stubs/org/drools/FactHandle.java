// Stand-in for org.drools.FactHandle of the Drools rule engine's 3.0-era API, which Maven Central
// does not serve: the handle of a fact in a working memory.
package org.drools;

public interface FactHandle {
}
