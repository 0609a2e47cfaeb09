/*
 * Builds DimensionEntry value objects from a dimension id, a node name and, depending on the
 * overload, an attribute map, tree path strings or a flag, and passes dimension-table reads on to
 * a ClusterDao. The two data methods each get a fresh DAO from DataEnrichmentDaoProvider and call
 * init with the data source and table name before querying. They pass integer ids and bounds to it
 * as decimal strings. No state is kept between calls.
 */
package com.fendano.Framework.Grid.dataenrichment.dataaccess;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.ClusterDao;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowCallbackHandler;

public class DimensionEntryCreator
{
    private static final Logger log = Logger.getLogger(DimensionEntryCreator.class);

    /**
     * Sets only the id and name. The attributes and the flag keep whatever defaults DimensionEntry
     * gives them.
     */
    public DimensionEntry createDimensionEntryObject(int dimensionId, String dimensionNodeName)
    {
        DimensionEntry dimensionEntry = new DimensionEntry();
        dimensionEntry.setDimensionSysId(dimensionId);
        dimensionEntry.setName(dimensionNodeName);
        return dimensionEntry;
    }
    public DimensionEntry createDimensionEntryObject(int dimensionId, String dimensionNodeName, Map<String, String> attributeNameValueMap)
    {
        log.debug("In createTransactionEntryObject method ... start");
        DimensionEntry dimensionEntry = new DimensionEntry();
        dimensionEntry.setDimensionSysId(dimensionId);
        dimensionEntry.setName(dimensionNodeName);
        dimensionEntry.setAttributes(attributeNameValueMap);
        log.debug("In createTransactionEntryObject method ... end");
        return dimensionEntry;
    }
    
    /**
     * Delegates to the three-argument overload so id, name and attributes are set the same way,
     * then adds the flag. Only a start message is logged here; the delegate logs its own start and
     * end.
     */
    public DimensionEntry createDimensionEntryObject(int dimensionId, String dimensionNodeName, Map<String, String> attributeNameValueMap, boolean doVenodrSemantics)
    {
        log.debug("In createTransactionEntryObject method ... start");
        DimensionEntry dimensionEntry = createDimensionEntryObject(dimensionId, dimensionNodeName, attributeNameValueMap);
        dimensionEntry.setDoVenodrSemantics(doVenodrSemantics);
        return dimensionEntry;
    }
    
    /**
     * Sets the tree path ids and names along with id, name and attributes. It never sets the flag
     * from the four-argument overload, so that flag keeps its default.
     */
    public DimensionEntry createDimEntryObjForNBC(int dimensionId, String dimensionNodeName, Map<String, String> attributeNameValueMap, String fullTreePathIds, String fullTreePathNames)
    {
        log.debug("In createTransactionEntryObject method ... start");
        DimensionEntry dimensionEntry = new DimensionEntry();
        dimensionEntry.setDimensionSysId(dimensionId);
        dimensionEntry.setName(dimensionNodeName);
        dimensionEntry.setFullTreePathIds(fullTreePathIds);
        dimensionEntry.setFullTreePathNames(fullTreePathNames);
        dimensionEntry.setAttributes(attributeNameValueMap);
        log.debug("In createTransactionEntryObject method ... end");
        return dimensionEntry;
    }
    /**
     * Nothing is returned: the DAO pushes each matching row into rowProcessor. The DAO receives
     * createDateColumn before dimensionNameColumn, which is the reverse of this method's parameter
     * order. Integers become strings, so bounds 0 and 500 are sent as "0" and "500".
     */
    public void processDimensionRows(
        RowCallbackHandler rowProcessor,
        String dimensionTableName,
        String dimensionNameColumn,
        String createDateColumn,
        String nodeCreationDate,
        int startIndex,
        int endIndex,
        int selectedDimSysId,
        DataSource dataSource)
        throws DaoFailedException 
    {
        ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
        // init must come before the query call, because it binds the DAO to this data source and
        // table.
        clusterDao.init(dataSource,dimensionTableName);
        clusterDao.processNodesForClusteringWithRowCallbackHandler(
            rowProcessor,
            createDateColumn,
            dimensionNameColumn,
            selectedDimSysId + "",
            nodeCreationDate,
            startIndex + "",
            endIndex + "");
    }
    
    public List<Integer> getParentNodesForClustering(
        String dimensionTableName,
        String dimensionNameColumn,
        String createDateColumn,
        String nodeCreationDate,
        int startIndex,
        int endIndex,
        int nodeLevel,
        int noOfChildren,
        DataSource dataSource)
        throws DaoFailedException 
    {
        ClusterDao clusterDao = DataEnrichmentDaoProvider.getClusterDaoImpl();
        clusterDao.init(dataSource,dimensionTableName);
        List<Integer> results=null;
		// nodeLevel, noOfChildren and the range are also sent as strings. The DAO's list is
		// returned unchanged.
		results = clusterDao.getParentIdsForClustering(nodeLevel + "", noOfChildren + "", startIndex + "",endIndex + "");
		return results;        
    }
}
