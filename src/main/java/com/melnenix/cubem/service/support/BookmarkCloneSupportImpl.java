/*
 * Copies the bookmarks of a source cube meta, and the rows that hang off them, into a target cube
 * meta using plain JDBC. cloneBookmarks runs one step per table. Each step selects the rows
 * reachable from the source cube's bookmarks and passes them to a GenericResultsProcessor,
 * together with a ColumnMapper, an insert statement and an id generator. The mapper copies each
 * select column to the insert parameter with the same number. On the way it rewrites foreign keys
 * through the shared objectIdMap of old to new ids. The steps are ordered so that each table is
 * cloned before the tables whose mappers look up its ids.
 */
package com.melnenix.cubem.service.support;

import com.melnenix.framework.persistence.IdGenerator;
import com.melnenix.framework.persistence.MySqlAutoIncrementIdGenerator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class BookmarkCloneSupportImpl implements BookmarkCloneSupport {

    private static final ClassLogger LOGGER = ClassLogger.getInstance(BookmarkCloneSupportImpl.class);

    /**
     * Key generator passed to most steps. The crosstab detail and tabulation preference steps get
     * a MySQL auto-increment generator instead, and the chart state measure step gets none.
     */
    @Autowired
    private IdGenerator uuidGenerator;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * These setters let both collaborators be supplied without field injection.
     */
    public final void setUuidGenerator(final IdGenerator uuidGenerator) { this.uuidGenerator = uuidGenerator; }
    public final void setJdbcTemplate(final JdbcTemplate jdbcTemplate) { this.jdbcTemplate = jdbcTemplate; }

    /**
     * targetCubeMetaId is written only into the cloned bookmark rows. Every other step is selected
     * by sourceCubeMetaId and reaches the new cube only through rewritten bookmark, filter, chart
     * state or tabulation ids.
     */
    @Override
    public void cloneBookmarks(final String targetCubeMetaId, final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        // Created once per call and shared by the chart state row, chart state column and
        // tabulation preference steps.
        final IdGenerator numericIdGenerator = new MySqlAutoIncrementIdGenerator();

        // acobjet
        cloneACObject(sourceCubeMetaId, objectIdMap);
        LOGGER.info("cloning bookmark ac objects...");

        // acobject permission
        cloneACObjectPermissions(sourceCubeMetaId, objectIdMap);

        // filters
        cloneFilters(sourceCubeMetaId, objectIdMap);
        LOGGER.info("cloning filters...");

        // Filter members follow filters because each member's parent_filter_id is looked up in
        // objectIdMap.
        cloneFilterMembers(sourceCubeMetaId, objectIdMap);
        LOGGER.info("cloning filter members...");

        // Chart states and their row, column and measure children are cloned before the bookmarks,
        // because a bookmark's chart_state_id is rewritten through the map.
        cloneChartStates(sourceCubeMetaId, objectIdMap);
        LOGGER.info("cloning chart states...");

        // Row and column details are handed numericIdGenerator rather than uuidGenerator.
        cloneChartStateRows(sourceCubeMetaId, objectIdMap, numericIdGenerator);
        LOGGER.info("cloning chart state rows...");

        cloneChartStateColumns(sourceCubeMetaId, objectIdMap, numericIdGenerator);
        LOGGER.info("cloning chart state cols...");

        cloneChartStateMeasures(sourceCubeMetaId, objectIdMap);
        LOGGER.info("cloning chart state measures...");

        // bookarmks
        final String selectBkQuery =
                "select em_bookmark_id, fname, acobj_id, acuser_id, bookmark_desc, has_dropped_members, " +
                        "dropped_members, bookmark_type, bookmark_status, date_created, " +
                        "date_last_updated, main_view_mode, cube_meta_id, " +
                        "filter_id, chart_state_id, last_accessed_date, last_accessed_by from obj_em_bookmark where cube_meta_id = ?";

        LOGGER.info("cloning bookmarks ...");

        // Parameter n is filled from select column n, so the select list and the insert column
        // list must keep the same order. Parameter 1, the em_bookmark_id, is not set here; it is
        // left to the processor, which is given uuidGenerator.
        final ColumnMapper bookmarkMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                psInsert.setString(2, selectRs.getString(2));
                // acobj_id points at the AC object cloned in the first step. Map.get returns null
                // for a missing key, so an unmapped source id is bound as null.
                psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
                psInsert.setString(4, selectRs.getString(4));
                psInsert.setString(5, selectRs.getString(5));
                // getInt returns 0 for an SQL NULL, so a null has_dropped_members is copied as 0.
                // The same holds for every setInt copy in this class.
                psInsert.setInt(6, selectRs.getInt(6));
                psInsert.setString(7, selectRs.getString(7));
                psInsert.setInt(8, selectRs.getInt(8));
                psInsert.setInt(9, selectRs.getInt(9));
                psInsert.setTimestamp(10, selectRs.getTimestamp(10));
                psInsert.setTimestamp(11, selectRs.getTimestamp(11));
                psInsert.setString(12, selectRs.getString(12));
                // This is the only place the target cube id is written; it takes the place of the
                // source cube_meta_id.
                psInsert.setString(13, targetCubeMetaId);
                // filter_id is rewritten to the filter cloned by cloneFilters.
                psInsert.setString(14, objectIdMap.get(selectRs.getString(14)));
                // When a bookmark has no chart state, null is bound directly instead of looking up
                // a null key, so the new row also has no chart state.
                if (selectRs.getString(15) != null) {
                    psInsert.setString(15, objectIdMap.get(selectRs.getString(15)));
                } else {
                    psInsert.setString(15, null);
                }

                // Read and written as java.sql.Date, unlike the two timestamp columns above.
                psInsert.setDate(16, selectRs.getDate(16));
                psInsert.setString(17, selectRs.getString(17));
            }
        };

        final String psInsert = "insert into " +
                "obj_em_bookmark(em_bookmark_id, fname, acobj_id, acuser_id, bookmark_desc, has_dropped_members, dropped_members, " +
                "bookmark_type, bookmark_status, date_created, date_last_updated, main_view_mode, cube_meta_id, " +
                "filter_id, chart_state_id, last_accessed_date, last_accessed_by ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // The trailing true is passed by each step whose ids a later mapper looks up in
        // objectIdMap: AC objects, filters, chart states, bookmarks and tabulations. Filter
        // members pass it as well.
        jdbcTemplate.query(
                selectBkQuery,
                new String[]{sourceCubeMetaId},
                new GenericResultsProcessor(bookmarkMapper, jdbcTemplate, psInsert, uuidGenerator, true, objectIdMap)
        );

        LOGGER.info("************* bk 8a84dae72e3851bb012e39e3f0d7000b -- " + objectIdMap.get("8a84dae72e3851bb012e39e3f0d7000b"));

        LOGGER.info("cloning bookmarks...done");

        // Window states and tabulations run after the bookmarks because their bookmark ids are
        // rewritten through the map.
        cloneWindowStates(sourceCubeMetaId, objectIdMap);
        LOGGER.info("cloning window states...");

        cloneTabulations(sourceCubeMetaId, objectIdMap);
        LOGGER.info("cloning tabulations...");

        // Tabulation preferences run last because they rewrite ref_bk_crosstab_id to the
        // tabulations cloned just before.
        cloneTabulationPreferences(sourceCubeMetaId, objectIdMap, uuidGenerator, numericIdGenerator);
        LOGGER.info("cloning tabulation prefs...");


    }

    /**
     * Copies the window states of the source cube's bookmarks, found through the join on
     * em_bookmark_id.
     */
    private void cloneWindowStates(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery =
                "select c.em_window_state_id, c.em_bookmark_id, c.em_dim_meta_id, c.expanded, c.num_rows_visble, " +
                        "c.row_offset_type, c.row_offset, c.expand_to_level, c.expanded_list, " +
                        "c.collapsed_list, c.node_travelsal_info, c.visible, c.display_order " +
                        "from obj_em_window_state c join obj_em_bookmark b on c.em_bookmark_id = b.em_bookmark_id where b.cube_meta_id = ?";

        final ColumnMapper windowStateMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // The bookmark id comes from the bookmark step. Dimension meta ids are not cloned
                // in this class, so they must already be in the map the caller passed, or null is
                // written.
                psInsert.setString(2, objectIdMap.get(selectRs.getString(2)));
                psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
                psInsert.setInt(4, selectRs.getInt(4));
                psInsert.setInt(5, selectRs.getInt(5));
                psInsert.setInt(6, selectRs.getInt(6));
                psInsert.setInt(7, selectRs.getInt(7));
                psInsert.setInt(8, selectRs.getInt(8));
                psInsert.setString(9, selectRs.getString(9));
                psInsert.setString(10, selectRs.getString(10));
                psInsert.setString(11, selectRs.getString(11));
                psInsert.setInt(12, selectRs.getInt(12));
                psInsert.setInt(13, selectRs.getInt(13));
            }
        };

        final String psInsert = "insert into obj_em_window_state(em_window_state_id, em_bookmark_id, em_dim_meta_id, expanded, " +
                "num_rows_visble, row_offset_type, row_offset, expand_to_level," +
                "expanded_list, collapsed_list, node_travelsal_info, visible, display_order) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Passes false: no mapper shown here looks up a window state id.
        jdbcTemplate.query(selectQuery, new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(windowStateMapper, jdbcTemplate, psInsert, uuidGenerator, false, objectIdMap));


    }

    /**
     * Selects only chart states referenced by a source bookmark's chart_state_id; a bookmark whose
     * chart_state_id is null matches none.
     */
    private void cloneChartStates(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery =
                "select c.em_chart_state_id, c.chart_size, c.time_granularity, c.as_percentage, " +
                        "c.category_id, c.is_override, c.chart_name, c.is_legacy from obj_em_chart_state c " +
                        "join obj_em_bookmark b on c.em_chart_state_id = b.chart_state_id where b.cube_meta_id = ?";

        // Every column except the key is copied unchanged, category_id included.
        final ColumnMapper chartStateMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                psInsert.setString(2, selectRs.getString(2));
                psInsert.setString(3, selectRs.getString(3));
                psInsert.setInt(4, selectRs.getInt(4));
                psInsert.setInt(5, selectRs.getInt(5));
                psInsert.setInt(6, selectRs.getInt(6));
                psInsert.setString(7, selectRs.getString(7));
                psInsert.setInt(8, selectRs.getInt(8));
            }
        };

        final String psInsert = "insert into obj_em_chart_state(em_chart_state_id, chart_size, time_granularity, as_percentage, " +
                "category_id, is_override, chart_name, is_legacy) values (?,?,?,?,?,?,?,?)";

        // Passes true because rows, columns, measures and bookmarks later look up the new chart
        // state ids.
        jdbcTemplate.query(selectQuery, new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(chartStateMapper, jdbcTemplate, psInsert, uuidGenerator, true, objectIdMap));


    }

    /**
     * Copies the crosstab row dimension details of chart states used by source bookmarks.
     */
    private void cloneChartStateRows(final String sourceCubeMetaId, final Map<String, String> objectIdMap, final IdGenerator numericIdGenerator) {

        final String selectQuery =
                "select id, em_chart_state_id, dimension_meta_id, dimension_seq_no, dimension_level, dimension_num_rows " +
                        "from crosstab_row_dim_detail c join obj_em_bookmark b " +
                        "on c.em_chart_state_id = b.chart_state_id where b.cube_meta_id = ?";


        final ColumnMapper chartStateMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // em_chart_state_id comes from cloneChartStates, which must run first.
                // dimension_meta_id must already be mapped by the caller, or null is bound.
                psInsert.setString(2, objectIdMap.get(selectRs.getString(2)));
                psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
                psInsert.setInt(4, selectRs.getInt(4));
                psInsert.setInt(5, selectRs.getInt(5));
                psInsert.setInt(6, selectRs.getInt(6));
            }
        };

        final String psInsert = "insert into crosstab_row_dim_detail(id, em_chart_state_id, dimension_meta_id, dimension_seq_no, " +
                "dimension_level, dimension_num_rows) values (?,?,?,?,?,?)";

        // Passes numericIdGenerator; no later mapper reads these ids, hence false.
        jdbcTemplate.query(selectQuery, new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(chartStateMapper, jdbcTemplate, psInsert, numericIdGenerator, false, objectIdMap));



    }

    /**
     * Mirrors cloneChartStateRows for crosstab_column_dim_detail, with the same column layout, the
     * same id rewrites and the same generator.
     */
    private void cloneChartStateColumns(final String sourceCubeMetaId, final Map<String, String> objectIdMap, final IdGenerator numericIdGenerator) {

        final String selectQuery =
                "select id, em_chart_state_id, dimension_meta_id, dimension_seq_no, dimension_level, dimension_num_rows " +
                        "from crosstab_column_dim_detail c join obj_em_bookmark b " +
                        "on c.em_chart_state_id = b.chart_state_id where b.cube_meta_id = ?";

        final ColumnMapper chartStateMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                psInsert.setString(2, objectIdMap.get(selectRs.getString(2)));
                psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
                psInsert.setInt(4, selectRs.getInt(4));
                psInsert.setInt(5, selectRs.getInt(5));
                psInsert.setInt(6, selectRs.getInt(6));
            }
        };

        final String psInsert = "insert into crosstab_column_dim_detail(id, em_chart_state_id, dimension_meta_id, dimension_seq_no, " +
                "dimension_level, dimension_num_rows) values (?,?,?,?,?,?)";

        jdbcTemplate.query(selectQuery, new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(chartStateMapper, jdbcTemplate, psInsert, numericIdGenerator, false, objectIdMap));

    }

    /**
     * Copies the link rows between chart states and measure metas; the link table has no key
     * column of its own.
     */
    private void cloneChartStateMeasures(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery =
                "select c.chart_state_id, c.measure_meta_id from ref_chart_state_measure_meta c " +
                        "join obj_em_bookmark b on c.chart_state_id = b.chart_state_id where b.cube_meta_id = ?";

        // Unlike the other mappers, this one sets parameter 1 itself, matching the null generator
        // passed to the processor below. Both ids go through the map: the chart state id from the
        // earlier step, and the measure meta id from the caller's entries.
        final ColumnMapper chartStateMeasureMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // Writes one info line per link row.
                LOGGER.info("cs..." + selectRs.getString(1));
                psInsert.setString(1, objectIdMap.get(selectRs.getString(1)));
                psInsert.setString(2, objectIdMap.get(selectRs.getString(2)));
            }
        };

        final String psInsert = "insert into ref_chart_state_measure_meta(chart_state_id, measure_meta_id) values (?,?)";
        jdbcTemplate.query(selectQuery, new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(chartStateMeasureMapper, jdbcTemplate, psInsert, null, false, objectIdMap));

    }

    /**
     * Copies the ref_cross_tab rows attached to the source cube's bookmarks.
     */
    private void cloneTabulations(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery =
                "select c.ref_bk_crosstab_id, c.bookmark_id, c.cross_tab_id, c.dataset_id, c.acuser_id, " +
                        "c.priority, c.expiration, c.state, c.last_accessed_date, c.last_accessed_by " +
                        "from ref_cross_tab c join obj_em_bookmark b " +
                        "on c.bookmark_id = b.em_bookmark_id where b.cube_meta_id = ?";

        final ColumnMapper tabulationMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // bookmark_id and dataset_id are rewritten through the map. cross_tab_id and
                // acuser_id are copied unchanged, so the clone refers to the same cross tab and
                // user.
                psInsert.setString(2, objectIdMap.get(selectRs.getString(2)));
                psInsert.setString(3, selectRs.getString(3));
                psInsert.setString(4, objectIdMap.get(selectRs.getString(4)));
                psInsert.setString(5, selectRs.getString(5));
                psInsert.setString(6, selectRs.getString(6));
                psInsert.setString(7, selectRs.getString(7));
                // state is read as an int, while priority and expiration are copied as strings.
                psInsert.setInt(8, selectRs.getInt(8));
                psInsert.setDate(9, selectRs.getDate(9));
                psInsert.setString(10, selectRs.getString(10));
            }
        };

        final String psInsert = "insert into ref_cross_tab(ref_bk_crosstab_id, bookmark_id, cross_tab_id, " +
                "dataset_id, acuser_id, priority, expiration, state, last_accessed_date, last_accessed_by) values (?,?,?,?,?,?,?,?,?,?)";

        // Passes true because tabulation preferences look up the new ref_bk_crosstab_id.
        jdbcTemplate.query(selectQuery, new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(tabulationMapper, jdbcTemplate, psInsert, uuidGenerator, true, objectIdMap));
    }

    /**
     * Two joins, preference to tabulation to bookmark, limit the copy to preferences of
     * tabulations on source-cube bookmarks.
     */
    private void cloneTabulationPreferences(final String sourceCubeMetaId, final Map<String, String> objectIdMap,
                                            final IdGenerator idGenerator,
                                            final IdGenerator numericIdGenerator) {

        final String selectQuery =
                "select tp.tabulation_preference_id, tp.ref_bk_crosstab_id, tp.view_type, tp.chart_type, " +
                        "tp.show_legend, tp.legend_position, tp.num_of_chars " +
                        "from tabulation_preferences tp " +
                        "join ref_cross_tab ct on tp.ref_bk_crosstab_id = ct.ref_bk_crosstab_id " +
                        "join obj_em_bookmark b on b.em_bookmark_id = ct.bookmark_id " +
                        "where  b.cube_meta_id = ?";


        final ColumnMapper tabulationPrefsMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // ref_bk_crosstab_id is rewritten to the tabulation cloned by cloneTabulations.
                // view_type and legend_position are strings; the other three columns are ints,
                // with NULL read as 0.
                psInsert.setString(2, objectIdMap.get(selectRs.getString(2)));
                psInsert.setString(3, selectRs.getString(3));
                psInsert.setInt(4, selectRs.getInt(4));
                psInsert.setInt(5, selectRs.getInt(5));
                psInsert.setString(6, selectRs.getString(6));
                psInsert.setInt(7, selectRs.getInt(7));
            }
        };

        final String psInsert = "insert into tabulation_preferences(tabulation_preference_id, ref_bk_crosstab_id, view_type, " +
                "chart_type, show_legend, legend_position, num_of_chars) values (?,?,?,?,?,?,?)";

        // Like the crosstab details, preferences use numericIdGenerator and pass false.
        jdbcTemplate.query(selectQuery, new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(tabulationPrefsMapper, jdbcTemplate, psInsert, numericIdGenerator, false, objectIdMap));

    }

    /**
     * Copies the filters referenced by source bookmarks. Only the name is carried over; the key is
     * left to the processor with uuidGenerator.
     */
    private void cloneFilters(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery =
                "select f.filter_id, f.name from obj_filter f " +
                        "join obj_em_bookmark b on f.filter_id = b.filter_id where b.CUBE_META_ID = ?";

        final ColumnMapper filterMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // Parameter 1 is left unset here, as in the other keyed steps.
                psInsert.setString(2, selectRs.getString(2));

            }
        };


        final String psInsert = "insert into obj_filter(filter_id, name) values (?,?)";

        jdbcTemplate.query(
                selectQuery,
                new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(filterMapper, jdbcTemplate, psInsert, uuidGenerator, true, objectIdMap)
        );


    }

    /**
     * Copies the members of those filters, found by joining parent_filter_id to the bookmarks'
     * filter_id.
     */
    private void cloneFilterMembers(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery = "select f.filter_member_id, f.dim_id, f.parent_filter_id, " +
                "f.fnode, f.fnode_level, f.flast_update, " +
                "f.membername, f.legacy_id, f.filter_type " +
                "from obj_filter_member f join obj_em_bookmark b on f.parent_filter_id = b.filter_id where b.cube_meta_id = ?";

        final ColumnMapper filterMemberMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // dim_id must already be in the caller's map. parent_filter_id comes from
                // cloneFilters, which runs just before.
                psInsert.setString(2, objectIdMap.get(selectRs.getString(2)));
                psInsert.setString(3, objectIdMap.get(selectRs.getString(3)));
                psInsert.setInt(4, selectRs.getInt(4));
                psInsert.setInt(5, selectRs.getInt(5));
                // flast_update keeps its full timestamp.
                psInsert.setTimestamp(6, selectRs.getTimestamp(6));
                psInsert.setString(7, selectRs.getString(7));
                psInsert.setString(8, selectRs.getString(8));
                psInsert.setString(9, selectRs.getString(9));
            }
        };


        final String psInsert = "insert into obj_filter_member(filter_member_id, dim_id, " +
                "parent_filter_id, fnode, fnode_level, flast_update, " +
                "membername, legacy_id, filter_type) values (?,?,?,?,?,?,?,?,?)";

        jdbcTemplate.query(
                selectQuery,
                new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(filterMemberMapper, jdbcTemplate, psInsert, uuidGenerator, true, objectIdMap)
        );


    }

    /**
     * Copies the access-control objects that source bookmarks point at through acobj_id. Because
     * of the IN subquery, an object shared by, say, three bookmarks is selected once, not three
     * times.
     */
    private void cloneACObject(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery = "select object_id, inst_class_id, item_name from obj_ac_object where object_id in " +
                "(select acobj_id from obj_em_bookmark where cube_meta_id = ?)";

        final ColumnMapper acObjColMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // inst_class_id and item_name are copied unchanged; only the key is new.
                psInsert.setString(2, selectRs.getString(2));
                psInsert.setString(3, selectRs.getString(3));
            }
        };

        final String psInsert = "insert into obj_ac_object(object_id, inst_class_id, item_name) values (?,?,?)";

        jdbcTemplate.query(
                selectQuery,
                new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(acObjColMapper, jdbcTemplate, psInsert, uuidGenerator, true, objectIdMap)
        );

    }

    /**
     * Copies the permission rows of the same AC objects, selected with the same subquery as
     * cloneACObject.
     */
    private void cloneACObjectPermissions(final String sourceCubeMetaId, final Map<String, String> objectIdMap) {

        final String selectQuery = "select perm_role_id, perm_all, perm_id, perm_id2, perm_id3, " +
                "perm_id4, perm_id5, perm_id6, role_id, object_id from ref_perm_role where object_id in " +
                "(select acobj_id from obj_em_bookmark where cube_meta_id = ?)";

        final ColumnMapper acObjPermColMapper = new ColumnMapper() {
            @Override
            public void mapColumns(final ResultSet selectRs, final PreparedStatement psInsert, final Map<String, String> objectIdMap) throws SQLException {
                // perm_all is the only int column. The perm_id columns and role_id are copied
                // unchanged, so the clones keep the same roles and permissions.
                psInsert.setInt(2, selectRs.getInt( 2));
                psInsert.setString(3, selectRs.getString(3));
                psInsert.setString(4, selectRs.getString(4));
                psInsert.setString(5, selectRs.getString(5));
                psInsert.setString(6, selectRs.getString(6));
                psInsert.setString(7, selectRs.getString(7));
                psInsert.setString(8, selectRs.getString(8));
                psInsert.setString(9, selectRs.getString(9));
                // object_id is rewritten to the AC object cloned by cloneACObject, which must run
                // first.
                psInsert.setString(10, objectIdMap.get(selectRs.getString(10)));
            }
        };

        final String psInsert = "insert into ref_perm_role(perm_role_id, perm_all, perm_id, perm_id2, perm_id3, " +
                                    "perm_id4, perm_id5, perm_id6, role_id, object_id) " +
                                        "values (?,?,?,?,?,?,?,?,?,?)";

        // Passes false: no mapper shown here looks up a perm_role_id.
        jdbcTemplate.query(
                selectQuery,
                new String[] { sourceCubeMetaId },
                new GenericResultsProcessor(acObjPermColMapper, jdbcTemplate, psInsert, uuidGenerator, false, objectIdMap )
        );

    }
}
