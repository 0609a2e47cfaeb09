/*
 * Brings a legacy cube's database up to the current layout through one JdbcTemplate built from the
 * injected DataSource. upgradeLegacyCube runs four steps in order: it adds the CUBE.INPUTSET
 * attribute if none is there, creates FEEDBACK_INFO if it cannot be read, creates or rebuilds
 * FEASIBLE_RULE_TYPES, and then copies each ctl_mapping_type row into FEASIBLE_RULE_TYPES. The
 * table checks run before the copy so that the inserts find a target table with a consequence
 * column.
 */
package com.melnenix.cubem.service.support;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Support/helper methods for upgrading legacy cubes.
 */
public class LegacyCubeSupport {

    private static final String SELECT_ALL_FROM_CTL_MAPPING_TYPE = "select * from ctl_mapping_type";
    private static final ClassLogger LOGGER = ClassLogger.getInstance(LegacyCubeSupport.class);
    /**
     * Its WHERE 1=2 matches no row, so the query only checks that the table can be read.
     */
    private static final String FEEDBACK_INFO_TEST_QUERY = "SELECT 1 FROM FEEDBACK_INFO WHERE 1=2";
    private static final String FEEDBACK_INFO_CREATE_DDL = "CREATE TABLE FEEDBACK_INFO(feedback_id int, status boolean, rule_executed boolean)";

    private static final String FEASIBLE_RULE_TYPES_TEST_QUERY = "select consequence from feasible_rule_types where 1 = 2";

    private static final String FEASIBLE_RULE_TYPES_CREATE_DDL =
    "CREATE TABLE FEASIBLE_RULE_TYPES (RULETYPE_ID varchar(20) NOT NULL," +
    "COMMENTS varchar(255)," +
    "  CREATE_DT datetime default NULL," +
    "LAST_UPDATE_DT date default NULL," +
    "  CONSEQUENCE varchar(100), CONDITIONS text, default_weight double NOT NULL default 0.0)";

    private static final String INSERT_CUBE_ID_DML = "INSERT INTO ATTRIBUTES VALUES('CUBE.INPUTSET', ?)";
    private static final String CUBE_ID_COUNT_QUERY = "SELECT COUNT(*) FROM ATTRIBUTES WHERE NAME = 'CUBE.INPUTSET'";

    private DataSource dataSource;

