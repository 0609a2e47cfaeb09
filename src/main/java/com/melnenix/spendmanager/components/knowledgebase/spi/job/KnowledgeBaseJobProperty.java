package com.melnenix.spendmanager.components.knowledgebase.spi.job;

/**
 * A class to store name constants to be used when submitting KB jobs.
 */
class KnowledgeBaseJobProperty {
    /*
     * The name used for KB Type parameter.
     */
    public static final String KB_TYPE = "kb_type";
    /*
     * The name used for KB Tag parameter.
     */
    public static final String KB_TAG = "kbTag";
    /*
     * The name used for KB Description parameter.
     */
    public static final String KB_DESCRIPTION = "kbDescription";
    /*
     * The name used for Instance Feed File parameter.
     */
    public static final String INSTANCE_FEED_FILE = "instance_feed_file";
    /*
     * The name used for Concept Feed File parameter.
     */
    public static final String CONCEPT_FEED_FILE = "concept_feed_file";
    /*
     * The name used for Attribute Feed File parameter.
     */
    public static final String ATTRIBUTE_FEED_FILE = "attribute_feed_file";
    /*
     * The name used for the KB Version parameter.
     */
    public static final String KB_VERSION = "KB_VERSION";
    /*
     * The name used for the Feed Directory parameter.
     */
    public static final String FEED_DIRECTORY = "feed_directory";

    /**
     * A constructor to prevent instantiation and extension of this class since it is a static utility class.
     */
    private KnowledgeBaseJobProperty() {
    }

}
