/*
 * Reads dimension hierarchy nodes and their detail attributes from per-dimension tables, building
 * each query by putting the dimension name, and for leaf lookups the node level, into a SQL
 * template. Each query method gets a JdbcTemplate over the DataSource bean registered under the
 * cube's name and logs the SQL. It then binds parameters through a PreparedStatementSetter and
 * turns rows into DimensionNode objects, integer ids or TreeNode attributes. Node rows come from
 * hier_node_<dimension>, joined to detail_<dimension> when attributes are needed, and leaf ids
 * come from a table holding one ancestor column per hierarchy level.
 */
package com.melnenix.service.cube.dao;

import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.cube.data.TreeNode;
import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;

public class DimensionNodeDao {
    
	private final static ClassLogger LOGGER = ClassLogger.getInstance(DimensionNodeDao.class);
	
	/**
	 * Has no where clause because getNodes appends the IN list; here full_nm is the third column
	 * and level_num the fourth, the reverse of the two detail queries below.
	 */
	private static final String SELECT_MULTI_DIM_NODES_TEMPLATE = 
		"select node_id,parent_node_id,full_nm,level_num from hier_node_<dimension> ";
	
	/**
	 * Sorting by level before the limit means a small cap keeps the upper levels of the hierarchy
	 * first; the only parameter is the row cap.
	 */
	private static final String SELECT_DIM_NODES_INIT_LOAD = 
    	"select h.node_id,h.parent_node_id,h.level_num,h.full_nm,d.* " +
    			"from detail_<dimension> d,hier_node_<dimension> h where d.<dimension>_id = h.node_id order by h.level_num limit ?";
    
    private static final String SELECT_DIM_NODE_WITH_DETAILS = 
    	"select h.node_id,h.parent_node_id,h.level_num,h.full_nm,d.* " +
    			"from detail_<dimension> d,hier_node_<dimension> h where d.<dimension>_id = ? and d.<dimension>_id = h.node_id";
    
    /**
     * The node's level replaces <level>, so a level-2 node filters on hier_level2_node_id and gets
     * back every distinct node_id recorded under it.
     */
    private static final String SELECT_LEAF_NODES = "select distinct node_id from flattened_<dimension> where hier_level<level>_node_id = ?";
    
    /**
     * Same shape as SELECT_LEAF_NODES but reads the <dimension>_in_memory table instead of the
     * flattened one.
     */
    private static final String SELECT_LEAF_NODES_FOR_DIMENSION_VIEWER = 
    	"select distinct node_id from <dimension>_in_memory where hier_level<level>_node_id = ?";
    
