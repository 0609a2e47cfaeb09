/*
 * Copies a source database to one or more destination databases by handing them to a copy
 * strategy. The single-destination copy wraps its target in a one-element array and calls the
 * array form, which gets a strategy and delegates the copy to it. The strategy returned is always
 * the remote MyISAM one. The host helpers compare a name's resolved address with loopback and with
 * this machine's address, which is resolved once when the class loads.
 */
package com.melnenix.spendmanager.coreservices.dbcopy;

import com.melnenix.spendmanager.coreservices.dbcopy.mysql.RemoteMySQLMyISAMCopyStrategy;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseCopyService;
import com.melnenix.spendmanager.coreservices.dbcopy.spi.DatabaseSpecification;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class DatabaseCopyServiceImpl implements DatabaseCopyService {

    private static final Logger logger =
        Logger.getLogger(DatabaseCopyServiceImpl.class);

    /**
     * Resolved once when the class loads. It stays null when the local name cannot be resolved,
     * and then isLocalHost matches only loopback addresses, because equals(null) is false.
     */
    private static InetAddress currentHostAddr = null;
    static {
        try {
            currentHostAddr = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            logger.info("failed to resolve local host address: ", e);
            currentHostAddr = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void copy(DatabaseSpecification source, DatabaseSpecification dest) {
        this.copy(source, new DatabaseSpecification[]{dest});
    }

    /** {@inheritDoc} */
    @Override
    public void copy(DatabaseSpecification source, DatabaseSpecification[] destination) {

        DatabaseCopyStrategy dbCopyStrategy = getCopyStrategy(source, destination);
        dbCopyStrategy.copy(source, destination);
    }

    private DatabaseCopyStrategy getCopyStrategy(DatabaseSpecification source,
                                                 DatabaseSpecification[] destination) {

        DatabaseCopyStrategy copyStrategy = null;
        // Puts the destinations and the source in one list with the source last. For example, two
        // destinations give a three-element list.
        List<DatabaseSpecification> allDatabases =
            new ArrayList<DatabaseSpecification>(Arrays.asList(destination));
        allDatabases.add(source);
        // the remote strategy is used regardless of where the databases live
        copyStrategy = new RemoteMySQLMyISAMCopyStrategy();
        return copyStrategy;
    }

    /**
     * Returns true only when every host is local, and an empty list gives true. The result is
     * overwritten on each pass, and the loop stops at the first remote host, so that false is
     * returned.
     */
    private boolean checkLocalHost(List<DatabaseSpecification> dbList) {
        boolean allLocal = true;
        for (DatabaseSpecification db : dbList) {
            allLocal = isLocalHost(db.getHost());
            if (!allLocal) {
                break; // one remote DB is enough to stop search domain for "local host" case
            }
        }
        return allLocal;
    }

    private boolean isLocalHost(String hostname) {

        InetAddress addr = null;
        try {
            // A name that cannot be resolved raises an unchecked RuntimeException naming the host,
            // instead of being treated as remote.
            addr = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            throw new RuntimeException(
                    "Unknown host: '" + hostname + "'. ", e);
        }
        return addr.isLoopbackAddress() || addr.equals(currentHostAddr);
    }
}
