/*
 * Creates a throwaway database on the local server at port 3307 and builds two tables in it. The
 * test then runs upgradeLegacyCube twice with the cube id "legacy". Afterwards there must be
 * exactly one CUBE.INPUTSET attribute row, and CubeMetadataDao must read "legacy" back as the cube
 * id. The database is dropped again whatever the outcome.
 */
package com.melnenix.cubem.service.support;

import static org.junit.Assert.assertEquals;

import com.melnenix.service.cube.dao.CubeMetadataDao;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The upgrade of a cube database from before the cube id attribute, on a database of its own on the project's
 * MariaDB.
 */
public class LegacyCubeSupportTest {

    private static final String URL = "jdbc:mysql://127.0.0.1:3307/";
    private static final String DB = "legacy_cube_test";

    @Test
    public void aCubeUpgradedTwiceKeepsOneCubeId() {
        JdbcTemplate server = new JdbcTemplate(new DriverManagerDataSource(URL, "sdm", "sdm"));
        // Dropping first means a database left behind by an aborted run does not make the CREATE
        // fail.
        server.execute("DROP DATABASE IF EXISTS " + DB);
        server.execute("CREATE DATABASE " + DB);
        try {
            DriverManagerDataSource cube = new DriverManagerDataSource(URL + DB, "sdm", "sdm");
            JdbcTemplate jdbc = new JdbcTemplate(cube);
            // NAME has only a non-unique index, so the table itself would accept a second row per
            // name; the count below is what detects a duplicate.
            jdbc.execute("CREATE TABLE attributes (NAME varchar(100) NOT NULL, VALUE longtext NULL, KEY NAME_INDEX (NAME))");
            jdbc.execute("CREATE TABLE ctl_mapping_type (RULETYPE_ID varchar(20), COMMENTS varchar(255),"
                    + " CREATE_DT datetime, LAST_UPDATE_DT date, TARGET_DIMENSION varchar(100), HAS_DIMENSION int)");
            LegacyCubeSupport support = new LegacyCubeSupport();
            support.setDataSource(cube);

            support.upgradeLegacyCube("legacy");
            // The second upgrade must not add another row for an attribute the first one wrote.
            support.upgradeLegacyCube("legacy");

            // One row is expected after two upgrades; two would mean the upgrade does not check
            // for an existing attribute.
            assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM attributes WHERE NAME = 'CUBE.INPUTSET'"));
            CubeMetadataDao dao = new CubeMetadataDao();
            dao.setDataSource(cube);
            // The id the DAO reads back must be the one passed to the upgrade.
            assertEquals("legacy", dao.getCubeId());
        } finally {
            // Runs even when an assertion fails. DriverManagerDataSource opens a new connection
            // per request, and JdbcTemplate closes it, so no pool is left holding the dropped
            // database.
            server.execute("DROP DATABASE " + DB);
        }
    }
}
