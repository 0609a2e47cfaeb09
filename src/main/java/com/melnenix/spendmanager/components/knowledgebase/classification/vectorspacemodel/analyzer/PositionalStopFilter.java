package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import java.io.IOException;
import java.util.Set;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Removes stop words from a token stream and keeps the positions of the remaining tokens: the
 * position increments of the removed words are added to the next token returned, so that the
 * removed words still leave a gap (for "pipe of steel" with "of" a stop word, "steel" gets an
 * increment of 2).
 */
public class PositionalStopFilter extends TokenFilter {

	private Set stopWords;

	/**
	 * @param stopWords the stop words, as StopFilter.makeStopSet builds them; tokens are compared
	 *                  as they come from the input, so stop words must be in the same case
	 */
	public PositionalStopFilter(TokenStream input, Set stopWords) {
		super(input);
		this.stopWords = stopWords;
	}

	/**
	 * Returns the next token that is no stop word, or null at the end of the stream.
	 */
	public Token next() throws IOException {
		// Sum of the increments of the stop words skipped during this call. It starts at zero on
		// every call, so a gap is carried only to the next kept token.
		int skippedPositions = 0;
		for (Token token = input.next(); token != null; token = input.next()) {
			if (!stopWords.contains(token.termText())) {
				token.setPositionIncrement(token.getPositionIncrement() + skippedPositions);
				return token;
			}
			// The stop word's own increment is added, not 1, so a gap that was already in front of
			// a stop word is passed on too.
			skippedPositions += token.getPositionIncrement();
		}
		// Stop words at the end of the stream leave no trace, because no later token carries their
		// gap.
		return null;
	}
}
