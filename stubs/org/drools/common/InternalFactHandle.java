// Stand-in for org.drools.common.InternalFactHandle of the Drools rule engine's 3.0-era API, which
// Maven Central does not serve: a fact handle that gives its fact. Only the members that 001 calls.
package org.drools.common;

import org.drools.FactHandle;

public interface InternalFactHandle extends FactHandle {

    Object getObject();
}
