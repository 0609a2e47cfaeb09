package com.melnenix.spendmanager.dataloading.spi.etl.parsing;

import org.springframework.batch.item.file.separator.SimpleRecordSeparatorPolicy;

/**
 * This class provides default implementation of the continuation character
 * processing. A line that ends with an odd number of continuation strings is
 * continued by the next line; an even number of them is not treated as a
 * continuation.
 * 
 */
@SuppressWarnings({ "UnusedDeclaration" })
public class DefaultRecordSeparatorPolicy extends SimpleRecordSeparatorPolicy {
    private String continuation = null;

    public DefaultRecordSeparatorPolicy() {
        this(null);
    }

    public DefaultRecordSeparatorPolicy(String continuation) {
        this.continuation = continuation;
    }

    public void setContinuation(String continuation) {
        this.continuation = continuation;
    }

    public boolean isEndOfRecord(String line) {
        return !isContinued(line);
    }

    public String preProcess(String line) {
        // Only the last occurrence of the continuation string is cut, along with any trailing
        // whitespace after it.
        if (isContinued(line.trim())) {
            return line.substring(0, line.lastIndexOf(this.continuation));
        } else {
            return line;
        }
    }

    // Returns false for a null line or when no continuation string is set, so without one every
    // line ends a record.
    private boolean isContinued(String line) {
        if (line == null || this.continuation == null) {
            return false;
        }
        if (line.trim().endsWith(continuation) && line.trim().endsWith(continuation)) {
            String oneMore;
            String doubled = continuation + continuation;
            // A single trailing continuation string always continues the line; only runs of two or
            // more are counted by parity.
            if (line.trim().endsWith(doubled)) {
                for(int i = 2; i < line.length(); i++) {
                    oneMore = doubled + continuation;
                    if (!line.trim().endsWith(oneMore)) {
                        // Each pass adds one more continuation, so i is the run length seen so
                        // far; "a\\\\" with continuation "\\" has a run of two and is not
                        // continued.
                        return i % 2 != 0; // odd number of trailing continuations
                    } else {
                        doubled = oneMore;
                    }
                }
                return line.length() % 2 != 0;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
