package com.melnenix.spendmanager.dataloading.spi.etl.parsing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.batch.item.file.transform.FixedLengthTokenizer;
import org.springframework.batch.item.file.transform.Range;
import org.springframework.util.StringUtils;

/**
 * This tokenizer adds the ability to read the column ranges from a separate
 * format file.
 *
 */
public class SdmFixedLengthTokenizer extends FixedLengthTokenizer {
	private String delimiter = "|";
	private boolean enableRTrim = true;
	private boolean enableLTrim = false;

	/**
	 * Reads the column ranges from a format file. Each entry consists of a
	 * field name, a zero-based start offset and a length, separated by the
	 * delimiter.
	 * 
	 * @param formatFilePath
	 *            the path to the format file.
	 * @throws java.io.IOException
	 *             If there's an issue with reading the file located at the
	 *             input path.
	 */
	public void setColumns(String formatFilePath) throws IOException {
		List<Range> ranges = new ArrayList<Range>();

		BufferedReader bufferdReader = new BufferedReader(new FileReader(
				formatFilePath));

		try {
			String nextLine = null;

			// Every line of the format file must hold a name, offset and length, in that order; a
			// short line makes nextToken throw NoSuchElementException.
			while ((nextLine = bufferdReader.readLine()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(nextLine, this.delimiter);
				while (tokenizer.hasMoreTokens()) {
					tokenizer.nextToken();
					// the offset in the file is zero-based, Range is one-based
					int min = Integer.parseInt(tokenizer.nextToken()) + 1;
					int max = min - 1 + Integer.parseInt(tokenizer.nextToken());
					ranges.add(new Range(min, max));
				}
			}
		} finally {
			// Closed in finally so the file is released even when a number fails to parse.
			bufferdReader.close();
		}

		// Ranges are set in file order, so the order of the format file is the order of the
		// tokens.
		setColumns(ranges.toArray(new Range[0]));
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	@SuppressWarnings({"unchecked"})
	@Override
	protected List doTokenize(String line) {
		List tokens = super.doTokenize(line);
		List convertedTokens = tokens;
		// Both trims together use full whitespace trimming; with neither, the tokens from the
		// superclass are returned unchanged. By default only trailing whitespace is removed.
		if (this.enableLTrim && this.enableRTrim) {
			convertedTokens = new ArrayList(tokens.size());
			for (Object t : tokens) {
				convertedTokens.add(StringUtils.trimWhitespace((String) t));
			}
		} else if (this.enableRTrim) {
			convertedTokens = new ArrayList(tokens.size());
			for (Object t : tokens) {
				convertedTokens.add(StringUtils.trimTrailingWhitespace((String) t));
			}
		} else if (this.enableLTrim) {
			convertedTokens = new ArrayList(tokens.size());
			for (Object t : tokens) {
				convertedTokens.add(StringUtils.trimLeadingWhitespace((String) t));
			}
		}
		return convertedTokens;
	}

	public boolean isEnableLTrim() {
		return enableLTrim;
	}

	public void setEnableLTrim(boolean enableLTrim) {
		this.enableLTrim = enableLTrim;
	}

	public boolean isEnableRTrim() {
		return enableRTrim;
	}

	public void setEnableRTrim(boolean enableRTrim) {
		this.enableRTrim = enableRTrim;
	}

	public String[] getNames() {
		return this.names;
	}
}
