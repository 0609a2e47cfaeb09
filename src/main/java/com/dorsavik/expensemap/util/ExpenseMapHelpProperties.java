package com.dorsavik.expensemap.util;

import com.dorsavik.properties.DefaultPropertyFactory;

/**
 * This class provides access to elements of the
 * expensemap.help.properties file. Each accessor maps one-to-one with
 * an element in that file.
 */

public class ExpenseMapHelpProperties {

    /**
     * Logical name under which the property factory finds this file; every accessor below looks it
     * up by this name, so it must match the entry registered from properties.xml.
     */
    public static final String FILE_NAME = "expensemap.help.properties";

    static {
        // Runs once when the class is first used, so the factory knows the file mapping before any
        // accessor asks for it by name.
        DefaultPropertyFactory.getFactory().addXMLResource("/properties.xml");
    }
    
    /**
     * Gets the content id for the help table of contents
     * 
     * @return the content id for the help table of contents
     */
    public static String getHelpToc() {
        // Each accessor fetches the property file from the factory on every call and keeps no copy
        // here, so a value set through a setter is seen by the next getter.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("help.toc");
    }

    /**
     * Sets the content id for the help table of contents.
     * 
     * @param val the content id for the help table of contents
     */
    public static void setHelpToc(String val) {
        // Setters go through the same property file object as the getters; whether the new value
        // reaches disk depends on the factory, not on this class.
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("help.toc", val);
    }

