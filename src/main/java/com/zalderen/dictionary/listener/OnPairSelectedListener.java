package com.zalderen.dictionary.listener;

public
interface OnPairSelectedListener
{
    /**
     * Callback that receives a color string and its name.
     */
    void onPairSelected(String color, String colorName);
}
