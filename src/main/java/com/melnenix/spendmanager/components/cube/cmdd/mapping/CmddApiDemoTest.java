/*
 * Builds a complete cube metadata model in memory, writes it to XML and reads it back to check
 * that a dimension field survives the round trip. The single test method configures the model in
 * dependency order: cube, fact fields, measure, data files, the vendor and rules dimensions, and
 * the links that join them by id. Links refer to entities only through id strings, so each link is
 * created after the ids it names have been set. The helper createField builds every data-file
 * column the same way. Serialization uses the instance-level serializer, while parsing uses a
 * separate CubeCmddSerializerImpl.
 */
package com.melnenix.spendmanager.components.cube.cmdd.mapping;

import com.melnenix.spendmanager.components.cube.cmdd.CubeCmddSerializerImpl;
import com.melnenix.spendmanager.components.cube.cmdd.entities.CmddModelImpl;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddSerializer;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddEntityFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Measure;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromFileLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromRulesLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.KbLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkFactory;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.RuleLink;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * JUnit 3 style test: JUnit runs each public void method whose name starts with "test", calling
 * setUp before it and tearDown after it.
 */
public class CmddApiDemoTest extends TestCase {
    /**
     * Rebuilt in setUp for each test and cleared in tearDown, so no serializer state carries over
     * from one test to the next.
     */
    private CmddSerializer metaSerializer;

    public void setUp() {
        this.metaSerializer = new CmddSerializerImpl();
    }

    public void tearDown() {
        this.metaSerializer = null;
    }

