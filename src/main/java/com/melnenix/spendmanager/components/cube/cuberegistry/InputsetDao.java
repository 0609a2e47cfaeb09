/*
 * Stores and loads input set records in two ways. Writes and removals run named iBatis statements
 * on an SqlMapClientTemplate. Reads take the statement text from the sql map, run it with a
 * SimpleJdbcTemplate and turn each row into an InputsetVo in mapRecord. Every operation uses the
 * constructor's DataSource except databaseExists, which builds its own data source for the schema
 * it checks. save chooses insert or update by whether the value object has an id, and update uses
 * a record version column for optimistic locking.
 */
package com.melnenix.spendmanager.components.cube.cuberegistry;

import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.util.CubeSqlMapConfigurer;
import com.melnenix.spendmanager.framework.dao.OptimisticLockFailureException;
import com.melnenix.spendmanager.framework.database.ResultSetUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Data Access Object class to hide database activities from callers.<br>
 * It will execute queries against the database using iBatis framework.
 *
 *
 */
class InputsetDao {

   /**
     * {@link SimpleJdbcTemplate} bean
     */
    private SimpleJdbcTemplate simpleJdbcTemplate = null;

    private JdbcTemplate jdbcTemplate = null;

    /**
     * {@link DataSource} bean
     */
    private DataSource ds = null;

    /**
     * Primary constructor that takes the data source as an argument.
     * This is a package private constructor.
    */
    InputsetDao( final DataSource ds ) {
        init( ds );
    }

    /**
     * Initialization of the class.
     */
    private void init( final DataSource ds ) {
        this.ds = ds;
        simpleJdbcTemplate = new SimpleJdbcTemplate( ds );
        jdbcTemplate = new JdbcTemplate( ds );
    }

    public void delete( final InputsetVo cubeInfo ) {

    }

    /**
     * A null id means a new record: an id is drawn from the shared generator and written into vo
     * before the insert, so the caller's object carries the new id afterwards. Any other id is
     * updated under optimistic locking. The record version on vo is not changed here, so after an
     * update the stored version is one ahead of the object.
     */
    public Integer save( final InputsetVo vo ) throws OptimisticLockFailureException {
        if ( vo.getId() == null ) {
            int cubeId = generateNextId();
            vo.setId( cubeId );
            insert( vo );
        }
        else {
            update( vo );
        }

        return vo.getId();
    }

    /**
     * Uses the process-wide InputsetIdGenerator, which keeps whatever data source was passed on
     * its first creation.
     */
    private int generateNextId() {
        InputsetIdGenerator idGenerator = InputsetIdGenerator.getInstance( ds );
        int cubeId = idGenerator.getNextId();
        return cubeId;
    }

   /**
    * cubeId must hold a decimal integer, because it is parsed with Integer.valueOf and a
    * non-numeric value throws NumberFormatException. Returns the first mapped row, or null when no
    * row matches.
    */
   public InputsetVo findInputset( final String cubeId ) {
       InputsetVo result = null;
       SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
       Map< String, Object > params = new HashMap< String, Object >();
       params.put( "cubeId", cubeId );

       String sql = CubeSqlMapConfigurer.getMappingQuery( sqlMapTemplate, "findInputset", params );

       ParameterizedRowMapper< InputsetVo > mapper = new ParameterizedRowMapper< InputsetVo >() {
           public InputsetVo mapRow( ResultSet rs, int rowNum ) throws SQLException {
                return mapRecord( rs );
            }
       };

       List< InputsetVo > resultsList = simpleJdbcTemplate.query( sql, mapper, new Object[] { Integer.valueOf( cubeId ) } );
       if ( resultsList.size() > 0 ) {
           result = resultsList.get( 0 );
        }

       return result;
   }

   /**
    * Runs removeInputset with the id parsed as an Integer and returns true if at least one row was
    * affected, or false when no row had that id.
    */
   public boolean remove( final String cubeId ) {
       SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
       Map< String, Object > parameterMap = new HashMap< String, Object >();
       Integer cubeIdAsInt = Integer.valueOf( cubeId );
       parameterMap.put( "id", cubeIdAsInt );
       int rows = sqlMapTemplate.update( "removeInputset", parameterMap );
       return rows > 0;
   }

   /**
    * No parameters are used to resolve the statement and no values are bound when it runs, so
    * every mapped row is returned; an empty table gives an empty list.
    */
   public List< InputsetVo > findAll() {
       SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
       String sql = CubeSqlMapConfigurer.getMappingQuery( sqlMapTemplate, "findAll", null );
       ParameterizedRowMapper< InputsetVo > mapper = new ParameterizedRowMapper< InputsetVo >() {
           public InputsetVo mapRow( ResultSet rs, int rowNum ) throws SQLException {
                return mapRecord( rs );
            }
       };
       List< InputsetVo > resultsList = simpleJdbcTemplate.query( sql, mapper, new Object[] { } );
       return resultsList;
   }

   private void insert( final InputsetVo vo ) {
        SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
        Map< String, Object > parameterMap = new HashMap< String, Object >();
        sqlMapTemplate.insert( "insertInputset", vo );
    }

