/*
 * Holds a loaded cube metadata model: the cube, its fact, dimensions and measures, the data files,
 * custom SQL and UNSPSC settings. During loading, links are buffered through
 * addLinkDuringInitialLoad. initAfterLoad then back-references every entity to the model, hands
 * each buffered link to the entity whose id matches its owner id, and raises fact field scales to
 * match measures. After that the buffer is gone. Every lookup by id rebuilds a map of link-aware
 * objects from the cube, fact, dimensions and data files on each call.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.cmdd.links.LinkFactoryImpl;
import com.melnenix.spendmanager.components.cube.cmdd.links.TypedLinkFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModelAware;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CustomSql;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.LinkAware;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DataSourceLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link CmddModel}. 
 *
 */

public class CmddModelImpl implements CmddModel  {
    
	/**
	 * Used to log links that are skipped because no owner with their owner id exists.
	 */
	private static final Logger logger = Logger.getLogger(CmddModelImpl.class);
    
    private String formatVersion;
    private String feedLocation;
    private Cube cube;
    private CustomSql customSql;
    
    /**
     * List of data files that are described in this model.
     */
    private List<DataFile> dataFiles = new ArrayList<DataFile>();
    
    /**
     * This buffer holds links only during initial load. assignLinks sets it to null, after which
     * addLinkDuringInitialLoad throws.
     */
    private List<Link> initialLoadLinks = new ArrayList<Link>();
    /**
     * The link factory is created with the same list object as the initial-load buffer.
     */
    private LinkFactory linkFactory = new LinkFactoryImpl(this, initialLoadLinks);
    /**
     * Converts the generic links loaded from the buffer into typed links when they are attached to
     * owners.
     */
    private TypedLinkFactory typedLinkFactory = new TypedLinkFactory(this);
    /**
     * The entity factory binds the entities it creates to this model.
     */
    private CmddEntityFactoryImpl cmddEntityFactory = new CmddEntityFactoryImpl(this);

    /** Contains <code>true</code> if UNSPSC dimension exists. */
    private boolean includeUnspsc;

