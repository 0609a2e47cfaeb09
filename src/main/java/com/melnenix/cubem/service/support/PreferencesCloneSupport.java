/*
 * Declares copying a cube's dimension preferences under new object ids.
 */
package com.melnenix.cubem.service.support;

import java.util.Map;

public interface PreferencesCloneSupport
{
    void clonePreferences(String targetCubeMetaId, String sourceCubeMetaId, Map<String, String> objectIdMap);
}
