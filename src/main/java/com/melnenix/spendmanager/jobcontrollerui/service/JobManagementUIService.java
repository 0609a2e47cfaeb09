package com.melnenix.spendmanager.jobcontrollerui.service;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.dorsavik.acl.model.ACUser;

/**
 * Services of the job management screens (job list, cancel and remove).
 */
public class JobManagementUIService {

    /**
     * The class has only static methods, so no instances are made.
     */
    private JobManagementUIService() {
    }

    /**
     * Whether the user may see the jobs of a cube: the root user may access every cube, any other
     * user needs the cube access permission.
     * 
     * @param configuration cube configuration
     * @param user the user
     * @return whether the user has access to the cube
     */
    public static boolean hasCubeAccessPermission(CubeConfiguration configuration, ACUser user) {
        // This delegates so that the job screens and cube management apply one shared access rule.
        return CubeManagementUIService.hasCubeAccessPermission(configuration, user);
    }
}
