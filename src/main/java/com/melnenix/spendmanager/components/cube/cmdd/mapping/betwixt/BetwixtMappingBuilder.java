/*
 * Prepares Betwixt readers and writers for converting cmdd beans to and from XML. One instance,
 * created at class initialization, reads the mapping resource through loadBetwixtMapping and
 * loadContent and keeps a reading copy and a writing copy as strings. Each getReader or getWriter
 * call builds a fresh Betwixt object, sets its binding options and registers the stored mapping,
 * so callers never share a reader or writer.
 */
package com.melnenix.spendmanager.components.cube.cmdd.mapping.betwixt;

import com.melnenix.spendmanager.components.cube.cmdd.links.LinkImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.betwixt.io.BeanWriter;
import org.apache.commons.betwixt.strategy.ListedClassNormalizer;
import org.apache.commons.betwixt.strategy.MappingDerivationStrategy;
import org.apache.commons.betwixt.strategy.ObjectStringConverter;
import org.apache.commons.betwixt.strategy.ValueSuppressionStrategy;
import org.xml.sax.InputSource;

/**
 * Class that builds Xml serialization/deserialization configuration for xml
 * binding using Betwixt framework.
 * 
 */
class BetwixtMappingBuilder {
	/**
	 * Resolved by getResourceAsStream relative to this class's package. It must stay declared
	 * above instance: static fields initialize in textual order, so otherwise the constructor
	 * would see null.
	 */
	private static String MAPPING_FILE = "cmdd-mapping.xml";

	private String mappingFile;

	private String betwixtReaderMapping;
	private String betwixtWriterMapping;

	/**
	 * Built during class initialization, so the mapping file is read once, and a load failure
	 * shows up the first time the class is used.
	 */
	private static BetwixtMappingBuilder instance = new BetwixtMappingBuilder(MAPPING_FILE);

	private BetwixtMappingBuilder(String mappingFile) {
		this.mappingFile = mappingFile;

		// Both maps are empty, so the replacement loop in loadBetwixtMapping changes nothing and
		// the reader and writer mappings hold the same text.
		@SuppressWarnings("unchecked")
		Map<String, String> writerConversionMap = Collections.EMPTY_MAP;
		@SuppressWarnings("unchecked")
		Map<String, String> readerConversionMap = Collections.EMPTY_MAP;

		betwixtReaderMapping = loadBetwixtMapping(mappingFile, readerConversionMap);
		betwixtWriterMapping = loadBetwixtMapping(mappingFile, writerConversionMap);
	}

	public static BetwixtMappingBuilder getInstance() {
		return instance;
	}

	protected BeanReader getReader() {
        BeanReader reader = new BeanReader();

		reader.getBindingConfiguration().setValueSuppressionStrategy(ValueSuppressionStrategy.ALLOW_ALL_VALUES);
		ObjectStringConverter myConverter = new CustomObjectStringConverter();
        reader.getBindingConfiguration().setObjectStringConverter(myConverter);
        reader.setValidating(false);

        // The mapping is parsed again from the stored string on every call, so each reader
        // registers its own classes.
        InputSource inputSource = new InputSource(new StringReader(betwixtReaderMapping));
        
        try {
        	// do not resolve external entities in parsed xml
        	reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	reader.registerMultiMapping(inputSource);
        }
        catch (Exception e) {
        	throw new RuntimeException("Failed to register bean mapping with betwixt BeanReader: ", e);
        }
        
        return reader;
    }

    protected BeanWriter getWriter(Writer output) {  
    	BeanWriter writer = new BeanWriter(output);

    	// Primitive-valued properties become attributes, and collection items go directly under
    	// their parent with no wrapping element.
    	writer.getXMLIntrospector().getConfiguration().setAttributesForPrimitives(true);
    	writer.getXMLIntrospector().getConfiguration().setWrapCollectionsInElement(false);
        writer.getBindingConfiguration().setValueSuppressionStrategy(ValueSuppressionStrategy.ALLOW_ALL_VALUES);
        ObjectStringConverter myConverter = new CustomObjectStringConverter();
        writer.getBindingConfiguration().setObjectStringConverter(myConverter);
        // Mapping follows the runtime type of each bound object rather than the declared property
        // type.
        writer.getXMLIntrospector().getConfiguration()
        	.setMappingDerivationStrategy(MappingDerivationStrategy.USE_BIND_TIME_TYPE);
        ListedClassNormalizer classNormalizer = new ListedClassNormalizer();
        classNormalizer.addSubstitution(LinkImpl.class);
        writer.getXMLIntrospector().getConfiguration().setClassNormalizer(classNormalizer);

        InputSource inputSource = new InputSource(new StringReader(betwixtWriterMapping));
        try {
            writer.getXMLIntrospector().register(inputSource);
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to register bean mapping with betwixt BeanWriter: ", e);
        }

        // No id or idref attributes are written.
        writer.getBindingConfiguration().setMapIDs(false);

        // enable pretty print 
        writer.enablePrettyPrint();
        
        return writer;  
    }

    /**
     * Loads configuration mapping for betwixt, converting it into string and 
     * performing a set of replacements as defined in given 'values'.
     */
    private String loadBetwixtMapping(final String resourceName, Map<String,String> values) {
        // A missing resource gives a null stream, which fails when loadContent builds its reader.
        final InputStream inputStream = this.getClass().getResourceAsStream(resourceName);

        String betwixtConfigContent = null;
        try {
        	betwixtConfigContent = loadContent(inputStream);
        }
        catch (IOException e) {
        	throw new RuntimeException("Failed to load data into string for mapping file: "+mappingFile);
        }
        
        // Keys are regular expressions and values are replacement strings, so '$' and '\' in a
        // value are special; entries apply in the map's iteration order.
        for (Map.Entry<String,String> e : values.entrySet()) {
            betwixtConfigContent = betwixtConfigContent.replaceAll(e.getKey(),e.getValue());
        }
        
        return betwixtConfigContent;
    }

    /** Loads the given input stream into a string and closes the stream */
    private String loadContent(InputStream inputStream) throws IOException {
        StringBuffer content = new StringBuffer();
        BufferedReader reader = null;
        try{
            reader= new BufferedReader(new InputStreamReader(inputStream));
            String buffer = null;
            // readLine strips each line terminator and a newline is appended after every line, so
            // "a\r\nb" becomes "a\nb\n"; bytes are decoded with the platform default charset.
            while ( (buffer = reader.readLine()) != null) {
                content.append(buffer);
                content.append("\n");
            }
            return content.toString();
        } finally {
            if ( reader != null ) {
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

}
