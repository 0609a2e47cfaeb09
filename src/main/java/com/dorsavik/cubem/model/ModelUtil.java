/*
 * Looks up the persistence home beans from the Spring application context by bean name, for
 * callers that fetch them statically rather than by injection. Each getter passes a fixed bean
 * name and the expected type, so a name here must match the name a home is registered under, as
 * "cubeMetaHome" matches the CubeMetaHomeImpl repository.
 */
package com.dorsavik.cubem.model;

import com.melnenix.util.ApplicationContextLocator;

public class ModelUtil {
	
	public static CubeMetaHome getCubeMetaHome() {
		return ApplicationContextLocator.getBean("cubeMetaHome", CubeMetaHome.class);
	}
	
	public static CubeSummaryHome getCubeSummaryHome() {
		return ApplicationContextLocator.getBean("cubeSummaryHome", CubeSummaryHome.class);
	}
	
	public static CubeSummaryItemHome getCubeSummaryItemHome() {
		return ApplicationContextLocator.getBean("cubeSummaryItemHome", CubeSummaryItemHome.class);
	}
	
	public static FilterHome getFilterHome() {
		return ApplicationContextLocator.getBean("filterHome", FilterHome.class);
	}
	
	public static FilterMemberHome getFilterMemberHome() {
		return ApplicationContextLocator.getBean("filterMemberHome", FilterMemberHome.class);
	}
	
	public static EMFeedbackHome getEMFeedbackHome() {
		return ApplicationContextLocator.getBean("feedbackHome",EMFeedbackHome.class);
	}
	
	public static EMChartStateHome getEMChartStateHome() {
		return ApplicationContextLocator.getBean("chartStateHome",EMChartStateHome.class);
	}  
	
	public static EMCubePreferencesHome getEMCubePreferencesHome() {
        return ApplicationContextLocator.getBean("cubePreferencesHome", EMCubePreferencesHome.class);
    }
}
