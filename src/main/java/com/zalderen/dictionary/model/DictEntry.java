/*
 * Holds one dictionary word and its meaning as two mutable strings. Both stay null until their
 * setters are called.
 */
package com.zalderen.dictionary.model;

public class DictEntry {

    private String word;
    private String meaning;

    public String getMeaning() {
        return meaning;
    }

    public String getWord() {
        return word;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