    /**
     * Must be called before upgradeLegacyCube, which builds a new JdbcTemplate from this field on
     * each call.
     */
    public final void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void upgradeLegacyCube(String cubeId) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // The CUBE.INPUTSET row is added only when the cube has none, so a second upgrade of one
        // cube adds no second row.
        ensureCubeMetaIdAttribute(cubeId, jdbcTemplate);
        ensureFeedbackInfoTable(jdbcTemplate);
        ensureFeasibleRuleTypesTable(jdbcTemplate);
        populateFeasibleRuleTypes(jdbcTemplate);
    }

    private void ensureCubeMetaIdAttribute(String cubeId, JdbcTemplate jdbcTemplate) {
        // The count looks only at the name and not at cubeId, so an existing CUBE.INPUTSET row is
        // left as it is, whatever cube id it holds.
        if (jdbcTemplate.queryForInt(CUBE_ID_COUNT_QUERY) == 0) {
            jdbcTemplate.update(INSERT_CUBE_ID_DML, new String[]{cubeId});
        }
    }

    private void ensureFeedbackInfoTable(JdbcTemplate jdbcTemplate) {
        try {
            // With no rows, queryForObject throws EmptyResultDataAccessException, which here means
            // the table exists. A BadSqlGrammarException means the query could not run, which is
            // taken to mean the table is absent, so it is created.
            jdbcTemplate.queryForObject(FEEDBACK_INFO_TEST_QUERY, Object.class);
        } catch (BadSqlGrammarException e) {
            jdbcTemplate.execute(FEEDBACK_INFO_CREATE_DDL);
        } catch (EmptyResultDataAccessException ignore) {
            // table exists - ignore error as this is just a 'test' query.
        }
    }

    private void ensureFeasibleRuleTypesTable(JdbcTemplate jdbcTemplate) {
        try {
            // The probe names the consequence column, so a FEASIBLE_RULE_TYPES table without that
            // column also fails with a grammar error. It is then dropped and rebuilt, which
            // discards its rows.
            jdbcTemplate.queryForObject(FEASIBLE_RULE_TYPES_TEST_QUERY, Object.class);
        } catch (BadSqlGrammarException e) {
            jdbcTemplate.execute("drop table if exists FEASIBLE_RULE_TYPES");
            jdbcTemplate.execute(FEASIBLE_RULE_TYPES_CREATE_DDL);
        } catch (EmptyResultDataAccessException ignore) {
            // table exists - ignore error as this is just a 'test' query.
        }
    }

    /**
     * This method works on the 'assumption' that the TARGET_DIMENSION column always contains the dimension name entry.
     *
     * @param jdbcTemplate JdbcTemplate instance
     */
    private void populateFeasibleRuleTypes(JdbcTemplate jdbcTemplate) {
        List list = jdbcTemplate.queryForList(SELECT_ALL_FROM_CTL_MAPPING_TYPE);
        for (Object row : list) {
            Map<String, Object> rowMap = (Map<String, Object>) row;
            StringBuilder buf = new StringBuilder();//HAS_DIMENSION,HAS_MEASURE,HAS_CONDITION
            StringBuilder valBuf = new StringBuilder();
            StringBuilder nameBuf = new StringBuilder();
            ArrayList values = new ArrayList();
            for (String colName : rowMap.keySet()) {
                // These five columns are copied as they are. valBuf, nameBuf and values are
                // appended in the same step, so each placeholder, column name and value keep the
                // same position.
                if (colName.equalsIgnoreCase("Ruletype_id") ||
                    colName.equalsIgnoreCase("Comments") ||
                    colName.equalsIgnoreCase("Create_dt") ||
                    colName.equalsIgnoreCase("Last_update_dt") ||
                    colName.equalsIgnoreCase("Target_Dimension")) {
                    valBuf.append("?").append(",");
                    // the target dimension is stored as the consequence
                    if (colName.equalsIgnoreCase("Target_Dimension")) {
                        nameBuf.append("consequence").append(",");
                    } else {
                        nameBuf.append(colName).append(",");
                    }

                    values.add(rowMap.get(colName));
                } else {
                    //HAS_DIMENSION,HAS_MEASURE,HAS_CONDITION NUMERIC values should be checked to see if the
                    //value is present. If non-zero, the column is added to the buffer.
                    Object value = rowMap.get(colName);
                    // Any other column counts only if it holds a non-zero number, and its name
                    // then goes into the conditions list. Example: HAS_DIMENSION=1, HAS_MEASURE=0
                    // and HAS_CONDITION=1 give HAS_DIMENSION,HAS_CONDITION.
                    if (value instanceof Number) {
                        int num = ((Number) value).intValue();
                        if (num != 0) {
                            buf.append(colName);
                            buf.append(",");
                        }
                    }

                }
            }
            // The conditions column is always added last, to match temp, which is added last to
            // values below.
            valBuf.append("?").append(",");
            nameBuf.append("conditions").append(",");
            //represents the type of relationship that exist between dimensions, measures and condition fields.
            String temp = "";
            // Trailing commas are cut off. An empty buffer gives an empty string, so a row with no
            // non-zero flag stores an empty conditions value.
            if (buf.toString().endsWith(",")) {
                temp = buf.substring(0, buf.length() - 1);
            }
            String val = "";
            if (valBuf.toString().endsWith(",")) {
                val = valBuf.substring(0, valBuf.length() - 1);
            }
            String colNames = "";
            if (nameBuf.toString().endsWith(",")) {
                colNames = nameBuf.substring(0, nameBuf.length() - 1);
            }
            values.add(temp);
            // Example: a row whose copied columns are only a rule type id and Target_Dimension
            // gives a column list of that id column, consequence and conditions, with VALUES
            // (?,?,?).
            StringBuffer qry = new StringBuffer("INSERT INTO FEASIBLE_RULE_TYPES ");
            qry.append("(").append(colNames).append(")");
            qry.append(" VALUES (").append(val).append(")");
            LOGGER.info(qry.toString() + "  " + values);
            jdbcTemplate.update(qry.toString(), values.toArray());
        }
    }
}