    /** Contains UNSPSC version, for example - "1.0". If UNSPSC dimension exists. */ 
    private String unspscVersion;
    
    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion) {
        this.formatVersion = formatVersion;
    }
    
    /**
     * Returns cube definition.
     * @return
     */
    public Cube getCube() {
        return cube;
    }
    
    /**
     * Sets cube definition.
     */
    public void setCube(Cube cube) {
        this.cube = cube;
    }
    
    /**
     * Returns all data files that are described in this model.
     * 
     * @return
     */
    public List<DataFile> getDataFiles() {
        return dataFiles;
    }
    
    public void setDataFiles(List<DataFile> dataFiles) {
        this.dataFiles = dataFiles;
    }
    
    public void addDataFile(DataFile dataFile) {
        this.dataFiles.add(dataFile);
    }
    
    /**
     * A linear scan that returns the first file whose id equals fileId. A null id, or no match,
     * gives null.
     */
    public DataFile findDataFileById(String fileId) {
    	DataFile matchedFile = null;
    	if( null != fileId )
    	{
	    	for ( DataFile df : this.dataFiles )
	    	{
	    		if ( fileId.equals( df.getFileId() ) )
	    		{
	                matchedFile = df;
	                break;
	            }
	        }
    	}
    	return matchedFile;
    }

    /**
     * Works like findDataFileById but compares file names; the first match wins.
     */
    public DataFile findDataFileByName(String fileName) {
        DataFile matchedFile = null;
        if( null != fileName )
        {
            for ( DataFile df : this.dataFiles )
            {
                if ( fileName.equals( df.getFileName() ) )
                {
                    matchedFile = df;
                    break;
                }
            }
        }
        return matchedFile;
    }

    /**
     * Assigns default values if some are not defined. 
     * <br><br>
     * Applied rules:
     * <ul>
     *   <li><i>Measure data type priority rule</i>.<br>
     *   In situation when cube measure references data-file field with scale smaller than has measure - 
     *   scale of measure will be used for data-file field. Example: data file field "Amount" usually has
     *   data like "400000.00" so initially field has scale=2. However measure "Spend" declares increased 
     *   precision with 4 digits after decimal point. So during processing scale of "Amount" field is 
     *   automatically increased to value of 4.
     *   <br>
     *   TODO: Possible implementation - create virtual "Spend" field on top of actual.
     *   </li>
     * </ul>
     */
    public void assignDefaultValues() {

        // Does nothing when there is no cube or no fact.
        Cube cube = getCube();
        if (null != cube)
        {
            List<Measure> measures = cube.getMeasures();
            Fact fact = cube.getFact();
            if ( fact != null )
            {
                for ( Measure m : measures )
                {
                    int measureScale = m.getScale();
                    String fieldName = m.getAttributeName1();
                    // Each measure points to a fact field through getAttributeName1.
                    CubeDatasetField field = fact.findFieldByName(fieldName);
                    // A measure that names a field the fact lacks stops the load with a
                    // RuntimeException that names the cube, the measure and the field.
                    if ( field==null ) {
                        throw new RuntimeException("Cube metadata has definition of measure that references non-existent field." +
                        		" cubeId="+cube.getCubeId()+", cubeName="+cube.getName()+", measureName="+m.getMeasureName()+", invalid fieldName="+m.getAttributeName1());
                    }
                    // Scales are only ever raised. A field with scale 2 under a measure with scale
                    // 4 becomes 4, while a field with scale 6 keeps 6.
                    if ( field.getScale() < measureScale ) {
                        field.setScale(measureScale);
                    }
                }
            }
        }
    }

    /**
     * Assigns reference to this model to all objects that implement {@link CmddModelAware}.
     */
    public void assignModel() {
        // This reaches the cube, fact, dimensions and data files, but only when a cube is set.
        List<CmddModelAware> allCmddModelAwareObjects = findAllCmddModelAwareObjects();
        for ( CmddModelAware a : allCmddModelAwareObjects ) {
            a.setCmddModel( this );
        }
    }

    /**
     * Assigns initial load links to entities. Afterwards the list of initial load links is cleared, as they are no longer needed.
     */
    public void assignLinks() {
        // The owner map is built once, before the loop, and holds objects keyed by their id.
        Map<String, LinkAware> allLinkAwareObjects = findAllLinkAwareObjects();
        for (Link link : initialLoadLinks) {
            assignLink(link, allLinkAwareObjects);
        }
        // The link factory is rebuilt over the list before the buffer field is set to null.
        linkFactory = new LinkFactoryImpl(this, initialLoadLinks);
        // From here on, addLinkDuringInitialLoad throws. A second assignLinks call would have no
        // buffer to loop over.
        initialLoadLinks = null;
    }

    public LinkFactory getLinkFactory() {
        return linkFactory;
    }

    /**
     * The links of all link-aware objects are flattened into one new list. Its order follows
     * HashMap iteration, so it is undefined.
     */
    public List<Link> collectLinks() {
        Map<String, LinkAware> allLinkAwareObjects = findAllLinkAwareObjects();
        List<Link> allLinks = new ArrayList<Link>();
        for ( LinkAware linkAware : allLinkAwareObjects.values() ) {
            for ( Link link : linkAware.getLinks() ) {
                allLinks.add(link);
            }
        }
        return allLinks;
    }

    /**
     * Returns all objects that implement CmddModelAware interface.
     *
     * @return
     */
    public List<CmddModelAware> findAllCmddModelAwareObjects() {
        // If the cube is null, the list stays empty even when data files exist, because data files
        // are added only inside this branch.
        List<CmddModelAware> allCmddModelAwareObjects = new ArrayList<CmddModelAware>();
        if (null != this.cube) {
            allCmddModelAwareObjects.add(this.cube);

            Fact fact = this.cube.getFact();
            if ( fact != null )
            {
                allCmddModelAwareObjects.add(fact);
            }

            List<Dimension> dimensions = this.cube.getDimensions();
            for ( Dimension d : dimensions )
            {
                allCmddModelAwareObjects.add( d );
            }

            for ( DataFile f : getDataFiles() )
            {
                allCmddModelAwareObjects.add( f );
            }
        }
        return allCmddModelAwareObjects;
    }

    /**
     * Return all objects that implement {@link LinkAware} interface. Map key is object ID.
     *
     * @return
     */
    public Map<String, LinkAware> findAllLinkAwareObjects() {
        Map<String, LinkAware> allLinkAwareObjects = new HashMap<String, LinkAware>();
        // The instanceof check also guards against a null cube.
        if (this.cube instanceof LinkAware) {
            allLinkAwareObjects.put(this.cube.getCubeId(), cube);
        }

        // Fact and dimensions are added only if cube is defined
        if ( cube != null ) {
            Fact fact = this.cube.getFact();
            if ( fact != null )
            {
                allLinkAwareObjects.put(fact.getFactId(), fact);
            }
            List<Dimension> dimensions = this.cube.getDimensions();
            for ( Dimension d : dimensions )
            {
                allLinkAwareObjects.put( d.getDimensionId(), d );
            }
        }


        // Data files are put last, so a data file whose id matches an id from the cube, fact or a
        // dimension replaces that entry in the map.
        for ( DataFile df : getDataFiles() )
        {
            allLinkAwareObjects.put( df.getFileId(), df );
        }
        return allLinkAwareObjects;
    }

    /**
     * Assigns link to the right owner. Link type should correspond to class of link owner. 
     *
     * @param link
     * @param map
     */
    private void assignLink(Link link, Map<String, LinkAware> map) {
        // The owner is found by the link's owner id in the map built by assignLinks.
        LinkAware linkOwner = map.get(link.getOwnerId());
        // A link with an unknown owner is logged and dropped rather than failing the load.
        if ( linkOwner==null ) {
            logger.error( "Missing link owner. Link will be skipped. Link: " + link.toString() );
            return;
        }
        // The owner receives a typed copy made by the typed link factory, not the buffered link
        // itself.
        linkOwner.addLink( typedLinkFactory.createTypedLink( link ) );
    }
    
    public void addLinkDuringInitialLoad(Link link) {
        // A null buffer means assignLinks has already run, so late additions are rejected.
        if ( initialLoadLinks==null ) {
            throw new RuntimeException("This method should only be used during initial load.");
        }
        initialLoadLinks.add(link);
    }

    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel#getLinks()
     */
    public List<Link> getLinks() {
        return collectLinks();
   }
    
    public List<Link> findLinksByOwner(String linkOwnerId) {
        // The whole id map is rebuilt on every call, so the cost grows with the number of
        // entities.
        Map<String, LinkAware> allLinkAwareObjects = findAllLinkAwareObjects();
        LinkAware linkOwner = allLinkAwareObjects.get(linkOwnerId);
        List<Link> links = null;
        if ( linkOwner!=null ) {
          // The owner's own getLinks result is returned. An unknown id gives a new empty list
          // rather than null.
          links = linkOwner.getLinks();
        } else {
          links = new ArrayList<Link>();
        }
        return links;
    }
    
    
    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel#findLinkAwareObjectById(java.lang.String)
     */
    public LinkAware findLinkAwareObjectById(String objectId) {
        Map<String, LinkAware> allLinkAwareObjects = findAllLinkAwareObjects();
        LinkAware linkOwner = allLinkAwareObjects.get(objectId);
        return linkOwner;
    }
    
    public CubeDataset findDatasetById(String entityId) {
        LinkAware linkAware = findLinkAwareObjectById(entityId);
        CubeDataset ds = null;
        // Gives null both for an unknown id and for an object that is link-aware but not a
        // dataset.
        if ( linkAware instanceof CubeDataset ) {
            ds = (CubeDataset) linkAware; 
        } 
        return ds;
    }
    
    public CubeDataset findDatasetByFileName(String fileName) {
        CubeDataset ds = null;
        DataFile dataFile = findDataFileByName(fileName);
        // The name is first resolved to a file; a missing file, or a file without an id, gives
        // null.
        if ( dataFile!=null && dataFile.getFileId()!=null) {
            List<Link> allLinks = getLinks();
            for ( Link link : allLinks ) {
                // The first link targeting the file decides the result. For example, if a link
                // owned by dimension "D1" targets file "F1", the dataset "D1" is returned.
                if ( dataFile.getFileId().equals(link.getTargetId())) {
                    ds = findDatasetById( link.getOwnerId() ); 
                    break;
                }
            }
        }
        return ds;
    }

    public String getFeedLocation() {
        return feedLocation;
    }

    public void setFeedLocation(String feedLocation) {
        this.feedLocation = feedLocation;
    }

    public boolean isIncludeUnspsc() {
        return includeUnspsc;
    }

    public void setIncludeUnspsc(boolean includeUnspsc) {
        this.includeUnspsc = includeUnspsc;
    }

    public String getUnspscVersion() {
        return unspscVersion;
    }

    public void setUnspscVersion(String unspscVersion) {
        this.unspscVersion = unspscVersion;
    }

    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel#addDerivedFromFileLink(com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDataset, com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile)
     */
    public DerivedFromFileLink addDerivedFromFileLink(CubeDataset ds, DataFile dataFile) {
        DerivedFromFileLink derivedFromFileLink = null;
        DataSourceLink dsLink = ds.getDataSourceLink();
        // Any existing data source link must be a DerivedFromFileLink; any other kind raises a
        // RuntimeException.
        if ( dsLink!=null ) {
            if ( !(dsLink instanceof DerivedFromFileLink) ) {
                throw new RuntimeException("Can't add DerivedFromFileLink for entity with id=" + ds.getEntityId()+". Incompatible DataSource link exists: "+dsLink.getClass().getSimpleName());
            } 
            derivedFromFileLink = (DerivedFromFileLink) dsLink;
        }
        if ( dsLink!=null ) {
            // The old link is removed, so the dataset ends up with a single derived-from-file link
            // that points to the file passed in. A second call with another file replaces the
            // first link.
            ds.removeLink(dsLink);
        }
        // A new link is created for the dataset's entity id, with the file id used as both file id
        // and target id.
        derivedFromFileLink = linkFactory.createDerivedFromFileLink(ds.getEntityId());
        derivedFromFileLink.setFileId( dataFile.getFileId() );
        derivedFromFileLink.setTargetId( dataFile.getFileId() );
        derivedFromFileLink.setAllowDefaultMapping(true);
        ds.addLink(derivedFromFileLink);
        return derivedFromFileLink;
    }

    /**
     * Returns custom SQL for user defined cubes
     * @return
     */
    public CustomSql getCustomSql() {
        return customSql;
    }

    /**
     * Sets custom SQL for user defined cubes.
     *
     * @param customSql
     */
    public void setCustomSql(CustomSql customSql) {
        this.customSql = customSql;
    }

    /**
     * Returns CmddEntityFactory.
     *
     * @return
     */
    public CmddEntityFactory getCmddEntityFactory() {
        return this.cmddEntityFactory;
    }

    /**
     * Called after the model was processed to update each model object's state
     */
    public void updateModelAsProcessed(){
        // Measures, the fact and dimensions get the process action "PROCESSED", and the cube's
        // links get the processing status "PROCESSED". Data files are left untouched, and nothing
        // happens without a cube.
        if (cube != null){
            List<Measure> measures = cube.getMeasures();
            for(Measure m : measures){
                m.setProcessAction("PROCESSED");
            }

            Fact factTable = cube.getFact();
            if (factTable != null){
                factTable.setProcessAction("PROCESSED");
            }

            List<Dimension> dimensions = cube.getDimensions();
            for(Dimension dim : dimensions){
                dim.setProcessAction("PROCESSED");
            }

            List<Link> links = cube.getLinks();
            for(Link link : links){
                link.setProcessingStatus("PROCESSED");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel#initAfterLoad()
     */
    public void initAfterLoad() {
       // The order is fixed: model back-references first, then links moved from the buffer to
       // their owners, then measure scale defaults, then validate.
       assignModel();
       assignLinks();
       assignDefaultValues();
       validate();
    }

    /* (non-Javadoc)
     * @see com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel#validate()
     */
    public void validate() { }

}
