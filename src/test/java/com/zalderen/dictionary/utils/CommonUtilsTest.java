/*
 * Plain JUnit checks of CommonUtils' static text helpers: Devanagari detection, symbol stripping,
 * HTML highlighting of a word and capitalisation, each including null or empty input.
 */
package com.zalderen.dictionary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The text rules the search and the cards rest on. */
public class CommonUtilsTest {

    @Test
    public void devanagariIsFoundAnywhereAndNullIsNone() {
        // One Devanagari character anywhere in the string is enough.
        assertTrue(CommonUtils.containsDevanagari("a खुश"));
        assertFalse(CommonUtils.containsDevanagari("happy"));
        assertFalse(CommonUtils.containsDevanagari(null));
    }

    @Test
    public void symbolsAreStrippedAfterTrimming() {
        // stripSymbols trims and drops the apostrophe and hyphen along with the other punctuation,
        // while removeSpecialChars keeps both; null gives "".
        assertEquals("dontstop", CommonUtils.stripSymbols("  don't-stop?!;:\"^*/ "));
        assertEquals("don't-stop", CommonUtils.removeSpecialChars(" don't-stop?! "));
        assertEquals("", CommonUtils.stripSymbols(null));
    }

    @Test
    public void highlightTurnsMarksIntoHtmlAndItalicisesTheWord() {
        // "£" becomes " : ", "|" becomes "<br>" and "¬" becomes "<br><br>"; only the lowercase
        // "happy" is italicised, and the leading "Happy" stays plain.
        assertEquals("Happy : glad<br>b<br><br>c <i>happy</i>", CommonUtils.highlightWord("Happy£glad|b¬c happy", "happy"));
        // A search word of "(" gives an empty string rather than an exception.
        assertEquals("", CommonUtils.highlightWord("a (b", "("));
    }

    @Test
    public void capitalizeRaisesTheFirstLetterOnly() {
        // Only the first character is raised; the rest stays as given.
        assertEquals("Word up", CommonUtils.capitalize("word up"));
        assertEquals("", CommonUtils.capitalize(""));
        assertEquals("", CommonUtils.capitalize(null));
    }
}
