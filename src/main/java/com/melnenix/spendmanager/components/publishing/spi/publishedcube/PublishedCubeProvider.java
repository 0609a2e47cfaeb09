/*
 * builds a PublishedCube for a named database through ServiceImplFactory, using a fixed
 * implementation class name.
 */
package com.melnenix.spendmanager.components.publishing.spi.publishedcube;

import com.melnenix.spendmanager.utility.ServiceImplFactory;

/**
 * gets an instance of the PublishedCube.
 *
 */
public class PublishedCubeProvider {

    private static ServiceImplFactory implFactory = ServiceImplFactory.getInstance();

    public static PublishedCube getPublishedCube(String dbName) {
        String impl = "com.melnenix.spendmanager.components.publishing.publishedcube.PublishedCubeImpl";
        // the implementation is created through a constructor taking a single String, and that
        // String is dbName.
        return (PublishedCube) implFactory.getServiceImpl(PublishedCube.class, impl, new Class[] { String.class }, new Object[] {dbName});
    }
}
