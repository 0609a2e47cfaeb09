// Stand-in for org.drools.spi.Tuple of the Drools rule engine's 3.0-era API, which Maven Central
// does not serve: the facts that matched the columns of a rule, one a column.
package org.drools.spi;

import org.drools.common.InternalFactHandle;

public interface Tuple {

    InternalFactHandle[] getFactHandles();
}
