/*
 * Callback contract that hands a chosen MenuItem to its single method.
 */
package com.zalderen.dictionary.model;

import android.view.MenuItem;

public interface MenuItemListener {
    void onMenuItemSelected(MenuItem item);
}
