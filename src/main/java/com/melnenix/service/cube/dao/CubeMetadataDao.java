package com.melnenix.service.cube.dao;

import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.dbaccess.util.SqlPropertiesHelper;
import com.thoughtworks.xstream.XStream;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO for reading cube metadata
 */
public class CubeMetadataDao {

    
    /**
     * Reads one named row of ATTRIBUTES; getCubeId and isSEMProcessedCube pass different names.
     */
    private static final String SELECT_CUBE_ID_QUERY = "SELECT VALUE FROM ATTRIBUTES WHERE NAME=?";
    private DataSource dataSource;
   
    /**
     * Sets the datasource to be used by this DAO. A Spring hook. 
     */
    public final void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }    
    
    
    
     /**
     * Gets the cube metadata for a cube from the database.  
     * It does some validation and is tied to the properties file under com.melnenix.service.cube.init
     * 
     * @param cubeMetaId
     * @return Cube cube metedata
     */
    public Cube getCubeMetadata(String cubeMetaId) {        
        JdbcTemplate jdbcTemplate =  new JdbcTemplate(dataSource);
        String selectXMLMetaSQL =  SqlPropertiesHelper.getQuery("com.melnenix.service.cube.init.dao", "select.xml.meta");
        String selectDimensionNodeTotal =  SqlPropertiesHelper.getQuery("com.melnenix.service.cube.init.dao", "select.dimension.node.total");
        String selectPublishDate =  SqlPropertiesHelper.getQuery("com.melnenix.service.cube.init.dao", "select.publish.date");
        String selectDateRangeFromDimTime =  SqlPropertiesHelper.getQuery("com.melnenix.service.cube.init.dao", "select.date.range.dimtime");
        // queryForObject expects exactly one row; none or several throw and the load fails.
        String xml = jdbcTemplate.queryForObject(selectXMLMetaSQL, String.class); 
        XStream xStream =  new XStream();
        xStream.processAnnotations(Cube.class);
        xStream.processAnnotations(Dimension.class);
        xStream.processAnnotations(Measure.class);
        xStream.processAnnotations(DetailColumn.class);
        xStream.alias("DetailColumn", DetailColumn.class);
        // The XML names concrete types in a "clazz" attribute instead of XStream's default
        // "class".
        xStream.aliasSystemAttribute("clazz", "class");
        Cube cube = (Cube)xStream.fromXML(xml);
        //set some calculated values that the user won't enter at the XML.
        cube.init();
        cube.setName(cubeMetaId);
        String publishDateStr = jdbcTemplate.queryForObject(selectPublishDate, String.class);
        // Expected text looks like "03/05/2020 14:30:00".
        SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date publishDate = null;
        // A value not in this format leaves the publish date unset and the load goes on.
        try {
            publishDate = dateformat.parse(publishDateStr);
            cube.setPublishDate(publishDate);
        } catch (ParseException e) { }              
        // The query must return one row with columns min_date and max_date holding dates, or the
        // casts fail.
        Map<String, Object> map =  jdbcTemplate.queryForMap(selectDateRangeFromDimTime); 
        cube.setMinTime ((Date)map.get("min_date"));
        cube.setMaxTime  ((Date)map.get("max_date"));
        for (Dimension d : cube.getDimensions()) {
            d.setCube(cube); 
            // The upper-cased name is in place before init and before it is substituted into the
            // node total query.
            d.setName(d.getName().toUpperCase()); //restrict dimension names to be coded such that they always are upper case.  
            d.init();
            // node total is read from the database
           String sql =  selectDimensionNodeTotal.replaceAll("<dimension>", d.getName());             
           int count = jdbcTemplate.queryForInt(sql);             
            d.setNodeTotal(count);
            // keep only the detail columns that exist in the database
            List<DetailColumn> cols = new ArrayList<DetailColumn>(d.getDetailColumns().size());
            for(DetailColumn dc:d.getDetailColumns()){
                // For table token "abc" the default table is "detail_abc".
                if(StringUtils.isBlank(dc.getTableName())) dc.setTableName("detail_" + d.getTableToken());
                if(columnExistInDB(cubeMetaId, jdbcTemplate, dc)){
                    cols.add(dc);
                }
            } 
            // init runs again only when columns were dropped, so its derived state follows the
            // shorter list.
            if(cols.size() < d.getDetailColumns().size()){
                d.setDetailColumns(cols);
                d.init();                            
            }
        }
        
        return cube;
    }
    
    /**
     * Checks if column exists in the database.
     * @param cubeMetaId
     * @param jdbcTemplate
     * @param detail
     * @return 
     */
    private boolean columnExistInDB(String cubeMetaId, JdbcTemplate jdbcTemplate, DetailColumn detail){  
        String selectDetailColumns = SqlPropertiesHelper.getQuery("com.melnenix.service.cube.init.dao", "select.detail.columns");        
        String sql =  selectDetailColumns.replaceAll("<tablename>", detail.getTableName()).replaceAll("<column>", detail.getName());         
        // Only a grammar error counts as absent. An empty result still means the column exists,
        // and any other data access error propagates.
        try{ jdbcTemplate.queryForObject(sql, Object.class); }
        catch(BadSqlGrammarException e){
            return false;
        }
        catch(EmptyResultDataAccessException ignore){}       
        return true;
    }
    
    /**
     * Gets the cube ID  
     * 
     * @return the CUBE.INPUTSET attribute, or null if it is not set
     */
    public String getCubeId() {        
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        try {
            return jdbcTemplate.queryForObject(SELECT_CUBE_ID_QUERY, new String[]{"CUBE.INPUTSET"}, String.class);
        } catch(EmptyResultDataAccessException ignore) {
            return null;
        }
    }
    
    /**
     * Reads the SDM.BUILD attribute of the cube
     * 
     * @return the SDM.BUILD flag, or false if it is not set
     */
    public boolean isSEMProcessedCube() {        
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        try {
            return jdbcTemplate.queryForObject(SELECT_CUBE_ID_QUERY, new String[]{"SDM.BUILD"}, Boolean.class);
        } catch(EmptyResultDataAccessException ignore) {
            return false;
        }
    }
}
