/*
 * Has the same public fields, constructors and toString as ListEntry: text, an optional Drawable
 * icon, and an id that is 0 unless a constructor sets it.
 */
package com.zalderen.dictionary.model;

import android.graphics.drawable.Drawable;

public class ListRow {
    public String text;
    public Drawable icon;
    public int id = 0;


    public ListRow(String Text) {
        this.text = Text;
    }

    public ListRow(String Text, Drawable Icon) {
        this.text = Text;
        this.icon = Icon;
    }
    public ListRow(int id, String text) {
        this.id = id;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
