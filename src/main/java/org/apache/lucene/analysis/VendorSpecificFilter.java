/*
 * Classifies each token by whether it holds only letters, only digits ('0'-'9') or a mix of both.
 * next pulls tokens from the wrapped stream, rewrites each term through filterToken, and skips any
 * whose result is null, so dropped tokens never reach the caller.
 */
package org.apache.lucene.analysis;

import java.io.IOException;

/**
 * Drops tokens made only of digits and strips digits, '-' and '/' from
 * longer tokens that mix digits with other characters
 * 
 */
public final class VendorSpecificFilter  extends TokenFilter {

	private static int SMALL_WORDS_SIZE_BOOSTING = 5;
    private static int WORD_ONLY_WITH_LETTERS = 0;
    private static int WORD_ONLY_WITH_DIGITS = 1;
	
	private static int WORD_CONTAINS_MIXED_SYMBOLS = 2;

    public VendorSpecificFilter(TokenStream input ) {
        super(input);
    }


    /** Returns the next token in the stream, or null at EOS.
     */
    @Override
    public final Token next() throws IOException {

		String value  = null;
        // Keeps reading past dropped tokens, so one call returns the next kept token, or null once
        // the input runs out.
        for (Token token = input.next(); token != null; token = input.next()) {
			value = filterToken(token.termText);            
            if (value != null) {
                token.termText = value;
                return token;                
            }
        }
        return null;
    }


	private String filterToken(String token)  {  

		int wordClass = containsDigits(token);
		if (wordClass == WORD_ONLY_WITH_LETTERS) {
			return token;
		} else if (wordClass == WORD_ONLY_WITH_DIGITS) {
			return null;
		} else if (token.length() < SMALL_WORDS_SIZE_BOOSTING) {
			return token;
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < token.length(); i++) {			    
				char c  = token.charAt(i);
				if (c >= 48 && c <=57 || c == '-' || c == '/') {
					continue;
				} else {
					sb.append(c);
				}
			}
			String cleanToken = sb.toString();
			// For example "ab12cd" becomes "abcd" and is kept, while "12-ab" shrinks to "ab" and
			// is dropped.
			return cleanToken.length() > 2 ?  cleanToken : null;
		}
	}

	/**
	 * Only digits count as a separate class, so '-' and '/' group with letters; "ab-cd" is
	 * letters-only and passes unchanged.
	 */
	private int containsDigits(String token) {
		if (token == null) {
			return WORD_ONLY_WITH_LETTERS;
		}
		int c = token.charAt(0);
		int wordClass = (c >= 48 && c <=57) ? 
			WORD_ONLY_WITH_DIGITS : WORD_ONLY_WITH_LETTERS;  
		for (int i = 0; i < token.length(); i++) {
			 c  = token.charAt(i);   
			 int nextLetterClass = (c >= 48 && c <=57) ? 
				WORD_ONLY_WITH_DIGITS : WORD_ONLY_WITH_LETTERS;  
			 if (wordClass != nextLetterClass) {
			 	return WORD_CONTAINS_MIXED_SYMBOLS;
			 }
		}
		return wordClass;		
	}

	
}
