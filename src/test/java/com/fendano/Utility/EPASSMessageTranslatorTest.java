/*
 * Tests EPASSMessageTranslator with a fixed in-memory bundle and a JVM default locale pinned to
 * US, so only the locale passed to getMessageText can change the formatting.
 */
package com.fendano.Utility;

import static org.junit.Assert.assertEquals;

import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Message texts are formatted with the requested locale, and a message without arguments gives
 * its text.
 */
public class EPASSMessageTranslatorTest {

    /** The message bundle of these cases. */
    public static class Messages extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] { { "total", "Total {0}" }, { "done", "It's done" } };
        }
    }

    private final EPASSMessageTranslator translator = new EPASSMessageTranslator() {
        // Every locale is answered with the root bundle, so the text looked up is always the same
        // and only its formatting varies.
        protected EPASSResourceBundle _getMessageResource(Locale locale) {
            return EPASSResourceBundle.getBundle(Messages.class.getName(), Locale.ROOT);
        }
    };

    private Locale defaultLocale;

    @Before
    public void useUsDefault() {
        // The previous default is kept so restoreDefault can put it back and later tests don't
        // inherit US.
        defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreDefault() {
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void numberArgumentFollowsRequestedLocale() {
        EPASSMessage message = new EPASSMessage("total", new Object[] { 1234.5 });
        // German grouping and decimal signs: 1234.5 becomes 1.234,5, where the US default would
        // give 1,234.5.
        assertEquals("Total 1.234,5", translator.getMessageText(message, Locale.GERMANY));
    }

    @Test
    public void messageWithoutArgumentsGivesItsText() {
        // MessageFormat would drop this apostrophe as a quote sign, so the expected text shows
        // that a message without arguments comes back unformatted.
        assertEquals("It's done", translator.getMessageText(new EPASSMessage("done"), Locale.US));
    }
}
