/*
 * Runs tarAndGzip on a fixed Windows MySQL data directory. It archives one table's files plus
 * db.opt into a fixed .tar.gz path and asserts nothing.
 */
package com.melnenix.spendmanager.coreservices.dbcopy.compression;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class TarAndGzipUtilsTest extends TestCase {

    public void test_run() {
        List<String> files = new ArrayList<String>();
        files.add("S_HIER_NODE_CC");
        TarAndGzipUtils.tarAndGzip(
                "C:\\usr\\MySQLServer5.1\\data\\cube_publish2_20090520_124516",
                "C:\\DATA\\SA\\DBCOPY\\test.tar.gz",
                        files);
    }
}
