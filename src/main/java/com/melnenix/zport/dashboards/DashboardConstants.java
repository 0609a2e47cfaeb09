/*
 * Shared keys and numbers for dashboard modules: IMAGE_WIDTH and IMAGE_HEIGHT match default keys
 * in DashboardPropertiesReader, and each scale factor pairs with a suffix, such as 1000 with "K".
 */
package com.melnenix.zport.dashboards;

/**
 * Dashboard constants used by dashboard modules
 */
public interface DashboardConstants {
    String IMAGE_WIDTH = "IMAGE_WIDTH";
    String IMAGE_HEIGHT = "IMAGE_HEIGHT";
    String PDF_ROOT_FOLDER = "PDF_ROOT_FOLDER";
    int PAGE_WIDTH = 15;
    int SCALE_FACTOR_NONE = 1;
    int SCALE_FACTOR_THOUSAND = 1000;
    int SCALE_FACTOR_MILLION = 1000000;
    int SCALE_FACTOR_BILLION = 1000000000;


    String SCALE_FACTOR_NONE_SUFFIX = "";
    String SCALE_FACTOR_THOUSAND_SUFFIX = "K";
    String SCALE_FACTOR_MILLION_SUFFIX = "M";
    String SCALE_FACTOR_BILLION_SUFFIX = "B";

    String PERCENT_SUFFIX = "%";
}
