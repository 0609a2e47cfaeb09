/*
 * Hands out input set ids from one shared IdGenerator over the inputset table, created on the
 * first request; a data source passed on later calls is ignored. getNextId locks the IdGenerator,
 * so concurrent callers draw ids one at a time.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.melnenix.spendmanager.framework.database.idgenerator.IdGenerator;

import javax.sql.DataSource;

class InputsetIdGenerator {

    private static InputsetIdGenerator instance = null;

    private IdGenerator idGenerator;

    public static synchronized InputsetIdGenerator getInstance( DataSource ds ) {
        if ( instance == null ) {
            instance = new InputsetIdGenerator( ds );
        }
       return instance;
    }

    private InputsetIdGenerator( final DataSource dataSource ) {
        idGenerator = new IdGenerator( dataSource, "inputset_ID", "inputset", 1, 1, "select max(id) from inputset" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public int getNextId() {
        synchronized ( idGenerator ) {
            return idGenerator.getNextId();
        }
    }
}
