/*
 * Empty marker interface extended by the dimension and fact entry types.
 */
package com.melnenix.spendmanager.components.cube.spi.query;

public interface DataEntry
{

}
