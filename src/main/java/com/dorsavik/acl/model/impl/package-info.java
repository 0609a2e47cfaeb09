/**
 * Binds every JAXB-mapped class in this package to one XML namespace and passes String values
 * through CollapsedStringAdapter, which trims them and collapses inner whitespace runs to single
 * spaces when unmarshalling.
 */
@XmlSchema(namespace = "http://www.vendor.example/analytics")
@XmlJavaTypeAdapters(@XmlJavaTypeAdapter(value = CollapsedStringAdapter.class, type = XmlJavaTypeAdapter.DEFAULT.class))
package com.dorsavik.acl.model.impl;

import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapters;