    public void test_createCube() throws Exception {
        // Create empty model
        CmddModel sdmMeta = new CmddModelImpl();
        // Entities are created through the model's own factory rather than constructed directly,
        // so they match the implementation behind the model.
        CmddEntityFactory entityFactory = sdmMeta.getCmddEntityFactory();
        sdmMeta.getLinks();
        sdmMeta.setFormatVersion("3.0");

        // Set cube
        Cube cube = entityFactory.createCube();
        sdmMeta.setCube(cube);
        cube.setCubeId("cube_DEMO");
        cube.setDescription("Demo Cube");
        cube.setName("DEMO");

        // Create fact
        Fact fact = entityFactory.createFact();
        cube.setFact(fact);
        fact.setFactId("fact_DEMO");
        fact.setFactName("DEMO");
        fact.setDescription("Fact for DEMO cube");
        // The fact is marked UNPROCESSED, which records a state flag in the metadata that is
        // stored with the model.
        fact.setProcessAction("UNPROCESSED");

        CubeDatasetField factAttributeNAME = entityFactory.createCubeDatasetField();
        fact.addField(factAttributeNAME);
        factAttributeNAME.setDataType("TEXT");
        factAttributeNAME.setDefaultValue("");
        factAttributeNAME.setId("NAME");
        factAttributeNAME.setName("NAME");
        factAttributeNAME.setOlap(true);
        factAttributeNAME.setRole("UNDEFINED");
        factAttributeNAME.setSize(255);
        factAttributeNAME.setSystem(false);

        CubeDatasetField factAttributeEMPTORISID = entityFactory.createCubeDatasetField();
        fact.addField(factAttributeEMPTORISID);
        factAttributeEMPTORISID.setDataType("TEXT");
        factAttributeEMPTORISID.setDefaultValue("");
        factAttributeEMPTORISID.setId("MELNENIX_ID");
        factAttributeEMPTORISID.setName("MELNENIX_ID");
        factAttributeEMPTORISID.setOlap(true);
        factAttributeEMPTORISID.setRole("PK");
        factAttributeEMPTORISID.setSize(255);
        factAttributeEMPTORISID.setSystem(false);

        CubeDatasetField factAttributeTXNDATE = entityFactory.createCubeDatasetField();
        fact.addField(factAttributeTXNDATE);
        factAttributeTXNDATE.setDataType("DATE");
        factAttributeTXNDATE.setDefaultValue("");
        factAttributeTXNDATE.setId("TXN_DATE");
        factAttributeTXNDATE.setName("TXN_DATE");
        factAttributeTXNDATE.setOlap(true);
        factAttributeTXNDATE.setRole("TD");
        factAttributeTXNDATE.setSize(10);
        factAttributeTXNDATE.setSystem(false);

        CubeDatasetField factAttributeTXNAMT = entityFactory.createCubeDatasetField();
        fact.addField(factAttributeTXNAMT);
        factAttributeTXNAMT.setDataType("NUMERIC");
        factAttributeTXNAMT.setDefaultValue("");
        factAttributeTXNAMT.setId("TXN_AMOUNT");
        factAttributeTXNAMT.setName("TXN_AMOUNT");
        factAttributeTXNAMT.setOlap(true);
        factAttributeTXNAMT.setRole("UNDEFINED");
        factAttributeTXNAMT.setSize(255);
        factAttributeTXNAMT.setSystem(false);

        // Unlike the business columns, this field is flagged as a system field and has its own
        // FACT_SYS_ID role; it gets no column in the file mapping below.
        CubeDatasetField factAttributeSysId = entityFactory.createCubeDatasetField();
        fact.addField(factAttributeSysId);
        factAttributeSysId.setDataType("NUMERIC");
        factAttributeSysId.setDefaultValue("");
        factAttributeSysId.setId("FACT_SYS_ID");
        factAttributeSysId.setName("FACT_SYS_ID");
        factAttributeSysId.setOlap(true);
        factAttributeSysId.setRole("FACT_SYS_ID");
        factAttributeSysId.setSize(255);
        factAttributeSysId.setSystem(true);

        CubeDatasetField factAttributeVENDORID = entityFactory.createCubeDatasetField();
        fact.addField(factAttributeVENDORID);
        factAttributeVENDORID.setDataType("TEXT");
        factAttributeVENDORID.setDefaultValue("");
        factAttributeVENDORID.setId("SOURCE_SYSTEM_VENDOR_ID");
        factAttributeVENDORID.setName("SOURCE_SYSTEM_VENDOR_ID");
        factAttributeVENDORID.setOlap(true);
        factAttributeVENDORID.setRole("FK");
        factAttributeVENDORID.setSize(255);
        factAttributeVENDORID.setSystem(false);

        // Create measure
        Measure m = entityFactory.createMeasure();
        // The measure is tied to the fact by name: attributeName1 copies the TXN_AMOUNT field
        // name, and the second attribute is left null because only one operand is used.
        cube.addMeasure(m);
        m.setAttributeName1(factAttributeTXNAMT.getName());
        m.setAttributeName2(null);
        m.setDefaultMeasure(true);
        m.setMeasureId("Measure_SPEND_MEASURE");
        m.setMeasureName("SPEND_MEASURE");
        m.setOperation("+");
        m.setType("SPEND");

        // Create fact data file
        DataFile dataFile = entityFactory.createDataFile();

        dataFile.setDecimalSymbol(".");
        dataFile.setEncoding("UTF-8");
        dataFile.setFileId("file_FACT");
        dataFile.setFileName("fact.csv");
        dataFile.setLocation("c:/data/");
        dataFile.setFileType("delimited");
        sdmMeta.addDataFile(dataFile);

        // Each column's id and name are the raw header strings such as "TXNAMT", which differ from
        // the fact's field ids; the link mapping below bridges the two naming schemes.
        dataFile.addField(createField(entityFactory, "ID"));
        dataFile.addField(createField(entityFactory, "NAME"));
        dataFile.addField(createField(entityFactory, "TXNDATE"));
        dataFile.addField(createField(entityFactory, "TXNAMT"));
        dataFile.addField(createField(entityFactory, "VENDOR_ID"));

        LinkFactory linkFactory = sdmMeta.getLinkFactory();

        // Create fact->dataFile link
        DerivedFromFileLink derivedFromFileLink = linkFactory.createDerivedFromFileLink(fact.getFactId());
        derivedFromFileLink.setFileId(dataFile.getFileId());
        Map<String, String> attrMap = new HashMap<String, String>();
        attrMap.put("MELNENIX_ID", "ID");
        attrMap.put("NAME", "NAME");
        attrMap.put("TXN_DATE", "TXNDATE");
        attrMap.put("TXN_AMOUNT", "TXNAMT");
        attrMap.put("SOURCE_SYSTEM_VENDOR_ID", "VENDOR_ID");
        derivedFromFileLink.setOwnerToSourceFieldIdMappings(attrMap);
        fact.addLink(derivedFromFileLink);


        // Create Vendor Dimension Data File, dimension and set link
        DataFile dataFile2 = entityFactory.createDataFile();
        dataFile2.setDecimalSymbol(".");
        dataFile2.setEncoding("UTF-8");
        dataFile2.setFileId("file_DIMENSION");
        dataFile2.setFileName("dimension.csv");
        dataFile2.setLocation("c:/data/");
        dataFile2.setFileType("delimited");
        sdmMeta.addDataFile(dataFile2);

        dataFile2.addField(createField(entityFactory, "DIM_ID"));
        dataFile2.addField(createField(entityFactory, "DIM_NAME"));
        dataFile2.addField(createField(entityFactory, "DIM_DESC"));

        // Classification and editing are both switched on for the vendor dimension.
        Dimension vendorDim = entityFactory.createDimension();
        vendorDim.setDimensionId("dimension_VENDOR");
        vendorDim.setDimensionName("VENDOR");
        vendorDim.setClassificationEnabled(true);
        vendorDim.setEditable(true);

        // The vendor surrogate key is a system field with a default value of "0", while its other
        // fields default to the empty string.
        CubeDatasetField dimAttributeSysId = entityFactory.createCubeDatasetField();
        vendorDim.addField(dimAttributeSysId);
        dimAttributeSysId.setId("VENDOR_SYS_ID");
        dimAttributeSysId.setDataType("NUMERIC");
        dimAttributeSysId.setDefaultValue("0");
        dimAttributeSysId.setName("VENDOR_SYS_ID");
        dimAttributeSysId.setOlap(true);
        dimAttributeSysId.setRole("SYS_ID");
        dimAttributeSysId.setSize(255);
        dimAttributeSysId.setSystem(true);

        CubeDatasetField dimAttributeSourceSystemID = entityFactory.createCubeDatasetField();
        vendorDim.addField(dimAttributeSourceSystemID);
        dimAttributeSourceSystemID.setDataType("TEXT");
        dimAttributeSourceSystemID.setDefaultValue("");
        dimAttributeSourceSystemID.setId("SourceSystemID");
        dimAttributeSourceSystemID.setName("SourceSystemID");
        dimAttributeSourceSystemID.setOlap(true);
        dimAttributeSourceSystemID.setRole("PK");
        dimAttributeSourceSystemID.setSize(255);
        dimAttributeSourceSystemID.setSystem(false);

        CubeDatasetField dimAttributeName = entityFactory.createCubeDatasetField();
        vendorDim.addField(dimAttributeName);
        dimAttributeName.setDataType("TEXT");
        dimAttributeName.setDefaultValue("");
        dimAttributeName.setId("NAME");
        dimAttributeName.setName("NAME");
        dimAttributeName.setOlap(true);
        dimAttributeName.setRole("name");
        dimAttributeName.setSize(255);
        dimAttributeName.setSystem(false);

        {
    	    // This block gives the vendor dimension its file-source link, with only the owner id
    	    // set. The file id and field mapping are filled in a few lines below through
    	    // getDataSourceLink.
    	    DerivedFromFileLink fileLink = linkFactory.createDerivedFromFileLink(vendorDim.getDimensionId());
    	    vendorDim.addLink(fileLink);
        }

        // The vendor dimension is added to the cube only after its fields and its data-source link
        // are in place.
        cube.addDimension(vendorDim);

        Map<String, String> fileMapping = new HashMap<String, String>();
        fileMapping.put("SourceSystemID", "DIM_ID");
        fileMapping.put("NAME", "NAME");

        ((DerivedFromFileLink) vendorDim.getDataSourceLink()).setFileId(dataFile2.getFileId());
        ((DerivedFromFileLink) vendorDim.getDataSourceLink()).setOwnerToSourceFieldIdMappings(fileMapping);

        // A dimension link owned by the fact joins the fact's SOURCE_SYSTEM_VENDOR_ID field (role
        // FK) to the vendor dimension's key field.
        DimensionLink dimLink = linkFactory.createDimensionLink(fact.getFactId());
        dimLink.setOwnerId(fact.getFactId());
        dimLink.setTargetId(vendorDim.getDimensionId());

        // The target key is found by role rather than hard-coded. SourceSystemID is the only
        // vendor field with role "PK", so its id becomes the join field on the dimension side.
        CubeDatasetField pkAttribute = vendorDim.findFieldByRole("PK");
        dimLink.setIdFieldForLinkTarget(pkAttribute.getId());
        dimLink.setIdFieldForLinkOwner("SOURCE_SYSTEM_VENDOR_ID");
        fact.addLink(dimLink);

        // A KB link attaches the id "kb1234" to the vendor dimension. This gives the vendor
        // dimension a third link after the file and fact links.
        KbLink kbLink = linkFactory.createKbLink(vendorDim.getDimensionId());
        kbLink.setKbId("kb1234");
        vendorDim.addLink(kbLink);

        // Create rules dimension
        Dimension ruleDim = entityFactory.createDimension();
        ruleDim.setDimensionId("dimension_VendorRules");
        ruleDim.setDimensionName("VendorRules");
        // The rules dimension gets no fields or file. Its only source is this link, which points
        // at the vendor dimension by id.
        DerivedFromRulesLink dRulesLink = linkFactory.createDerivedFromRulesLink(ruleDim.getDimensionId());
        dRulesLink.setTargetDimensionId(vendorDim.getDimensionId());
        ruleDim.addLink(dRulesLink);
        cube.addDimension(ruleDim);

        // Relate vendor to vendor rule
        RuleLink ruleLink = linkFactory.createRuleLink(vendorDim.getDimensionId());
        ruleLink.setRuleDimensionId(ruleDim.getDimensionId());
        vendorDim.addLink(ruleLink);

        // The fact gets a second dimension link, this time to the rules dimension. The same field
        // name is used for both sides of the join.
        DimensionLink ruleDimLink = linkFactory.createDimensionLink(fact.getFactId());
        ruleDimLink.setTargetId(ruleDim.getDimensionId());
        ruleDimLink.setOwnerId(fact.getFactId());
        ruleDimLink.setIdFieldForLinkTarget("VendorRules_SYS_ID");
        ruleDimLink.setIdFieldForLinkOwner("VendorRules_SYS_ID");
        fact.addLink(ruleDimLink);


        // Serialization goes through the interface field set in setUp, and the resulting XML is
        // printed so it can be inspected in the test output.
        String text = metaSerializer.toText(sdmMeta);
        System.out.println("SDM Metadata in xml: [" + text + "]");

        CubeCmddSerializer cmddSerializer = new CubeCmddSerializerImpl();
        // Parsing uses a different serializer class from the one that produced the text, so the
        // test depends on the two sharing one XML format.
        CmddModel loadedModel = cmddSerializer.fromXML(text);
        Cube loadedCube = loadedModel.getCube();
        // The dimension is looked up by its name "VENDOR", not by its id "dimension_VENDOR".
        Dimension loadedVendorDim = loadedCube.findDimensionByName("VENDOR");
        // The NAME field has id and name both equal to "NAME", so lookup by name must return that
        // id and lookup by id must return that name. If the field is lost in parsing, either
        // assertion fails.
        assertEquals("NAME", loadedVendorDim.findFieldIdByName("NAME"));
        assertEquals("NAME", loadedVendorDim.findFieldNameById("NAME"));
    }

    /**
     * Builds one data-file column whose id and name are both the given string. Every column,
     * including non-date ones, gets "/" as its date delimiter and "mmddyy" as its date order.
     */
    private DataFileField createField(CmddEntityFactory entityFactory, String name) {
        DataFileField field = entityFactory.createDataFileField();
        field.setId(name);
        field.setName(name);
        field.setDateDelimiter("/");
        field.setDateOrder("mmddyy");
        return field;
    }


}