    /**
     * Sends every writable column plus the id and both the current and the next record version. A
     * result of zero affected rows is treated as a lock failure, which covers both a stale version
     * and an id that does not exist.
     */
    private void update( final InputsetVo vo ) throws OptimisticLockFailureException {
        // populate the parameters map
        SqlMapClientTemplate sqlMapTemplate = getSqlMapClientTemplate();
        Map< String, Object > parameterMap = new HashMap< String, Object >();
        parameterMap.put( "name", vo.getName() );
        parameterMap.put( "description", vo.getDescription() );
        parameterMap.put( "status", vo.getStatus() );
        parameterMap.put( "cmdd", vo.getCmdd() );
        parameterMap.put( "lastProcessedCmdd", vo.getLastProcessedCmdd() );
        parameterMap.put( "lastCmddChangeDate", vo.getLastCmddChangeDate() );
        parameterMap.put( "feedDirectory", vo.getFeedDirectory() );
        parameterMap.put( "isCmddModified", vo.getIsCmddModified() );
        parameterMap.put( "cubeFamilyGUID", vo.getCubeFamilyGUID() );
        parameterMap.put( "cubeGUID", vo.getCubeGUID() );
        parameterMap.put( "cubeRevision", vo.getCubeRevision() );
        parameterMap.put( "lastModifiedDate", vo.getLastModifiedDate() );
        parameterMap.put( "lastModifiedBy", vo.getLastModifiedBy() );
        parameterMap.put( "acobjId", vo.getAcobjId() );
        parameterMap.put( "userId", vo.getUserId() );
        parameterMap.put( "companyId", vo.getCompanyId() );
        // Example: a vo read at version 3 is written with recordVersion 3 and newRecordVersion 4.
        // Unboxing means a null version throws NullPointerException, although InputsetVo starts at
        // 1.
        parameterMap.put( "newRecordVersion", vo.getRecordVersion() + 1 );
        parameterMap.put( "id", vo.getId() );
        parameterMap.put( "recordVersion", vo.getRecordVersion() );
        int recordCount = sqlMapTemplate.update( "updateInputset", parameterMap );
        if ( recordCount == 0 ) {
            throw new OptimisticLockFailureException( "Failed to update record with id=" //$NON-NLS-1$
                    + vo.getId() + " using version=" + vo.getRecordVersion() //$NON-NLS-1$
                    + " as current version." //$NON-NLS-1$
                    + " It is possible if record version doesn't match or " //$NON-NLS-1$
                    + "if such id doesn't exist."); //$NON-NLS-1$
        }
    }

    /**
     * Reads columns by position, so the select behind findInputset and findAll must return these
     * 19 columns in this order. Plain getInt and getBoolean give 0 or false for SQL NULL, while
     * the nullable columns go through ResultSetUtils.getNullableObject instead.
     */
    private InputsetVo mapRecord( final ResultSet rs ) throws SQLException {
        InputsetVo vo = new InputsetVo();
        vo.setId( rs.getInt( 1 ) );
        vo.setName( rs.getString( 2 ) );
        vo.setDescription( rs.getString( 3 ) );
        vo.setStatus( rs.getInt( 4 ) );
        vo.setCmdd( rs.getString( 5 ) );
        vo.setLastProcessedCmdd( rs.getString( 6 ) );
        vo.setLastCmddChangeDate( rs.getTimestamp( 7 ) );
        vo.setFeedDirectory( rs.getString( 8 ) );
        vo.setIsCmddModified( rs.getBoolean( 9 ) );
        vo.setCreationDate( rs.getTimestamp( 10 ) );
        vo.setCubeFamilyGUID( ResultSetUtils.getNullableObject( rs, 11, String.class ) );
        vo.setCubeGUID( ResultSetUtils.getNullableObject( rs, 12, String.class ) );
        // a NULL revision keeps the value object's default
        Number cubeRevision = ResultSetUtils.getNullableObject( rs, 13, Number.class );
        if ( cubeRevision != null ) {
            vo.setCubeRevision( cubeRevision.longValue() );
        }
        vo.setLastModifiedDate( rs.getTimestamp( 14 ) );
        vo.setLastModifiedBy( ResultSetUtils.getNullableObject( rs, 15, Integer.class ) );
        vo.setRecordVersion( rs.getInt( 16 ) );
        vo.setUserId( ResultSetUtils.getNullableObject( rs, 17, String.class ) );
        vo.setAcobjId( ResultSetUtils.getNullableObject( rs, 18, String.class ) );
        vo.setCompanyId( ResultSetUtils.getNullableObject( rs, 19, String.class ) );

        return vo;
    }

    /**
     * Connects through a data source built from the configuration service for dbName, not through
     * the DAO's own ds. It then asks information_schema.schemata for a row with that schema name,
     * bound as a parameter. Any returned row means the schema exists.
     */
    public boolean databaseExists( final String dbName ) {
        ConfigurationService cfgService = ConfigurationServiceProvider.getConfigurationService();
        DataSource dataSource = DataSourceBuilder.getCubeDbDataSource( cfgService, dbName );
        SimpleJdbcTemplate template = new SimpleJdbcTemplate( dataSource );
        boolean dbExists = false;
        String sql = " SELECT SCHEMA_NAME FROM information_schema.schemata where schema_name= ?"; //$NON-NLS-1$
        ParameterizedRowMapper< String > mapper = new ParameterizedRowMapper< String >() {
            public String mapRow( ResultSet rs, int rowNum ) throws SQLException {
                 return new String( rs.getString( 1 ) );
             }
        };
        List< String > resultsList = template.query( sql, mapper, new Object[] { dbName } );
        if ( resultsList.size() > 0 ) {
            dbExists = true;
        }

        return dbExists;
    }

    /**
     * Asks CubeSqlMapConfigurer for a template over ds on every call; no template is kept in a
     * field.
     */
    private SqlMapClientTemplate getSqlMapClientTemplate() {
        return CubeSqlMapConfigurer.createSqlMapClientTemplate( ds );
    }

}
