package com.melnenix.framework.security.antivirus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The outcome of scanning one piece of content: clean, infected (with the names of the viruses
 * found) or failed (the scanner could not give an answer).
 */
public class ScanResult {

	/**
	 * The factories are the only way to build an instance, so infected and error are never both
	 * true.
	 */
	private final boolean infected;
	private final boolean error;
	private final List<String> virusNames;

	private ScanResult(boolean infected, boolean error, List<String> virusNames) {
		this.infected = infected;
		this.error = error;
		// The list is copied, so later changes to the caller's list do not affect this result. A
		// null list throws NullPointerException here.
		this.virusNames = Collections.unmodifiableList(new ArrayList<String>(virusNames));
	}

	public static ScanResult clean() {
		return new ScanResult(false, false, Collections.<String>emptyList());
	}

	public static ScanResult infected(List<String> virusNames) {
		return new ScanResult(true, false, virusNames);
	}

	public static ScanResult error() {
		return new ScanResult(false, true, Collections.<String>emptyList());
	}

	public boolean isInfected() {
		return infected;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * The names of the viruses found, separated by ", "; empty when none was found.
	 */
	public String getSimpleVirusNameString() {
		StringBuilder names = new StringBuilder();
		for (String name : virusNames) {
			// For ["A", "B"] the result is "A, B". The separator is added only before the second
			// and later names.
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(name);
		}
		return names.toString();
	}
}
