/*
 * Declares an empty public class in the XML parser package.
 */
package com.melnenix.zport.common.xml.parser;

/**
 * With no members, it has only the implicit no-argument constructor.
 */
public class BaseParser
{
}
