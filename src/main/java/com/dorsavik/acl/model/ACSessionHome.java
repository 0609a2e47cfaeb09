/*
 * Factory for ACSession instances; ModelUtil hands out an ACSessionImpl as this home.
 */
package com.dorsavik.acl.model;

public interface ACSessionHome 
{
	
	public ACSession create();

}
