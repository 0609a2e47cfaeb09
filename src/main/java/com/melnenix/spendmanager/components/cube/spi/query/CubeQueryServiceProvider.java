/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.melnenix.spendmanager.components.cube.spi.query;

public class CubeQueryServiceProvider
{

}
