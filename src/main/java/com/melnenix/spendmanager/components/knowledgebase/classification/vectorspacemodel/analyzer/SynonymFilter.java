package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Adds the synonyms of each token that the synonym engine knows: each token is returned first,
 * then its synonyms at the same position (position increment 0) and with the same offsets, of
 * type {@link #TOKEN_TYPE_SYNONYM}.
 */
public class SynonymFilter extends TokenFilter {

	public static final String TOKEN_TYPE_SYNONYM = "SYNONYM";

	private SynonymEngine engine;

	/** Synonyms of the last token returned from the input, still to be returned. */
	private LinkedList<Token> synonyms = new LinkedList<Token>();

	public SynonymFilter(TokenStream input, SynonymEngine engine) {
		super(input);
		this.engine = engine;
	}

	/**
	 * Returns the next synonym waiting, else the next token of the input, or null at the end of the
	 * stream.
	 */
	public Token next() throws IOException {
		// Queued synonyms are returned before the input is read again, so they always come right
		// after their source token.
		if (!synonyms.isEmpty()) {
			return synonyms.removeFirst();
		}
		Token token = input.next();
		if (token == null) {
			return null;
		}
		// The lookup uses the token text exactly as it arrives here, after the earlier filters in
		// the chain.
		String[] words = engine.getSynonyms(token.termText());
		if (words != null) {
			for (String word : words) {
				Token synonym = new Token(word, token.startOffset(), token.endOffset(), TOKEN_TYPE_SYNONYM);
				// An increment of 0 puts the synonym at the same position as its source token, so
				// a phrase that matches the source also matches with the synonym.
				synonym.setPositionIncrement(0);
				synonyms.add(synonym);
			}
		}
		return token;
	}
}
