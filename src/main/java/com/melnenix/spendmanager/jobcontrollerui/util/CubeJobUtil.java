package com.melnenix.spendmanager.jobcontrollerui.util;

import com.melnenix.spendmanager.cubemanagementui.service.CubeManagementUIService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Helpers of the job list.
 */
public class CubeJobUtil {

    private CubeJobUtil() {
    }

    /**
     * @return the names of all users by user id, to show who submitted each job
     */
    public static HashMap<String, String> getACUserIDName() {
        // Every user is fetched again on each call, and nothing is cached between calls.
        List<ACUser> users = ModelUtil.getACManagerSession().getACUsers(null);
        HashMap<String, String> userIdNameMap = new HashMap<String, String>(users.size());
        for (ACUser user : users) {
            // If two users shared an id, the later user's name would replace the earlier one.
            userIdNameMap.put(user.getId(), user.getName());
        }
        return userIdNameMap;
    }

    /**
     * @param cubeId cube id
     * @return whether the cube has been processed
     */
    public static boolean isCubeProcessed(String cubeId) {
        return CubeManagementUIService.isCubeProcessed(cubeId);
    }
}