    /**
     * Gets the default indicating nothing has been help enabled yet
     * 
     * @return the default indicating nothing has been help enabled yet
     */
    public static String getDefault() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("default");
    }

    /**
     * Sets the default indicating nothing has been help enabled yet.
     * 
     * @param val the default indicating nothing has been help enabled yet
     */
    public static void setDefault(String val) {
        // The key "default" is a plain key in the file with no fallback meaning in this class; a
        // missing key yields whatever the factory returns.
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("default", val);
    }

    /**
     * Gets the keyword to be used for index to crosstab page
     * 
     * @return the keyword to be used for index to crosstab page
     */
    public static String getChartCrosstab() {
        // Key "chart.crosstab" is distinct from "chartCrossTab" used by getChartCrossTab below;
        // the two accessors differ only in case and read different entries.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("chart.crosstab");
    }

    /**
     * Sets the keyword to be used for index to crosstab page.
     * 
     * @param val the keyword to be used for index to crosstab page
     */
    public static void setChartCrosstab(String val) {
        // Writes "chart.crosstab", not "chartCrossTab"; changing either name breaks the one-to-one
        // mapping with the file.
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("chart.crosstab", val);
    }

    /**
     * Gets the keyword to be used for index to graph page
     * 
     * @return the keyword to be used for index to graph page
     */
    public static String getChartGraph() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("chart.graph");
    }

    /**
     * Sets the keyword to be used for index to graph page.
     * 
     * @param val the keyword to be used for index to graph page
     */
    public static void setChartGraph(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("chart.graph", val);
    }

    /**
     * Gets the keyword to be used for pulling up search page
     * 
     * @return the keyword to be used for pulling up search page
     */
    public static String getSearch() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("search");
    }

    /**
     * Sets the keyword to be used for pulling up search page.
     * 
     * @param val the keyword to be used for pulling up search page
     */
    public static void setSearch(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("search", val);
    }

    /**
     * Gets the keyword to be used for pulling up myviews page
     * 
     * @return the keyword to be used for pulling up myviews page
     */
    public static String getMyviews() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("myviews");
    }

    /**
     * Sets the keyword to be used for pulling up myviews page.
     * 
     * @param val the keyword to be used for pulling up myviews page
     */
    public static void setMyviews(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("myviews", val);
    }

    /**
     * Gets the keyword to be used for feed back combobox
     * 
     * @return the keyword to be used for feed back combobox
     */
    public static String getFeedBackCombo() {
        // Property keys here mix dotted, camel case and underscore styles; each string must match
        // the file exactly, case included.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedBackCombo");
    }

    /**
     * Sets the keyword to be used for feed back combobox.
     * 
     * @param val the keyword to be used for feed back combobox
     */
    public static void setFeedBackCombo(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedBackCombo", val);
    }

    /**
     * Gets the key word to be used for feed back list general
     * 
     * @return the key word to be used for feed back list general
     */
    public static String getFeedBack_list_general() {
        // The method name keeps the underscore of the key "feedBack_list_general" so the accessor
        // and the key stay one-to-one.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedBack_list_general");
    }

    /**
     * Sets the key word to be used for feed back list general.
     * 
     * @param val the key word to be used for feed back list general
     */
    public static void setFeedBack_list_general(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedBack_list_general", val);
    }

    /**
     * Gets the keyword to be used for general help on Tables and Grids in the tool
     * 
     * @return the keyword to be used for general help on Tables and Grids in the tool
     */
    public static String getTableGrid() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("tableGrid");
    }

    /**
     * Sets the keyword to be used for general help on Tables and Grids in the tool.
     * 
     * @param val the keyword to be used for general help on Tables and Grids in the tool
     */
    public static void setTableGrid(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("tableGrid", val);
    }

    /**
     * Gets the keyword to be used for general help on contact us page
     * 
     * @return the keyword to be used for general help on contact us page
     */
    public static String getContact() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("contact");
    }

    /**
     * Sets the keyword to be used for general help on contact us page.
     * 
     * @param val the keyword to be used for general help on contact us page
     */
    public static void setContact(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("contact", val);
    }

    /**
     * Gets the keyword to be used for general help on related links page
     * 
     * @return the keyword to be used for general help on related links page
     */
    public static String getLinks() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("links");
    }

    /**
     * Sets the keyword to be used for general help on related links page.
     * 
     * @param val the keyword to be used for general help on related links page
     */
    public static void setLinks(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("links", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences main frame page
     * 
     * @return the keyword to be used for pulling up preferences main frame page
     */
    public static String getPreferences_main_frame() {
        // Key spelled with underscores, unlike the camel case preferences keys that follow.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferences_main_frame");
    }

    /**
     * Sets the keyword to be used for pulling up preferences main frame page.
     * 
     * @param val the keyword to be used for pulling up preferences main frame page
     */
    public static void setPreferences_main_frame(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferences_main_frame", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences panel for cube measures
     * 
     * @return the keyword to be used for pulling up preferences panel for cube measures
     */
    public static String getPreferencesCubeMeasures() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferencesCubeMeasures");
    }

    /**
     * Sets the keyword to be used for pulling up preferences panel for cube measures.
     * 
     * @param val the keyword to be used for pulling up preferences panel for cube measures
     */
    public static void setPreferencesCubeMeasures(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferencesCubeMeasures", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences panel for Dim1
     * 
     * @return the keyword to be used for pulling up preferences panel for Dim1
     */
    public static String getPreferencesDim1() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferencesDim1");
    }

    /**
     * Sets the keyword to be used for pulling up preferences panel for Dim1.
     * 
     * @param val the keyword to be used for pulling up preferences panel for Dim1
     */
    public static void setPreferencesDim1(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferencesDim1", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences general panel
     * 
     * @return the keyword to be used for pulling up preferences general panel
     */
    public static String getPreferencesGeneral() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferencesGeneral");
    }

    /**
     * Sets the keyword to be used for pulling up preferences general panel.
     * 
     * @param val the keyword to be used for pulling up preferences general panel
     */
    public static void setPreferencesGeneral(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferencesGeneral", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences session panel
     * 
     * @return the keyword to be used for pulling up preferences session panel
     */
    public static String getPreferencesSession() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferencesSession");
    }

    /**
     * Sets the keyword to be used for pulling up preferences session panel.
     * 
     * @param val the keyword to be used for pulling up preferences session panel
     */
    public static void setPreferencesSession(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferencesSession", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences ADI panel
     * 
     * @return the keyword to be used for pulling up preferences ADI panel
     */
    public static String getPreferencesADI() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferencesADI");
    }

    /**
     * Sets the keyword to be used for pulling up preferences ADI panel.
     * 
     * @param val the keyword to be used for pulling up preferences ADI panel
     */
    public static void setPreferencesADI(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferencesADI", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences transaction panel
     * 
     * @return the keyword to be used for pulling up preferences transaction panel
     */
    public static String getPreferencesTransaction() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferencesTransaction");
    }

    /**
     * Sets the keyword to be used for pulling up preferences transaction panel.
     * 
     * @param val the keyword to be used for pulling up preferences transaction panel
     */
    public static void setPreferencesTransaction(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferencesTransaction", val);
    }

    /**
     * Gets the keyword to be used for pulling up preferences chart panel
     * 
     * @return the keyword to be used for pulling up preferences chart panel
     */
    public static String getPreferencesChart() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("preferencesChart");
    }

    /**
     * Sets the keyword to be used for pulling up preferences chart panel.
     * 
     * @param val the keyword to be used for pulling up preferences chart panel
     */
    public static void setPreferencesChart(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("preferencesChart", val);
    }

    /**
     * Gets the key word to be used for pulling up the grid area information 
     * messages for selecting data from the Toggle Dimension Explorer.
     * 
     * @return the key word to be used for pulling up the grid area information 
     * messages for selecting data from the Toggle Dimension Explorer
     */
    public static String getDimensionTreeExplorer() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("dimensionTreeExplorer");
    }

    /**
     * Sets the key word to be used for pulling up the grid area information 
     * messages for selecting data from the Toggle Dimension Explorer
     * 
     * @param val the key word to be used for pulling up the grid area information 
     * messages for selecting data from the Toggle Dimension Explorer
     */
    public static void setDimensionTreeExplorer(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("dimensionTreeExplorer", val);
    }

    /**
     * Gets the key word to be used for ADI Hierarchy feed back and help
     * 
     * @return the key word to be used for ADI Hierarchy feed back and help
     */
    public static String getFeedBackHierarchy() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedBackHierarchy");
    }

    /**
     * Sets the key word to be used for ADI Hierarchy feed back and help
     * 
     * @param val the key word to be used for ADI Hierarchy feed back and help
     */
    public static void setFeedBackHierarchy(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedBackHierarchy", val);
    }

    /**
     * Gets the key word to be used for Mapping Panel title
     * 
     * @return the key word to be used for Mapping Panel title
     */
    public static String getFeedbackMapping() {
        // Key is "feedbackMapping" with a lower case b, unlike "feedBackHierarchy" and
        // "feedBackCombo".
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("feedbackMapping");
    }

    /**
     * Sets the key word to be used for Mapping Panel title
     * 
     * @param val the key word to be used for Mapping Panel title
     */
    public static void setFeedbackMapping(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("feedbackMapping", val);
    }

    /**
     * Gets the key word to be used for Vendor's Address check box
     * 
     * @return the key word to be used for Vendor's Address check box
     */
    public static String getVendorAddress() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("vendorAddress");
    }

    /**
     * Sets the key word to be used for Vendor's Address check box
     * 
     * @param val the key word to be used for Vendor's Address check box
     */
    public static void setVendorAddress(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("vendorAddress", val);
    }

    /**
     * Gets the key word to be used for Cube selection drop down
     * 
     * @return the key word to be used for Cube selection drop down
     */
    public static String getCubeSelect() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("cubeSelect");
    }

    /**
     * Sets the key word to be used for Cube selection drop down
     * 
     * @param val the key word to be used for Cube selection drop down
     */
    public static void setCubeSelect(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("cubeSelect", val);
    }

    /**
     * Gets the key word to be used for Report tool bar
     * 
     * @return the key word to be used for Report tool bar
     */
    public static String getReport_tool_bar() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("report_tool_bar");
    }

    /**
     * Sets the key word to be used for Report tool bar
     * 
     * @param val the key word to be used for Report tool bar
     */
    public static void setReport_tool_bar(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("report_tool_bar", val);
    }

    /**
     * Gets the key word to be used for Chart tool bar
     * 
     * @return the key word to be used for Chart tool bar
     */
    public static String getChartCrossTab() {
        // Reads "chartCrossTab", a different key from "chart.crosstab" read by getChartCrosstab
        // above, though the method names differ only by one capital letter.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("chartCrossTab");
    }

    /**
     * Sets the key word to be used for Chart tool bar
     * 
     * @param val the key word to be used for Chart tool bar
     */
    public static void setChartCrossTab(String val) {
        // Writes "chartCrossTab"; setChartCrosstab writes "chart.crosstab" instead.
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("chartCrossTab", val);
    }

    /**
     * Gets the key word to be used for Report Display Tool bar
     * 
     * @return the key word to be used for Report Display Tool bar
     */
    public static String getReport_display_tool_bar() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("report_display_tool_bar");
    }

    /**
     * Sets the key word to be used for Report Display Tool bar
     * 
     * @param val the key word to be used for Report Display Tool bar
     */
    public static void setReport_display_tool_bar(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("report_display_tool_bar", val);
    }

    /**
     * Gets the key word to be used for View Framework
     * 
     * @return the key word to be used for View Framework
     */
    public static String getViewFrame() {
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("viewFrame");
    }

    /**
     * Sets the key word to be used for View Framework
     * 
     * @param val the key word to be used for View Framework
     */
    public static void setViewFrame(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("viewFrame", val);
    }

    /**
     * Gets the key word to be used for View sharing
     * 
     * @return the key word to be used for View sharing
     */
    public static String getViews_sharing() {
        // Key "views_sharing" is plural, while the accessor text speaks of a single view.
        return DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).getStringValue("views_sharing");
    }

    /**
     * Sets the key word to be used for View sharing
     * 
     * @param val the key word to be used for View sharing
     */
    public static void setViews_sharing(String val) {
        DefaultPropertyFactory.getFactory().getPropertyFile(FILE_NAME).setStringValue("views_sharing", val);
    }
}