    /**
     * One placeholder is written per id: for three ids the loop gives " where node_id in ( ?, ?,
     * ?)", adding a comma after each element but the last and the closing parenthesis on the last,
     * and setValues binds the ids in that same order at positions 1 to n.
     */
    public List<DimensionNode> getNodes(final Dimension dimension, final List<Integer> nodeIds) {
    	StringBuilder sqlBuf = new StringBuilder(SELECT_MULTI_DIM_NODES_TEMPLATE.replaceAll("<dimension>", dimension.getName()));
    	sqlBuf.append(" where node_id in (");
    	for(int i = 0; i < nodeIds.size(); i++) {
    		sqlBuf.append(" ?");
    		if(i < nodeIds.size() - 1) {
    			sqlBuf.append(",");
    		}else {
    			sqlBuf.append(")");
    		}
    	}
    	
    	String sql = sqlBuf.toString();
    	
        LOGGER.info(dimension.getCube().getName() + "-" + dimension.getName() + " " + "SQL to get the dimension nodes = " + sql);
        
        return getJdbcTemplate(dimension.getCube().getName()).query(sql, new PreparedStatementSetter() {
			
			@Override
			public void setValues(final PreparedStatement ps) throws SQLException {
				for(int i = 0; i < nodeIds.size(); i++) {
					ps.setInt(i + 1, nodeIds.get(i));
				}
			}
			
		}, new RowMapper() {
			
			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Column 4 is level_num and column 3 is full_nm in this select, so the arguments
				// go in id, parent, level, name order, the same order DimensionNodeRowMapper
				// passes.
				return new DimensionNode(rs.getInt(1), rs.getInt(2), rs.getInt(4), rs.getString(3));
			}
		});
        
    }
    
	/**
	 * Returns at most maxCount nodes, each with its non-blank detail attributes.
	 */
	public List<DimensionNode> getDimensionNodes(final Dimension dimension, final int maxCount) {		

		final String sql = SELECT_DIM_NODES_INIT_LOAD.replaceAll("<dimension>", dimension.getName());

		LOGGER.info(dimension.getCube().getName() + "-" + dimension.getName() + " " + "SQL to load the dimension cache = " + sql);

		return getJdbcTemplate(dimension.getCube().getName())
				.query(sql,
					   new PreparedStatementSetter() {
							   @Override
							   public void setValues(final PreparedStatement ps) throws SQLException {
								   ps.setInt(1, maxCount);
							   }
					   },
					   new DimensionNodeRowMapper(dimension.getDetailColumns()));
	}
	
	/**
	 * A new template is built on each call around the DataSource bean whose name is the cube name,
	 * so every cube queried here needs a bean under that name.
	 */
	private JdbcTemplate getJdbcTemplate(String cubeId) {
		return new JdbcTemplate(ApplicationContextLocator.getBean(cubeId, DataSource.class));
	}

	public final DimensionNode getNode(final Dimension dimension, final int nodeId) {
        final String sql = SELECT_DIM_NODE_WITH_DETAILS.replaceAll("<dimension>",dimension.getName());
        
        LOGGER.info(dimension.getCube().getName() + "-" + dimension.getName() + " " + "SQL to get the dimension node = " + sql);
        
        List<DimensionNode> nodes =
            getJdbcTemplate(dimension.getCube().getName()).query(sql,
            		new DimensionNodeIdPreparedStatementSetter(nodeId),
            		new DimensionNodeRowMapper(dimension.getDetailColumns()));
		// No matching row gives null; if several rows match, only the first is returned.
		if (nodes.size() > 0) {
			return nodes.get(0);
	    } else {
	        return null;
	    }
    }
		
	/**
	 * Collects the ids of all distinct nodes whose ancestor at the given node's level is that
	 * node, and pairs them with the node's id.
	 */
	public final DimensionNodeLeafDetail getLeafNodes(final Dimension dimension, final DimensionNode node) {

        String sql = SELECT_LEAF_NODES.replaceAll("<dimension>", dimension.getName());
        sql = sql.replaceAll("<level>", String.valueOf(node.getLevel()));

        LOGGER.info(dimension.getCube().getName() + "-" + dimension.getName() + " " + "SQL to get the leaf nodes of a node = " + sql);

        List<Integer> leaves =
            getJdbcTemplate(dimension.getCube().getName()).query(sql,
            		new DimensionNodeIdPreparedStatementSetter(node.getId()),
            		new RowMapper() {
            			public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                            return rs.getInt(1);
                        }
                    });
        return new DimensionNodeLeafDetail(node.getId(), leaves);
    }	
	
	/**
	 * Differs from getLeafNodes only in the table it reads.
	 */
	public final DimensionNodeLeafDetail getLeafNodesForDimensionalViewer(final Dimension dimension, final DimensionNode node) {

        String sql = SELECT_LEAF_NODES_FOR_DIMENSION_VIEWER.replaceAll("<dimension>", dimension.getName());
        sql = sql.replaceAll("<level>", String.valueOf(node.getLevel()));

        LOGGER.info(dimension.getCube().getName() + "-" + dimension.getName() + " " + "SQL to get the leaf nodes of a node = " + sql);

        List<Integer> leaves =
            getJdbcTemplate(dimension.getCube().getName()).query(sql,
            		new DimensionNodeIdPreparedStatementSetter(node.getId()),
            		new RowMapper() {
            			public Object mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                          return rs.getInt(1);
                      }
                  });
        return new DimensionNodeLeafDetail(node.getId(), leaves);
    }

	/**
	 * Fills detail values into TreeNodes already in the map, keyed by id; the table and id column
	 * come from the table token rather than the dimension name, and the map keys are written into
	 * the SQL as literals, so keys 5 and 9 give "in (5,9)".
	 */
	public void populateAttributesForNodes(final HashMap<Integer, TreeNode> nodes,
			final Dimension dimension, final List<DetailColumn> dColumns) {
		final String ref_id = dimension.getTableToken() + "_id";
		
		StringBuilder query = new StringBuilder();
		query.append("select detail.").append(ref_id);
		for (DetailColumn dc : dColumns) {
			query.append(", detail.").append(dc.getName());
		}
		query.append(" from detail_").append(dimension.getTableToken()).append(" detail ");
		query.append(" where detail.").append(ref_id).append(" in (");
		Iterator<Integer> nodeIds = nodes.keySet().iterator();
		while (nodeIds.hasNext()) {
			query.append(nodeIds.next());
			if (nodeIds.hasNext())
				query.append(",");
		}
		query.append(")");
		
		final String sql = query.toString();
		LOGGER.debug("populateAttributesForNodes",dimension.getCube().getName() + "-" + dimension.getName() + " " + "SQL to get the leaf nodes of a node = " + sql);
		
		getJdbcTemplate(dimension.getCube().getName()).query(sql, new RowCallbackHandler() {

				@Override
				public void processRow(ResultSet rs) throws SQLException {
					// The first selected column is the id column, whose value keys the map.
					int nodeId = rs.getInt(1);
					TreeNode node = nodes.get(nodeId);
					
					for (DetailColumn dc : dColumns) {
						// A full_nm column also sets the node's display name and is still stored
						// as an attribute below.
						if (dc.getName().equalsIgnoreCase("full_nm")) {
							node.setName(rs.getString(dc.getName()));
						}
						node.addAttribute(dc.getName(), rs.getString(dc.getName()));
					}						
				}});
		
    }

	/**
	 * Expects node_id, parent_node_id, level_num and full_nm as the first four columns and reads
	 * each detail column by name.
	 */
	private static class DimensionNodeRowMapper implements RowMapper {

		private List<DetailColumn> dimensionDetailColumns;
		
		public DimensionNodeRowMapper (List<DetailColumn> dimensionDetailColumns) {
			this.dimensionDetailColumns = dimensionDetailColumns;
		}
		
		@Override
		public Object mapRow(final ResultSet row, final int rowNum) throws SQLException {
			DimensionNode node =  new DimensionNode(row.getInt(1), row.getInt(2), row.getInt(3), row.getString(4));

			for (DetailColumn detailColumn : dimensionDetailColumns) {
				String value = null;
				// Reading by name throws when the select lacks that column; the value then stays
				// null and is skipped below.
				try {
					value = row.getString(detailColumn.getName());
				} catch (Exception ex) {
					// column not present in the result set; skip it
				}
				// Null or blank values are not stored, so a node carries only the attributes that
				// are populated.
				if (StringUtils.isNotBlank(value)) {
					node.addAttribute(detailColumn.getName(), value);
				}
			}
			return node;
		}
	}

	/**
	 * Binds a single node id at parameter 1; getNode and both leaf queries share it.
	 */
	private static class DimensionNodeIdPreparedStatementSetter implements PreparedStatementSetter {
	
        private int nodeId;
	
		public DimensionNodeIdPreparedStatementSetter(int nodeId) {
			this.nodeId = nodeId;
		}
	
		@Override
		public void setValues(PreparedStatement ps) throws SQLException {
			ps.setInt(1,nodeId);
		}
	}
}
