/*
 * Uses the live registry, so it first removes any cube of the same name left by an earlier run,
 * then imports the jobtest definition under a new name. It checks that lookup by id, by name and
 * by exact version all reach the imported row. The checks run inside try so that the cube is
 * removed even when one fails, and the last loop confirms that no configuration of that name
 * remains.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeVersion;
import com.melnenix.spendmanager.components.cubemanagement.spi.constants.CubeStatusType;
import com.melnenix.spendmanager.framework.dao.OptimisticLockFailureException;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The cube registry (inputset rows of the control database) as the cube jobs' callers use it: a cube
 * definition imported, then found by id, name and version, saved and removed.
 */
public class CubeRegistryServiceTest {

    private static final String CUBE = "registrytest";

    /**
     * Obtained when the test instance is created, and used for every registry call in the test.
     */
    private final CubeRegistryService registry = CubeRegistryServiceProvider.getCubeRegistry();

    @Test
    public void anImportedCmddIsRegisteredAndFound() throws Exception {
        // Looks the cube up by name only, with null as the first argument.
        CubeConfiguration earlier = registry.findCube(null, CUBE);
        if (earlier != null) {
            registry.removeCubeConfiguration(String.valueOf(earlier.getId()));
        }
        // Replacing the name attribute keeps this cube apart from the "jobtest" cube that
        // CubeJobsTest registers from the same file.
        String cmdd = FileUtils.readFileToString(new File("src/test/resources/cube/jobtest/cube.cmdd"), "UTF-8")
                .replace("name=\"jobtest\"", "name=\"" + CUBE + "\"");

        // Returns the stored configuration carrying its generated id; the other lookups take that
        // id as a string.
        CubeConfiguration imported = registry.importCmdd(cmdd, CUBE, "registry-user");
        String cubeId = String.valueOf(imported.getId());
        try {
            CubeConfiguration found = registry.findCubeConfiguration(cubeId);
            assertEquals(CUBE, found.getName());
            assertEquals(CubeStatusType.UNPROCESSED, found.getStatus());
            assertEquals("registry-user", found.getUserId());
            // The cube's database is named after the cube.
            assertEquals(CUBE, found.getCubeDatabaseInfo().getDatabase());
            CmddModel model = CubeCmddUtils.toModel(found.getCmdd());
            // The stored CMDD has the registry id written into it, and its fact is marked with the
            // NEW process action.
            assertEquals(cubeId, model.getCube().getCubeId());
            assertEquals("NEW", model.getCube().getFact().getProcessAction());
            DataFile facts = model.findDataFileByName("fact.csv");
            // The feed location is rebuilt as the root directory joined directly with
            // "registrytest", then fact.csv.
            assertEquals(new File(found.getRootDir() + CUBE, "fact.csv").getPath(), facts.getLocation());

            assertEquals(imported.getId(), registry.findCube(null, CUBE).getId());
            // The family GUID, cube GUID and revision together form the version whose external
            // form findExactCube takes.
            CubeVersion version = new CubeVersion();
            version.setCubeFamilyGUID(found.getCubeFamilyGUID());
            version.setCubeGUID(found.getCubeGUID());
            version.setCubeRevision(found.getCubeRevision());
            assertEquals(imported.getId(), registry.findExactCube(version.toExternalForm()).getId());

            // a save of a stale copy is refused
            CubeConfiguration stale = registry.findCubeConfiguration(cubeId);
            // Raising the stored revision makes the copy read just above stale, so saving it must
            // throw OptimisticLockFailureException; fail is reached only if the save succeeds.
            registry.incrementCubeRevision(cubeId);
            try {
                registry.saveCubeConfiguration(stale);
                fail("a stale cube configuration is saved");
            } catch (OptimisticLockFailureException expected) {
            }
        } finally {
            // Runs whether or not a check failed, so the cube is not left in the registry.
            registry.removeCubeConfiguration(cubeId);
        }
        for (CubeConfiguration c : registry.getAllCubeConfigs()) {
            assertFalse(CUBE.equals(c.getName()));
        }
    }
}
