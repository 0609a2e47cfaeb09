package com.melnenix.viewer.controllers;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A choice for a list: its value (id), the resource bundle key it was labelled from (property,
 * may be empty) and its display label.
 */
public class LabelPropertyVO implements Serializable {

	private static final long serialVersionUID = -4127374586021870135L;

	/**
	 * Orders by label, ignoring case.
	 */
	public static final Comparator<LabelPropertyVO> CASE_INSENSITIVE_ORDER = new Comparator<LabelPropertyVO>() {
		public int compare(LabelPropertyVO o1, LabelPropertyVO o2) {
			// Both labels must be non-null, or compareToIgnoreCase throws a NullPointerException.
			return o1.getLabel().compareToIgnoreCase(o2.getLabel());
		}
	};

	private String id;

	private String property;

	private String label;

	public LabelPropertyVO(String id, String label) {
		// A label given without a resource key gets "" as its property, not null.
		this(id, "", label);
	}

	public LabelPropertyVO(String id, String property, String label) {
		this.id = id;
		this.property = property;
		this.label = label;
	}

	public String getId() {
		return this.id;
	}

	public String getProperty() {
		return this.property;
	}

	public String getLabel() {
		return this.label;
	}
}
