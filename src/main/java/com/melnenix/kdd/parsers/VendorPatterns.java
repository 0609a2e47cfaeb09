package com.melnenix.kdd.parsers;

/**
 * Patterns for vendor names. The erase patterns take out what says nothing about who the vendor
 * is: punctuation and the legal form of a company ("inc", "ltd", "gmbh" ...). They work on a
 * lower-case name with a leading blank, as the clustering entries hand it over.
 */
public class VendorPatterns {

	/**
	 * The match is case-sensitive, so these lower-case forms need a lower-cased name.
	 */
	private static final String LEGAL_FORMS = "inc|incorporated|corp|corporation|co|company|ltd|limited|llc|llp|lp|plc"
			+ "|gmbh|ag|kg|sa|sarl|srl|spa|bv|nv|ab|oy|as|pty|pvt";

	public static FilterPattern[] getErasePatterns() {
		// The order matters. Punctuation becomes a blank first, so " acme, inc." becomes " acme
		// inc ". The legal-form pattern then drops " inc", and the last pattern collapses the
		// blanks, giving " acme ".
		return new FilterPattern[] {
				new FilterPattern("[.,;:'\"()&/\\\\]", " "),
				new FilterPattern("\\s(" + LEGAL_FORMS + ")(?=\\s|$)", " "),
				new FilterPattern("\\s+", " ") };
	}
}
