/*
 * Holds the settings for one lookup as plain mutable properties: the key and value field names, a
 * map name, and the load and count query strings. It has no logic, and each property stays null
 * until its setter is called.
 */
package com.melnenix.spendmanager.dataloading.builder.value;

public class LookupParameterVo {
    private String keyFieldName;
    private String valueFieldName;
    private String mapName;
    /**
     * Query text is stored exactly as given; nothing here builds or checks it.
     */
    private String loadQuery;
    private String countQuery;
    
    public String getCountQuery() {
        return countQuery;
    }

    public void setCountQuery(String countQuery) {
        this.countQuery = countQuery;
    }

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public void setKeyFieldName(String keyFieldName) {
        this.keyFieldName = keyFieldName;
    }

    public String getLoadQuery() {
        return loadQuery;
    }

    public void setLoadQuery(String loadQuery) {
        this.loadQuery = loadQuery;
    }


    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getValueFieldName() {
        return valueFieldName;
    }

    public void setValueFieldName(String valueFieldName) {
        this.valueFieldName = valueFieldName;
    }


}
