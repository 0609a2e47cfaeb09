/*
 * attribute names passed to PublishedCube.getAttributeValue to read details of the original cube.
 */
package com.melnenix.spendmanager.components.publishing.spi.publishedcube;

/**
 * names of the published cube attributes.
 *
 */
public class PublishedCubeAttributes {

    public static final String ORIGINAL_CUBE_NAME = "CUBE.NAME";
    public static final String ORIGINAL_CUBE_VERSION = "CUBE.INPUTSET";
    public static final String ORIGINAL_CUBE_METADATA = "CUBE.META";

    /**
     * constants only, so no instance is ever made.
     */
    private PublishedCubeAttributes() {}
}
