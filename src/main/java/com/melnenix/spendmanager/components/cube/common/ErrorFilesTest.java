/*
 * JUnit 3 test of ErrorFiles.getErrorFileUrls against fixed directories on a local Windows drive.
 * An empty error directory must give no URLs, and a directory holding five error files must give
 * exactly their file URLs in the listed order.
 */
package com.melnenix.spendmanager.components.cube.common;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class ErrorFilesTest extends TestCase {

    public void test_getErrorFileUrls() {
        String emptyErrorDir = "C:/DATA/SA/FEEDS/scenario1/Error/1";
   		List<String> errorFileUrls = ErrorFiles.getErrorFileUrls(emptyErrorDir);
   		
   		assertEquals(0,errorFileUrls.size());
   		
        String fiveErrorFilesDir = "C:/DATA/SA/FEEDS/scenario2/2";
   		errorFileUrls = ErrorFiles.getErrorFileUrls(fiveErrorFilesDir);
   		
   		List<String> expectedFileUrls = new ArrayList<String>();
   		expectedFileUrls.add("file:/C:/DATA/SA/FEEDS/scenario2/2/error_CC.txt___DATA_LOADER.csv");
   		expectedFileUrls.add("file:/C:/DATA/SA/FEEDS/scenario2/2/error_Div.txt___DATA_LOADER.csv");
   		expectedFileUrls.add("file:/C:/DATA/SA/FEEDS/scenario2/2/error_Russian.txt___DATA_LOADER.csv");
   		expectedFileUrls.add("file:/C:/DATA/SA/FEEDS/scenario2/2/error_Vendor.txt___DATA_LOADER.csv");
   		expectedFileUrls.add("file:/C:/DATA/SA/FEEDS/scenario2/2/error_Vendor_for_ED.txt___DATA_LOADER.csv");
   		
   		assertEquals(5,errorFileUrls.size());
   		// List equality checks order as well as content; the size check before it gives a simpler
   		// failure message first.
   		assertEquals(expectedFileUrls,errorFileUrls);
    }
    
}
